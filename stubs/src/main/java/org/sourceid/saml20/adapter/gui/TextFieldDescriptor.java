// Stand-in for the host's SDK: only the members that the selectors and the host stand-in use.
package org.sourceid.saml20.adapter.gui;

import java.util.ArrayList;
import java.util.List;

import org.sourceid.saml20.adapter.gui.validation.impl.RequiredFieldValidator;

/**
 * A text field of a plug-in's admin screen.
 */
public class TextFieldDescriptor {
	private final String name;
	private final String description;
	private final List<RequiredFieldValidator> validators = new ArrayList<RequiredFieldValidator>();
	private String defaultValue;

	public TextFieldDescriptor(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void addValidator(RequiredFieldValidator validator) {
		validators.add(validator);
	}

	public List<RequiredFieldValidator> getValidators() {
		return validators;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
}
