/*
 * Makes sure the browser holds a cookie whose value comes from an attribute gathered earlier in
 * the authentication chain. configure stores the admin's field values, and getPluginDescriptor
 * declares those fields with their defaults and validators. selectContext first asks
 * getCookieValue whether a matching cookie already exists. If none does, it reads the configured
 * attribute from extraParameters, optionally rewrites it with an OGNL expression, and adds a
 * secure, root-path cookie to the response. The result is "Success" when the cookie was present or
 * set, and no result is set when the attribute is missing or the expression fails.
 */
package com.teltatec.authentication.selector;

import com.teltatec.sdk.AuthenticationSelector;
import com.teltatec.sdk.AuthenticationSelectorContext;
import com.teltatec.sdk.AuthenticationSelectorDescriptor;
import com.teltatec.sdk.AuthenticationSourceKey;
import com.teltatec.sdk.GuiConfigDescriptor;
import com.teltatec.sdk.PluginDescriptor;

import java.net.HttpCookie;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ognl.Ognl;
import ognl.OgnlContext;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.sourceid.saml20.adapter.attribute.AttributeValue;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.impl.RequiredFieldValidator;

public class SetCookieAuthenticationSelector implements AuthenticationSelector {

	private static final String FIELD_COOKIE_DOMAIN = "Cookie Domain";
	private static final String FIELD_COOKIE_NAME = "Cookie Name";
	private static final String FIELD_COOKIE_AGE = "Cookie Age";
	private static final String FIELD_VALUE_ATTRIBUTE = "Value Attribute";
	private static final String FIELD_VALUE_EXPRESSION = "Value Expression";
	private static final String PLUGIN_TYPE_NAME = "Set Cookie Authentication Selector";

	private final static String DEFAULT_COOKIE_DOMAIN = "sampleclinic.example";
	private final static String DEFAULT_COOKIE_NAME = "AUTH_TOKEN";
	private final static String DEFAULT_COOKIE_AGE = "30";
	private static final String DEFAULT_VALUE_ATTRIBUTE = "token";

	/**
	 * The configured age is in days and is multiplied by this to get the seconds setMaxAge
	 * expects, so the default "30" gives 30 * 86400 = 2,592,000 seconds.
	 */
	private final static int SECONDS_IN_A_DAY = 86400;

	private Configuration configuration = null;
	private String cookieDomain = null;
	private String valueAttribute = null;
	private String valueExpression = null;
	private String cookieName = null;
	/**
	 * Unlike the string fields, this gets no fallback in selectContext, so its only source is the
	 * integer read in configure.
	 */
	private int cookieAge;

	private static final String DESC_COOKIE_DOMAIN = "The cookie domain. Upon successful authentication (or login), a cookie will be saved with this domain. If left blank, a default cookie domain '.sampleclinic' will be generated.";

	private static final String DESC_COOKIE_NAME = "Name of the cookie. Upon successful authentication (or login), a cookie will be saved with this name. If left blank, a default cookie name '"
			+ DEFAULT_COOKIE_NAME + "' will be generated.";

	private static final String DESC_COOKIE_AGE = "The cookie age. The default value is " + DEFAULT_COOKIE_AGE + ".";

	private static final String DESC_VALUE_ATTRIBUTE = "The attribute name that will be used for the cookie value. The attribute has to be available in the adapter for the value to be extracted. The default attribute name is '"
			+ DEFAULT_VALUE_ATTRIBUTE + "'";

	private static final String DESC_VALUE_EXPRESSION = "In case the attribute value need extra processing, an OGNL expression can be provided to be applied on the attribute value and the resulting value that will be used for the cookie value. ";

	/** The log. */
	private final Log log = LogFactory.getLog(this.getClass());

	/**
	 * Copies raw values without substituting defaults; selectContext applies the fallbacks for
	 * blank name, domain and attribute on each call.
	 */
	public void configure(Configuration configuration) {

		cookieDomain = configuration.getFieldValue(FIELD_COOKIE_DOMAIN);
		cookieName = configuration.getFieldValue(FIELD_COOKIE_NAME);
		cookieAge = configuration.getIntFieldValue(FIELD_COOKIE_AGE);

		valueAttribute = configuration.getFieldValue(FIELD_VALUE_ATTRIBUTE);
		valueExpression = configuration.getFieldValue(FIELD_VALUE_EXPRESSION);

		this.configuration = configuration;
	}

	/**
	 * Domain, name and value attribute are marked required, while age and expression may be left
	 * empty; every field except the expression gets a default.
	 */
	public PluginDescriptor getPluginDescriptor() {

		GuiConfigDescriptor guiConfigDescriptor = new GuiConfigDescriptor();

		// Cookie Domain Field Setup
		TextFieldDescriptor cookieDomainText = new TextFieldDescriptor(
				FIELD_COOKIE_DOMAIN, DESC_COOKIE_DOMAIN);
		cookieDomainText.addValidator(new RequiredFieldValidator());
		cookieDomainText.setDefaultValue(DEFAULT_COOKIE_DOMAIN);
		guiConfigDescriptor.addField(cookieDomainText);

		// Cookie Name Field set up
		TextFieldDescriptor cookieNameText = new TextFieldDescriptor(
				FIELD_COOKIE_NAME, DESC_COOKIE_NAME);
		cookieNameText.setDefaultValue(DEFAULT_COOKIE_NAME);
		cookieNameText.addValidator(new RequiredFieldValidator());
		guiConfigDescriptor.addField(cookieNameText);

		// Cookie Age
		TextFieldDescriptor cookieAgeText = new TextFieldDescriptor(
				FIELD_COOKIE_AGE, DESC_COOKIE_AGE);
		cookieAgeText.setDefaultValue(DEFAULT_COOKIE_AGE);
		guiConfigDescriptor.addField(cookieAgeText);

		// Value Attribute
		TextFieldDescriptor valueAttributeText = new TextFieldDescriptor(
				FIELD_VALUE_ATTRIBUTE, DESC_VALUE_ATTRIBUTE);
		valueAttributeText.addValidator(new RequiredFieldValidator());
		valueAttributeText.setDefaultValue(DEFAULT_VALUE_ATTRIBUTE);
		guiConfigDescriptor.addField(valueAttributeText);

		// Value attribute expression
		TextFieldDescriptor valueExpressionText = new TextFieldDescriptor(
				FIELD_VALUE_EXPRESSION, DESC_VALUE_EXPRESSION);
		guiConfigDescriptor.addField(valueExpressionText);

		AuthenticationSelectorDescriptor authSelectorDescriptor = new AuthenticationSelectorDescriptor(
				PLUGIN_TYPE_NAME, this, guiConfigDescriptor, null);
		authSelectorDescriptor.setSupportsExtendedResults(true);

		return authSelectorDescriptor;
	}

	public AuthenticationSelectorContext selectContext(
			HttpServletRequest req,
			HttpServletResponse resp,
			Map<AuthenticationSourceKey, String> mappedAuthnSourcesNames,
			Map<String, Object> extraParameters, String resumePath) {
		log.debug("SetCookieAuthenticationSelector: selectContext");

		AuthenticationSelectorContext context = new AuthenticationSelectorContext();

		// Indicate what context takes you to
		context.setResultType(AuthenticationSelectorContext.ResultType.CONTEXT);

		// Locals shadow the fields so the defaults apply per request while the fields keep exactly
		// what was configured.
		String cookieName = StringUtils.isBlank(this.cookieName) ? DEFAULT_COOKIE_NAME
				: this.cookieName;
		String cookieDomain = StringUtils.isBlank(this.cookieDomain) ? DEFAULT_COOKIE_DOMAIN
				: this.cookieDomain;
		String valueAttribute = StringUtils.isBlank(this.valueAttribute) ? DEFAULT_VALUE_ATTRIBUTE
				: this.valueAttribute;

		log.debug(" CookieName: " + cookieName + " Cookie Domain: "
				+ cookieDomain + " Value Attribute: " + valueAttribute
				+ " Value Expression " + valueExpression);

		// A non-blank cookie value means nothing is written to the response and the method falls
		// through to "Success".
		String value = getCookieValue(cookieName, cookieDomain, req);
		if (StringUtils.isBlank(value)) {
			log.debug("Cookie value is null and we will try to set the cookie");

			// Get value of attribute to put in the value of the cookie
			Map attributes = (Map) extraParameters
					.get("com.teltatec.sdk.authnselector.chained.attributes");

			AttributeValue attrValue = (AttributeValue) attributes
					.get(valueAttribute);
			// Returning here leaves the result type as CONTEXT but sets no result, which differs
			// from the "Success" returned below.
			if ((attrValue == null) || StringUtils.isBlank(attrValue.getValue())) {
				log.error("Cannot read cookie value based on the attribute value");
				return context;
			}

			value = attrValue.getValue();

			// If the value expression is not empty then we get new value based
			// on the expression
			if (StringUtils.isNotBlank(valueExpression)) {
				try {

					// The attribute string is the OGNL root object, so the expression can call its
					// methods; for example "substring(0, 8)" on "abcdefghij" yields "abcdefgh". A
					// result that is not a String throws ClassCastException, which the catch below
					// handles like a parse failure.
					Object expr = Ognl.parseExpression(valueExpression);
					OgnlContext ctx = new OgnlContext();

					value = (String) Ognl.getValue(expr, ctx, value);
				} catch (Exception e) {
					log.error("Cannot parse expression " + valueExpression);
					return context;
				}
			}
			log.debug("Set cookie with value");
			// Secure limits the cookie to HTTPS, and path "/" sends it to every path on the
			// domain; with the default age, setMaxAge receives 2,592,000.
			Cookie cookie = new Cookie(cookieName, value);
			cookie.setSecure(true); // only https
			cookie.setPath("/"); // all
			cookie.setDomain(cookieDomain);
			cookie.setMaxAge(cookieAge * SECONDS_IN_A_DAY);

			resp.addCookie(cookie);

		} else {
			log.debug("Cookie is already set and has a value");
		}
		log.debug("SetResult: "  + " Success");
		// Reached both when the cookie already existed and when one was just added.
		context.setResult("Success");
		return context;
	}

	/**
	 * Left empty: selectContext decides the whole outcome, so nothing is done when the chosen
	 * source returns.
	 */
	public void callback(HttpServletRequest req, HttpServletResponse resp,
			Map authnIdentifiers,
			AuthenticationSourceKey authenticationSourceKey,
			AuthenticationSelectorContext authnSelectorContext) {
	}

	/**
	 * Returns the value of the first request cookie whose name matches, when the request's host is in
	 * the domain, or null when the request has no cookies or none match.
	 */
	private String getCookieValue(String cookieName, String domain, HttpServletRequest req) {
		Cookie[] cookies = req.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				// The domain test uses the request's server name, not the cookie's own domain,
				// because browsers do not send a cookie's domain back. For domain
				// ".sampleclinic.example" and host "app.sampleclinic.example" it matches. A failed
				// test only depends on the request, so later cookies with the same name fail it
				// too and null is returned.
				if (cookieName.equals(cookie.getName())) {
					// found cookie but need to check the domain
					if (HttpCookie.domainMatches(domain, req.getServerName())) {
						log.debug("Cookie exists for the current Authentication selector.");
						return cookie.getValue();
					}

				}
			}
		}
		return null;
	}
}
