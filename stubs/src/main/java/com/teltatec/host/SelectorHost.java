// Stand-in for the authentication server (the host) that loads the selectors: it configures them
// and serves them on localhost:8080, and does no more of the host's work.
package com.teltatec.host;

import com.teltatec.authentication.selector.MfaAuthenticationSelector;
import com.teltatec.authentication.selector.SetCookieAuthenticationSelector;
import com.teltatec.sdk.AuthenticationSelector;
import com.teltatec.sdk.AuthenticationSelectorContext;
import com.teltatec.sdk.AuthenticationSourceKey;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.sourceid.saml20.adapter.attribute.AttributeValue;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.impl.RequiredFieldValidator;

/**
 * Starts both selectors: /mfa and /cookie. The optional argument is a file of "Field name=value"
 * lines that overlay the fields' default values.
 */
public class SelectorHost {

	public static void main(String[] args) throws Exception {
		Map<String, String> adminValues = new HashMap<String, String>();
		if (args.length > 0) {
			for (String line : Files.readAllLines(Paths.get(args[0]))) {
				if (line.contains("=")) {
					adminValues.put(StringUtils.substringBefore(line, "=").trim(),
							StringUtils.substringAfter(line, "=").trim());
				}
			}
		}
		ServletContextHandler handler = new ServletContextHandler();
		handler.addServlet(new ServletHolder(new SelectorServlet(
				configure(new MfaAuthenticationSelector(), adminValues))), "/mfa");
		handler.addServlet(new ServletHolder(new SelectorServlet(
				configure(new SetCookieAuthenticationSelector(), adminValues))), "/cookie");
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		connector.setPort(8080);
		server.addConnector(connector);
		server.setHandler(handler);
		server.start();
		server.join();
	}

	/**
	 * Configures the selector as the admin screen would: each field's default value, overlaid by the
	 * admin's value, checked by the field's validators.
	 */
	public static AuthenticationSelector configure(AuthenticationSelector selector, Map<String, String> adminValues) {
		Map<String, String> fields = new HashMap<String, String>();
		for (TextFieldDescriptor field : selector.getPluginDescriptor().getGuiConfigDescriptor().getFields()) {
			String value = adminValues.containsKey(field.getName()) ? adminValues.get(field.getName())
					: field.getDefaultValue();
			for (RequiredFieldValidator validator : field.getValidators()) {
				validator.validate(field.getName(), value);
			}
			fields.put(field.getName(), value);
		}
		selector.configure(new Configuration(fields));
		return selector;
	}

	/**
	 * Hands every request to one selector, with the request parameters as the chained attributes.
	 */
	private static class SelectorServlet extends HttpServlet {
		private final AuthenticationSelector selector;

		SelectorServlet(AuthenticationSelector selector) {
			this.selector = selector;
		}

		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			Map<String, Object> chainedAttributes = new HashMap<String, Object>();
			for (Map.Entry<String, String[]> parameter : req.getParameterMap().entrySet()) {
				chainedAttributes.put(parameter.getKey(), new AttributeValue(parameter.getValue()[0]));
			}
			Map<String, Object> extParameters = new HashMap<String, Object>();
			extParameters.put("com.teltatec.sdk.authnselector.chained.attributes", chainedAttributes);
			AuthenticationSelectorContext context = selector.selectContext(req, resp,
					new HashMap<AuthenticationSourceKey, String>(), extParameters, req.getRequestURI());
			if (!resp.isCommitted()) {
				resp.setContentType("text/plain");
				resp.getWriter().println(context.getResult() == null ? "No result was chosen"
						: context.getResultType() + " " + context.getResult());
			}
		}
	}
}
