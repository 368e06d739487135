// Stand-in for the host's SDK: only the members that the selectors and the host stand-in use.
package com.teltatec.sdk;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.sourceid.saml20.adapter.conf.Configuration;

/**
 * A plug-in that the host asks which authentication context a login goes on to.
 */
public interface AuthenticationSelector {
	void configure(Configuration configuration);

	PluginDescriptor getPluginDescriptor();

	AuthenticationSelectorContext selectContext(HttpServletRequest req, HttpServletResponse resp,
			Map<AuthenticationSourceKey, String> mapAuthnSources, Map<String, Object> extParameters, String resumePath);

	void callback(HttpServletRequest req, HttpServletResponse resp, Map authnIdentifiers,
			AuthenticationSourceKey authnSource, AuthenticationSelectorContext context);
}
