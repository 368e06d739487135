// Stand-in for the host's SDK: only the members that the selectors and the host stand-in use.
package com.teltatec.sdk;

/**
 * The selector's answer: what kind of result it chose, and the result.
 */
public class AuthenticationSelectorContext {
	public enum ResultType {
		CONTEXT
	}

	private ResultType resultType;
	private String result;

	public ResultType getResultType() {
		return resultType;
	}

	public void setResultType(ResultType resultType) {
		this.resultType = resultType;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
