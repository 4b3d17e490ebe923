/*
 * Shows a QR code either from image bytes passed in the intent or, when none are passed, by
 * generating it. onResume starts generation, each run schedules the next one on the main-thread
 * Handler after QR_REFRESH_INTERVAL, and onPause removes the pending run, so refreshing happens
 * only while the activity is in the foreground. Generation fetches the UTC time in the background,
 * then encodes location, person ID and time into a 400 by 400 code on the main thread.
 */
package com.Renrivo.android.slitte;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.barcode.core.BarcodeUtils;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.QRCodeValueGenerator;
import com.Renrivo.android.slitte.manager.ActiveCardResManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.TimeManager;
import com.Renrivo.android.utils.thread.TaskExecutor;

/**
 * The pay-by-app card: the person's account QR code, large, to be scanned at the till. Shows the
 * picture the ticker hands over, or (action INTENT_PBA_CREATE) draws the code itself and renews it
 * every five minutes.
 */
public class PayByAppCardActivity extends BaseFragmentActivity {
    private static final long QR_REFRESH_INTERVAL = 300000;

    private final Handler m_handler = new Handler();
    private final Runnable m_qrRefresher = new Runnable() {
        @Override
        public void run() {
            createQRCode();
        }
    };
    private ImageView m_ivQRCode;
    private boolean m_bCreateQRCode;

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        Logger.enter();
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.activity_pay_by_app_card);
        m_ivQRCode = (ImageView) findViewById(R.id.ivPayByAppCardQRCode);

        byte[] baQRCode = getIntent().getByteArrayExtra("INTENT_QR_CODE_DATA");
        // With no bytes passed the code is generated and refreshed; otherwise the passed picture
        // stays for the activity's whole life.
        m_bCreateQRCode = baQRCode == null;
        if (!m_bCreateQRCode) {
            m_ivQRCode.setImageBitmap(BitmapFactory.decodeByteArray(baQRCode, 0, baQRCode.length));
        }
        String strUserName = getIntent().getStringExtra("INTENT_USERNAME_DATA");
        ((TextView) findViewById(R.id.tvPayByAppCardUserName)).setText(
                strUserName != null ? strUserName : LoginManager.getInstance().getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m_bCreateQRCode) {
            createQRCode();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Without this the Handler would keep running createQRCode after the activity is paused or
        // gone.
        m_handler.removeCallbacks(m_qrRefresher);
    }

    private void createQRCode() {
        Logger.enter();
        // Without account data the method returns before scheduling, so refreshing stops until the
        // next onResume.
        if (ActiveCardResManager.getInstance().getAccountData() == null) {
            Logger.e("Account QRCode konnte nicht erstellt werden.");
            return;
        }
        final String strPersonID = ActiveCardResManager.getInstance().getAccountData().getPersonID();
        // Scheduled before the task starts, so the next refresh follows five minutes after this
        // one begins, however long the time lookup takes.
        m_handler.postDelayed(m_qrRefresher, QR_REFRESH_INTERVAL);
        TaskExecutor.executeAsyncTask(new AsyncTask<String, Void, Long>() {
            @Override
            protected Long doInBackground(String... _params) {
                // The time is fetched off the main thread; onPostExecute then runs on the main
                // thread, where the ImageView may be changed.
                return TimeManager.getInstance().getUTCTime();
            }

            @Override
            protected void onPostExecute(Long _time) {
                QRCodeValueGenerator generator = new QRCodeValueGenerator();
                // The location ID comes from an integer resource, so it is fixed per app build.
                generator.LocationID = getResources().getInteger(R.integer.locationid);
                generator.PersonID = strPersonID;
                generator.Timestamp = _time;
                m_ivQRCode.setImageBitmap(BarcodeUtils.createQRCode(generator.encodeForAccount(), 400, 400));
            }
        }, "");
    }
}
