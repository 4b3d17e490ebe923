package com.Renrivo.android.interfaces;

import com.Renrivo.android.helpers.ClientVersionChecker;

/** The result of the app version check. */
public interface IClientVersionChecker
	{
	/**
	 * _message is null for OK and the server's text for WARNING or STOP.
	 */
	void callbackClientVersionCheckResult(ClientVersionChecker.eVersionCheckStati _status, String _message);
	}
