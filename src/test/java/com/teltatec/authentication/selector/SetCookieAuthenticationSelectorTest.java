/*
 * Tests the cookie-setting selector: a token handed on as a chained attribute, optionally changed
 * by the Value Expression field, should be written as one cookie and answered with Success.
 * Selectors are configured through SelectorHost.configure, so fields not named take their
 * defaults; one test builds the Configuration directly instead. writtenCookie and assertNothingSet
 * check that the response mock received exactly one added cookie or none.
 */
package com.teltatec.authentication.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.teltatec.host.SelectorHost;
import com.teltatec.sdk.AuthenticationSelector;
import com.teltatec.sdk.AuthenticationSelectorContext;
import com.teltatec.sdk.AuthenticationSourceKey;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.sourceid.saml20.adapter.attribute.AttributeValue;
import org.sourceid.saml20.adapter.conf.Configuration;

public class SetCookieAuthenticationSelectorTest {
	private final HttpServletRequest req = mock(HttpServletRequest.class);
	private final HttpServletResponse resp = mock(HttpServletResponse.class);

	private AuthenticationSelector configured(String field, String value) {
		// Only the named field is overridden; every other field takes its descriptor default and
		// goes through that field's validators.
		return SelectorHost.configure(new SetCookieAuthenticationSelector(), Collections.singletonMap(field, value));
	}

	/**
	 * Selects with the given token attribute (null: absent).
	 */
	private AuthenticationSelectorContext select(AuthenticationSelector selector, String token) {
		Map<String, Object> chainedAttributes = new HashMap<String, Object>();
		if (token != null) {
			chainedAttributes.put("token", new AttributeValue(token));
		}
		Map<String, Object> extParameters = new HashMap<String, Object>();
		extParameters.put("com.teltatec.sdk.authnselector.chained.attributes", chainedAttributes);
		return selector.selectContext(req, resp, new HashMap<AuthenticationSourceKey, String>(), extParameters,
				"/cookie");
	}

	private Cookie writtenCookie() {
		ArgumentCaptor<Cookie> cookie = ArgumentCaptor.forClass(Cookie.class);
		// verify without a count means exactly one addCookie call, so a second cookie also fails
		// the test.
		verify(resp).addCookie(cookie.capture());
		return cookie.getValue();
	}

	private void assertNothingSet(AuthenticationSelectorContext context) {
		assertNull(context.getResult());
		verify(resp, never()).addCookie(any(Cookie.class));
	}

	@Test
	public void writesTheCookieFromTheTokenAttribute() {
		AuthenticationSelectorContext context = select(configured("Value Expression", ""), "abc");
		assertEquals("Success", context.getResult());
		Cookie cookie = writtenCookie();
		assertEquals("AUTH_TOKEN", cookie.getName());
		assertEquals("abc", cookie.getValue());
		assertEquals("sampleclinic.example", cookie.getDomain());
		assertTrue(cookie.getSecure());
		assertEquals("/", cookie.getPath());
		// The expected age is 30 days in seconds, 2592000; the Cookie Age field counts days, as
		// blankSettingsFallBackToTheDefaults shows with 7.
		assertEquals(30 * 86400, cookie.getMaxAge());
	}

	@Test
	public void appliesTheValueExpression() {
		// The expression is applied to the token, so toUpperCase() turns abc into ABC.
		select(configured("Value Expression", "toUpperCase()"), "abc");
		assertEquals("ABC", writtenCookie().getValue());
	}

	@Test
	public void setsNothingWhenTheExpressionFailsOrGivesNoString() {
		// An expression that cannot be parsed, and one that yields a non-string (length() gives
		// 3), both leave the result unset with no cookie.
		assertNothingSet(select(configured("Value Expression", "toUpperCase("), "abc"));
		assertNothingSet(select(configured("Value Expression", "length()"), "abc"));
	}

	@Test
	public void keepsAMatchingCookieThatHasAValue() {
		// A browser sends the cookie without its domain, to a host in the domain.
		when(req.getCookies()).thenReturn(new Cookie[] { new Cookie("AUTH_TOKEN", "old") });
		when(req.getServerName()).thenReturn("sampleclinic.example");
		// The existing cookie is kept even though its value old differs from the token abc, and
		// the result is still Success.
		assertEquals("Success", select(configured("Value Expression", ""), "abc").getResult());
		verify(resp, never()).addCookie(any(Cookie.class));
	}

	@Test
	public void setsNothingWithoutAValueAttribute() {
		assertNothingSet(select(configured("Value Expression", ""), null));
		// A token made only of whitespace counts as absent.
		assertNothingSet(select(configured("Value Expression", ""), " "));
	}

	@Test
	public void blankSettingsFallBackToTheDefaults() {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("Cookie Name", "");
		fields.put("Cookie Domain", " ");
		fields.put("Value Attribute", "");
		fields.put("Cookie Age", "7");
		AuthenticationSelector selector = new SetCookieAuthenticationSelector();
		// Configured directly, so no defaults or validators apply: the blank fields reach the
		// selector, and Value Expression is absent, so getFieldValue gives null.
		selector.configure(new Configuration(fields));
		select(selector, "abc");
		Cookie cookie = writtenCookie();
		assertEquals("AUTH_TOKEN", cookie.getName());
		assertEquals("sampleclinic.example", cookie.getDomain());
		// Seven days: 7 * 86400 = 604800 seconds.
		assertEquals(7 * 86400, cookie.getMaxAge());
	}
}
