// Stand-in for the host's SDK: only the members that the selectors and the host stand-in use.
package org.sourceid.saml20.adapter.attribute;

/**
 * One attribute value handed on from an earlier authentication step.
 */
public class AttributeValue {
	private final String value;

	public AttributeValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
