package com.Renrivo.android.interfaces;

/** The basket's total changed. */
public interface IOrderUpdate
	{
	/**
	 * Receives text ready for display, not an amount to compute with.
	 */
	void updateTotalPrice(String _formattedPrice);
	}
