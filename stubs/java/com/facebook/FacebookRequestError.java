// Stand-in for the Facebook SDK's FacebookRequestError: the Graph error code of a failed request.
package com.facebook;

public class FacebookRequestError {
	private final int m_iErrorCode;

	FacebookRequestError(int _errorCode) {
		m_iErrorCode = _errorCode;
	}

	public int getErrorCode() {
		return m_iErrorCode;
	}
}
