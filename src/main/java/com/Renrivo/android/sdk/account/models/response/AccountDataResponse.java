/*
 * Parses an account answer into its status and account data.
 */
package com.Renrivo.android.sdk.account.models.response;

import com.Renrivo.android.sdk.account.models.AccountData;
import com.Renrivo.android.sdk.account.models.StatusCode;

import org.json.JSONObject;

/** The answer to "Get": {"StatusCode": {..}, "Data": AccountData}. */
public class AccountDataResponse
	{
	private final StatusCode	m_statusCode;
	private final AccountData	m_data;

	public AccountDataResponse(JSONObject _json)
		{
		m_statusCode = StatusCode.of(_json);
		// Null when the answer lacks a Data object; the status is likewise null when StatusCode is
		// missing.
		m_data = _json.optJSONObject("Data") == null ? null : new AccountData(_json.optJSONObject("Data"));
		}

	public StatusCode getStatusCode()
		{
		return m_statusCode;
		}

	public AccountData getData()
		{
		return m_data;
		}
	}
