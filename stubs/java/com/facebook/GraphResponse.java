// Stand-in for the Facebook SDK's GraphResponse: carries the error of a failed request, null on success.
package com.facebook;

public class GraphResponse {
	private final FacebookRequestError m_error;

	GraphResponse(FacebookRequestError _error) {
		m_error = _error;
	}

	public FacebookRequestError getError() {
		return m_error;
	}
}
