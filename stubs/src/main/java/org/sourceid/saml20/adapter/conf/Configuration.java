// Stand-in for the host's SDK: only the members that the selectors and the host stand-in use.
package org.sourceid.saml20.adapter.conf;

import java.util.Map;

/**
 * The values that the admin gave a plug-in's fields, by field name.
 */
public class Configuration {
	private final Map<String, String> fields;

	public Configuration(Map<String, String> fields) {
		this.fields = fields;
	}

	public String getFieldValue(String name) {
		return fields.get(name);
	}

	/**
	 * The field's text parsed as an int.
	 */
	public int getIntFieldValue(String name) {
		return Integer.parseInt(getFieldValue(name));
	}
}
