/*
 * Tests the MFA selector by configuring it through SelectorHost.configure and calling
 * selectContext with mocked servlet objects, with the opt-in flag passed as a chained attribute.
 * Each test checks the chosen result, and the form tests read what the selector writes to the
 * response from the page buffer.
 */
package com.teltatec.authentication.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.teltatec.host.SelectorHost;
import com.teltatec.sdk.AuthenticationSelectorContext;
import com.teltatec.sdk.AuthenticationSourceKey;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Test;
import org.sourceid.saml20.adapter.attribute.AttributeValue;

public class MfaAuthenticationSelectorTest {
	private final HttpServletRequest req = mock(HttpServletRequest.class);
	private final HttpServletResponse resp = mock(HttpServletResponse.class);
	private final StringWriter page = new StringWriter();

	@Before
	public void setUp() throws Exception {
		// JUnit makes a fresh instance for each test, so page starts empty and collects whatever
		// the selector writes through the response.
		when(resp.getWriter()).thenReturn(new PrintWriter(page));
	}

	/**
	 * Configures the selector as the host does, then selects with the given mfaOptIn (null: absent).
	 */
	private AuthenticationSelectorContext select(Map<String, String> adminValues, String mfaOptIn) {
		Map<String, Object> chainedAttributes = new HashMap<String, Object>();
		if (mfaOptIn != null) {
			chainedAttributes.put("mfaOptIn", new AttributeValue(mfaOptIn));
		}
		Map<String, Object> extParameters = new HashMap<String, Object>();
		// The selector reads chained attributes from this map under this key, the same key that
		// SelectorHost's servlet uses.
		extParameters.put("com.teltatec.sdk.authnselector.chained.attributes", chainedAttributes);
		// The resume path /mfa becomes the form action that rendersTheFormWhenTheUserHasNotDecided
		// checks.
		return SelectorHost.configure(new MfaAuthenticationSelector(), adminValues).selectContext(req, resp,
				new HashMap<AuthenticationSourceKey, String>(), extParameters, "/mfa");
	}

	private AuthenticationSelectorContext select(String mfaOptIn) {
		return select(Collections.<String, String>emptyMap(), mfaOptIn);
	}

	@Test
	public void routesByTheOptInFlag() {
		// The expected results show that the flag matches regardless of case, and that any other
		// value chooses no result.
		AuthenticationSelectorContext context = select("True");
		assertEquals(AuthenticationSelectorContext.ResultType.CONTEXT, context.getResultType());
		assertEquals("OPTED-IN", context.getResult());
		assertEquals("OPTED-OUT", select("false").getResult());
		assertNull(select("maybe").getResult());
	}

	@Test
	public void skipsWhenTheFormCameBackWithAStatus() {
		// The status comes back as a request parameter, not as a chained attribute.
		when(req.getParameter("status")).thenReturn("Skip");
		assertEquals("SKIP", select(null).getResult());
	}

	@Test
	public void rendersTheFormWhenTheUserHasNotDecided() {
		assertNull(select(null).getResult());
		assertTrue(page.toString().contains("action=\"/mfa\""));
		assertTrue(page.toString().contains("name=\"status\""));
	}

	@Test
	public void onlyLogsATemplateThatCannotBeRendered() {
		// A template name that cannot be found must not throw out of selectContext: the result
		// stays unset and nothing reaches the page.
		AuthenticationSelectorContext context = select(Collections.singletonMap("Template name", "missing.html"), null);
		assertEquals(AuthenticationSelectorContext.ResultType.CONTEXT, context.getResultType());
		assertNull(context.getResult());
		assertEquals("", page.toString());
	}
}
