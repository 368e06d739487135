// Stand-in for the host's SDK: only the members that the selectors and the host stand-in use.
package com.teltatec.sdk;

import java.util.Set;

/**
 * Describes an authentication selector: its type, its admin fields and the results it may give.
 */
public class AuthenticationSelectorDescriptor extends PluginDescriptor {
	private final String type;
	private final AuthenticationSelector selector;
	private final Set<String> results;
	private boolean supportsExtendedResults;

	public AuthenticationSelectorDescriptor(String type, AuthenticationSelector selector,
			GuiConfigDescriptor guiConfigDescriptor, Set<String> results) {
		super(guiConfigDescriptor);
		this.type = type;
		this.selector = selector;
		this.results = results;
	}

	public void setSupportsExtendedResults(boolean supportsExtendedResults) {
		this.supportsExtendedResults = supportsExtendedResults;
	}
}
