/*
 * A singleton keeps one running flag and reports each change on the EventBus as an OnFTLCallback.
 * Initialize sets the flag and StopGame clears it. Both are synchronized, so the check and the
 * change happen together.
 */
package com.Renrivo.android.FTL;

import android.app.Activity;

import com.Renrivo.android.FTL.events.OnFTLCallback;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.utils.events.EventBus;

/**
 * The FTL session of the page that asked for it: started and stopped here, each change posted as
 * OnFTLCallback.
 */
public class FTLManager
{
    private static final FTLManager INSTANCE = new FTLManager();

    private boolean m_bRunning;

    public static FTLManager getINSTANCE()
    {
        return INSTANCE;
    }

    public synchronized void Initialize(Activity _activity)
    {
        Logger.enter();
        // A null activity posts an ERROR with no event and leaves the flag untouched.
        if (_activity == null)
        {
            post(null, OnFTLCallback.eFTLStatus.ERROR, "FTL braucht eine sichtbare Seite");
        }
        else if (!m_bRunning)
        {
            // Calls made while already running post nothing, so STARTED goes out once per session.
            m_bRunning = true;
            post(OnFTLCallback.eFTLEvent.STARTED, OnFTLCallback.eFTLStatus.OK, "FTL gestartet");
        }
    }

    public synchronized void StopGame()
    {
        Logger.enter();
        if (m_bRunning)
        {
            m_bRunning = false;
            post(OnFTLCallback.eFTLEvent.STOPPED, OnFTLCallback.eFTLStatus.OK, "FTL beendet");
        }
    }

    private static void post(OnFTLCallback.eFTLEvent _event, OnFTLCallback.eFTLStatus _status, String _strText)
    {
        EventBus.getInstance().post(new OnFTLCallback(_event, _status, _strText));
    }
}
