/*
 * A callback with no argument, run when something has happened, such as a tap on a floating
 * button.
 */
package com.Renrivo.android.slitte.utils.callbacks;

public interface ICallback
	{
	void callback();
	}
