// Stand-in for the host's SDK: only the members that the selectors and the host stand-in use.
package com.teltatec.sdk;

/**
 * Names an authentication source that a selector may route to.
 */
public class AuthenticationSourceKey {
}
