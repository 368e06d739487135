// Stand-in for the host's SDK: only the members that the selectors and the host stand-in use.
package com.teltatec.sdk.template;

/**
 * A template that could not be found or rendered.
 */
public class TemplateRendererUtilException extends Exception {
	public TemplateRendererUtilException(String message, Throwable cause) {
		super(message, cause);
	}
}
