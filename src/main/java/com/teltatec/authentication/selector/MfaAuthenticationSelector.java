/*
 * Chooses an MFA selector result from a chained "mfaOptIn" attribute, and renders an HTML template
 * to collect a phone number when that attribute is absent. configure stores the template file
 * name, which renderForm later hands to TemplateRendererUtil. getPluginDescriptor exposes that
 * name as a required text field with a default. selectContext sets the result type to CONTEXT and
 * picks OPTED-IN, OPTED-OUT or SKIP; in the render case and for any other flag value, it sets no
 * result. callback does nothing.
 */
package com.teltatec.authentication.selector;

import com.teltatec.sdk.AuthenticationSelector;
import com.teltatec.sdk.AuthenticationSelectorContext;
import com.teltatec.sdk.AuthenticationSelectorDescriptor;
import com.teltatec.sdk.AuthenticationSourceKey;
import com.teltatec.sdk.GuiConfigDescriptor;
import com.teltatec.sdk.PluginDescriptor;
import com.teltatec.sdk.template.TemplateRendererUtil;
import com.teltatec.sdk.template.TemplateRendererUtilException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.sourceid.saml20.adapter.attribute.AttributeValue;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.impl.RequiredFieldValidator;

public class MfaAuthenticationSelector implements AuthenticationSelector  {
	private static final String MFA_FLAG_NAME = "mfaOptIn";
	private static final String PF_STATUS = "status";
	private static final String PLUGIN_TYPE_NAME = "MFA Authentication Selector";

	/* Configuration Items */
	private static final String FIELD_TEMPLATE_NAME 		 		= "Template name";

	private static final String DEFAULT_TEMPLATE_NAME 				= "mfa.authn.selector.template.html";
	private static final String DESC_TEMPLATE_NAME 					= "HTML template (in <pf_home>/server/default/conf/template) to render when a user is expected to provide a phone number. If a phone number is provided and is verified, the user is opted in for MFA. ";
    private Configuration configuration = null;
    /**
     * Set only by configure, so configure must run before any render; otherwise the renderer
     * receives null.
     */
    private String htmlTemplateFileName = null;
    private final Log log = LogFactory.getLog(this.getClass());

    /** {@inheritDoc} */
    @Override
    public void configure(Configuration configuration) {
    	// The field is read by the same label that getPluginDescriptor registers, so both must
    	// keep using FIELD_TEMPLATE_NAME.
    	htmlTemplateFileName = configuration.getFieldValue(FIELD_TEMPLATE_NAME);		
    	log.debug("configure: " + FIELD_TEMPLATE_NAME + " " + htmlTemplateFileName);

    	this.configuration = configuration;
    } 
    /** {@inheritDoc} */
    @Override
    public PluginDescriptor getPluginDescriptor() {
        GuiConfigDescriptor guiConfigDescriptor = new GuiConfigDescriptor();

    	TextFieldDescriptor templateField = new TextFieldDescriptor(FIELD_TEMPLATE_NAME, DESC_TEMPLATE_NAME);
    	// Being required, and defaulting to the shipped template, means the admin UI should never
    	// store a blank name.
    	templateField.addValidator(new RequiredFieldValidator());
    	templateField.setDefaultValue(DEFAULT_TEMPLATE_NAME);
    	guiConfigDescriptor.addField(templateField);    	

        AuthenticationSelectorDescriptor authSelectorDescriptor =
                new AuthenticationSelectorDescriptor(PLUGIN_TYPE_NAME, this, guiConfigDescriptor, null);
        authSelectorDescriptor.setSupportsExtendedResults(true);
        return authSelectorDescriptor;
    }

    /** {@inheritDoc} */
    @Override
    public AuthenticationSelectorContext selectContext(HttpServletRequest req, HttpServletResponse resp,
            Map<AuthenticationSourceKey, String> mapAuthnSources, Map<String, Object> extParameters, String resumePath) {

    	AuthenticationSelectorContext context = new AuthenticationSelectorContext();		
 		context.setResultType(AuthenticationSelectorContext.ResultType.CONTEXT);

 		// Prior adapters in the chain supply their attributes in this map under a fixed key, and
 		// the opt-in flag is looked up inside it.
 		Map chainResults = (Map) extParameters.get("com.teltatec.sdk.authnselector.chained.attributes");
        AttributeValue attrValue = (AttributeValue) chainResults.get(MFA_FLAG_NAME);
        // A missing attribute becomes the literal "null", so an absent flag and a flag whose value
        // is "NULL" in any case both take the branch below.
        String mfaFlagValue = attrValue == null ? "null" : attrValue.getValue();

	    log.debug("MFA OPT IN FLAG VALUE ----" + (attrValue==null ? "NULL" : attrValue.getValue()));

		if (mfaFlagValue.equalsIgnoreCase("null")) {
	 		// user is not yet sure if they wanted MFA (either skipped or new)
			// we need to render the form so they can enter the MFA phone number
			// if it was configured for them
			String status = req.getParameter(PF_STATUS);
			// renderForm gives the template "status" as the field name, so a request with a
			// non-blank value there counts as the user leaving the form, and yields SKIP instead
			// of a second render.
			if (StringUtils.isNotBlank(status)) {
			   	context.setResult("SKIP");
				return context;
			} else {
				// The response is written here, and the context goes back with its result type set
				// but with no result.
				renderForm(req, resp, resumePath);
			}
		} else if (mfaFlagValue.equalsIgnoreCase("true"))  {
			// user has opted in for MFA or already sent and/or verified the phone number
	 		context.setResult("OPTED-IN");
		} else if (mfaFlagValue.equalsIgnoreCase("false"))  {
			// they opted out or verification failed
	 		context.setResult("OPTED-OUT");
		}

		return context;
    }

    /**
     * Renders form for phone number collection.
     */
    private void renderForm(HttpServletRequest req, HttpServletResponse resp, String resumeURL) {
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("url", resumeURL);
        // The key and the value are both "status", telling the template the request parameter name
        // that selectContext checks.
        params.put("status", PF_STATUS);
		log.debug("renderForm: " + FIELD_TEMPLATE_NAME + " " + htmlTemplateFileName);

        try {
            // The file name is resolved by TemplateRendererUtil, and the params map supplies the
            // resume URL for the form action.
            TemplateRendererUtil.render(req, resp, htmlTemplateFileName , params);
        } catch (TemplateRendererUtilException e) {
            // The failure is logged and swallowed, so selectContext still returns its context
            // without a result.
            log.error("Error rendering the mfa.authn.selector.template.html template.", e);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void callback(HttpServletRequest request, HttpServletResponse response,
            Map authnIdentifiers, AuthenticationSourceKey authnSource,
            AuthenticationSelectorContext context) {
    }
}
