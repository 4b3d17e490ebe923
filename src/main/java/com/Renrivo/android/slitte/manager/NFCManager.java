/*
 * Handles NFC tag intents for the current activity. checkRFIDCard reads a card ID from the intent,
 * asks the server about it on a background task, and then, 700 ms later on the activity's main
 * looper, shows a dialog or opens a web page chosen by the response status code. Two of those
 * dialogs let the user assign the card, which runs setPersonRFID with the person ID from the
 * account data captured when the card was checked. getRFID only reads the ID, with no network
 * call, and vibrates when it finds one.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;

import com.Renrivo.android.nfc.NFCReader;
import com.Renrivo.android.sdk.account.models.AccountData;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.data.model.AccountResult;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.network.data.ResponseStatus;
import com.Renrivo.android.utils.thread.TaskExecutor;

public class NFCManager
{
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static NFCManager INSTANCE;
    
    /**
     * Captured again at the start of each checkRFIDCard; setPersonRFID reads it later, when the
     * user confirms, so it holds the data from the time of the scan.
     */
    private AccountData m_accountData;
    /**
     * One connector is shared by the card check and the card assignment tasks.
     */
    private SlitteDataConnector m_dataConnector = new SlitteDataConnector();
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean m_isScanForCheck;
    
    
    private NFCManager()
    {}
    
    public static NFCManager getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new NFCManager();
        }
        return INSTANCE;
    }
    
    public void checkRFIDCard(final Activity _activity, final Intent _intent)
    {
        // A null activity or an intent whose action is none of the three NFC discovery actions
        // returns with no effect.
        if(_activity != null)
        {
            m_accountData = ActiveCardResManager.getInstance().getAccountData();
            
            final String strIntentAction = _intent.getAction();
            if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(strIntentAction)
                    || NfcAdapter.ACTION_TAG_DISCOVERED.equals(strIntentAction)
                    || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(strIntentAction))
            {
                final NFCReader nfcReader = new NFCReader();
                // The ID is both the task parameter and the value the assign-card dialogs pass on.
                final String strRfId = nfcReader.getDataFromIntent(_intent);
                

                TaskExecutor.executeAsyncTask(new AsyncTask<String, Void, ResponseStatus>()
                {
                    @Override
                    protected ResponseStatus doInBackground(String... params)
                    {
                        // Runs off the main thread; the result goes to onPostExecute.
                        return m_dataConnector.checkCardforUser(params[0]);
                    }
                    
                    @Override
                    protected void onPostExecute(final ResponseStatus _responseStatus)
                    {
                        // The Handler is bound to the activity's main looper, and the dialog
                        // appears only after a 700 ms delay.
                        new Handler(_activity.getMainLooper()).postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                // A null response shows nothing, and neither does any status code
                                // not listed below, for example 0, 1 or 8.
                                if(_responseStatus != null)
                                {

                                    switch (_responseStatus.getStatusCode())
                                    {
                                        case 2:
                                        {
                                            // Codes 2 and 7 are handled the same way: an OK dialog
                                            // with the server's message.
                                            DialogManager.showOkDialog(_activity, _responseStatus.getStatusMessage(), null, true);
                                            break;
                                        }
                                        case 3:
                                        {
                                            DialogManager.show(
                                                    _activity,
                                                    null,
                                                    _responseStatus.getStatusMessage(),
                                                    SlitteApp.getAppContext().getString(R.string.ok),
                                                    new View.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(View view)
                                                        {
                                                            // Confirming calls login with _forceFacebook true,
                                                            // so the SDK login screen opens; Cancel has no
                                                            // listener.
                                                            LoginManager.getInstance().login(_activity, true);
                                                        }
                                                    }, SlitteApp.getAppContext().getString(R.string.cancel), null, true);
                                            break;
                                        }
                                        case 4:
                                        {
                                            DialogManager.show(_activity, null, _responseStatus.getStatusMessage(),
                                                    SlitteApp.getAppContext().getString(R.string.yes), new View.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(View view)
                                                        {
                                                            // Codes 4 and 5 behave the same way: Yes assigns the
                                                            // scanned card with a null password.
                                                            setPersonRFID(_activity, strRfId, null);
                                                        }
                                                    }, SlitteApp.getAppContext().getString(R.string.no), null, true);
                                            break;
                                        }
                                        case 5:
                                        {
                                            DialogManager.show(_activity, null, _responseStatus.getStatusMessage(),
                                                    SlitteApp.getAppContext().getString(R.string.yes), new View.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(View view)
                                                        {
                                                            setPersonRFID(_activity, strRfId, null);
                                                        }
                                                    }, SlitteApp.getAppContext().getString(R.string.no), null, true);
                                            break;
                                        }
                                        case 6: // Open given URL
                                        {
                                            Intent intent = new Intent(_activity, WebActivity.class);
                                            // The status message itself is used as the URL.
                                            intent.putExtra("INTENT_EXTRA_URL", _responseStatus.getStatusMessage());
                                            _activity.startActivity(intent);
                                            break;
                                        }
                                        case 7:
                                        {
                                            DialogManager.showOkDialog(_activity, _responseStatus.getStatusMessage(), null, true);
                                            break;
                                        }
                                    }
                                }
                            }
                        }, 700);
                    }
                    
                    
                }, new String[]{strRfId});
                
            }
        }
    }
    
    public void setisScanForCheck(boolean _value)
    {
        m_isScanForCheck = _value;
    }
    
    public boolean isScanForCheck()
    {
        return m_isScanForCheck;
    }
    
    private void setPersonRFID(final Activity _activity, final String _rfid, final String _password)
    {
        // Stays null when no account data was captured, and is then sent to the connector as null.
        String personID = null;
        
        if(m_accountData != null)
        {
            personID = m_accountData.getPersonID();
        }
        // The progress dialog is shown before the task starts and is dismissed in onPostExecute.
        final ProgressDialog prDialog = DialogManager.showProgressDialog(_activity, null, SlitteApp.getAppContext().getString(R.string.account_assign_card_load_text));
        TaskExecutor.executeAsyncTask(new AsyncTask<String, Void, AccountResult>()
        {
            @Override
            protected AccountResult doInBackground(String... params)
            {
                return m_dataConnector.setPersonRFID(_rfid, params[0], _password);
            }
            
            @Override
            protected void onPostExecute(AccountResult _value)
            {
                prDialog.dismiss();
                // The activity must be a SlitteActivity, or the cast that follows throws; the
                // account button state is refreshed after the result is shown.
                DialogManager.showOkDialog(_activity, _value.getStatusText(), null, false);
                ((SlitteActivity)_activity).checkAccountButtonState(((SlitteActivity)_activity).isLocationAccount());
            }
            
        }, new String[]{personID});
    }

    public String getRFID(final Intent _intent)
    {

        String retval = null;
        // Returns null for a null intent, an action other than the three NFC discoveries, or a
        // reader that finds no data.
        if (_intent != null)
        {
            final String strIntentAction = _intent.getAction();
            if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(strIntentAction)
                    || NfcAdapter.ACTION_TAG_DISCOVERED.equals(strIntentAction)
                    || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(strIntentAction))
            {
                final NFCReader nfcReader = new NFCReader();
                retval = nfcReader.getDataFromIntent(_intent);
                // Vibrates only when an ID was read.
                if (retval != null)
                {
                    vibrate();
                }
            }
        }
        return retval;
    }

    /**
     * The pattern gives two 150 ms pulses with 100 ms gaps, ending in a final 100 ms pause, for
     * 500 ms in all.
     */
    private void vibrate()
    {
        Vibrator vibrator = (Vibrator) SlitteApp
                .getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Start without a delay, then alternate vibrate and pause durations in milliseconds
        long[] pattern = {0, 150, 100, 150, 100};
        
        // -1 plays the pattern once without repeating
        vibrator.vibrate(pattern, -1);
    }

}
