package com.Renrivo.android.slitte.events;

/** Every running data transfer has to stop. */
public class OnStopDataTransferEvent
	{
	}
