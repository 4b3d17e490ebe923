package com.Renrivo.android.sdk.login;

/** How the session was opened. */
public enum LoginTypes
	{
	/**
	 * Saved by name in the preferences, so renaming a value drops saved sessions of that type.
	 */
	NONE, TOBIT, FACEBOOK
	}
