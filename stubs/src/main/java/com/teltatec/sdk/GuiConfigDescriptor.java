// Stand-in for the host's SDK: only the members that the selectors and the host stand-in use.
package com.teltatec.sdk;

import java.util.ArrayList;
import java.util.List;

import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;

/**
 * The fields of a plug-in's admin screen, in order.
 */
public class GuiConfigDescriptor {
	private final List<TextFieldDescriptor> fields = new ArrayList<TextFieldDescriptor>();

	public void addField(TextFieldDescriptor field) {
		fields.add(field);
	}

	public List<TextFieldDescriptor> getFields() {
		return fields;
	}
}
