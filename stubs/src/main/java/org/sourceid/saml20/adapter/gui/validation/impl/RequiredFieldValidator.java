// Stand-in for the host's SDK: only the members that the selectors and the host stand-in use.
package org.sourceid.saml20.adapter.gui.validation.impl;

import org.apache.commons.lang.StringUtils;

/**
 * Refuses a blank value for a required field.
 */
public class RequiredFieldValidator {
	public void validate(String fieldName, String value) {
		if (StringUtils.isBlank(value)) {
			throw new IllegalArgumentException(fieldName + " is required");
		}
	}
}
