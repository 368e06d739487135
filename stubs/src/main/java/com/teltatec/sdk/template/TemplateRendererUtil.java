// Stand-in for the host's SDK: only the members that the selectors and the host stand-in use.
package com.teltatec.sdk.template;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/**
 * Renders a Velocity template from the classpath into the response as HTML.
 */
public class TemplateRendererUtil {
	private static final VelocityEngine ENGINE = new VelocityEngine();

	static {
		ENGINE.setProperty(RuntimeConstants.RESOURCE_LOADERS, "class");
		ENGINE.setProperty("resource.loader.class.class", ClasspathResourceLoader.class.getName());
		ENGINE.init();
	}

	/**
	 * Renders the named template with the params as its variables, and flushes the response.
	 */
	public static void render(HttpServletRequest req, HttpServletResponse resp, String templateName,
			Map<String, Object> params) throws TemplateRendererUtilException {
		try {
			Template template = ENGINE.getTemplate(templateName, "UTF-8");
			resp.setContentType("text/html;charset=UTF-8");
			template.merge(new VelocityContext(params), resp.getWriter());
			resp.flushBuffer();
		} catch (Exception e) {
			throw new TemplateRendererUtilException("Cannot render " + templateName, e);
		}
	}
}
