package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.sdk.account.models.AccountData;

/**
 * Holds the account data of the logged-in person as AccountManager last loaded it; null when none.
 */
public class ActiveCardResManager {
	private static ActiveCardResManager INSTANCE;

	/**
	 * volatile, so a value set on one thread is seen by readers on other threads.
	 */
	private volatile AccountData m_accountData;

	/**
	 * Synchronized, so threads calling it at the same time share one instance.
	 */
	public static synchronized ActiveCardResManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ActiveCardResManager();
		}
		return INSTANCE;
	}

	public AccountData getAccountData() {
		return m_accountData;
	}

	public void setAccountData(AccountData _accountData) {
		m_accountData = _accountData;
	}
}
