// Stand-in for the host's SDK: only the members that the selectors and the host stand-in use.
package com.teltatec.sdk;

/**
 * Describes a plug-in to the host, with the fields of its admin screen.
 */
public class PluginDescriptor {
	private final GuiConfigDescriptor guiConfigDescriptor;

	public PluginDescriptor(GuiConfigDescriptor guiConfigDescriptor) {
		this.guiConfigDescriptor = guiConfigDescriptor;
	}

	public GuiConfigDescriptor getGuiConfigDescriptor() {
		return guiConfigDescriptor;
	}
}
