/*
 * Runs as an AsyncTask. doInBackground fetches APK_URL plus the given file name into the app's
 * external downloads directory and publishes progress on the way. onProgressUpdate forwards each
 * value to the callback on the UI thread. onPostExecute reports 0 and shows a toast on failure, or
 * reports 100 and starts a view intent on the finished file.
 */
package com.Renrivo.android.slitte.network;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update package named by execute(fileName), reports the progress 0..100 and hands
 * the package to the installer.
 */
public class APKDownloader extends AsyncTask<String, Integer, File> {

    private static final String APK_URL = "https://app.service.example/SlitteFBapp/Apk/";

    private final IValueCallback<Integer> m_progressCallback;

    public APKDownloader(IValueCallback<Integer> _progressCallback) {
        m_progressCallback = _progressCallback;
    }

    @Override
    protected File doInBackground(String... _fileName) {
        Logger.enter();
        // Only the first argument is used; FileOutputStream truncates an existing file of the same
        // name.
        File file = new File(SlitteApp.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), _fileName[0]);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(APK_URL + _fileName[0]).openConnection();
            // Any status other than 200 gives null without touching the file.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            int iLength = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long lRead = 0;
                // read returns -1 at the end of the stream, which ends the loop; the streams are
                // closed by the try-with-resources block.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    lRead += n;
                    // getContentLength is -1 when the length is unknown, and then no progress is
                    // published. Progress is capped at 99, so 100 only comes from onPostExecute
                    // once the file is complete. For example, 4096 of 8192 bytes gives 50. lRead
                    // is a long, so lRead * 100 does not overflow on large files.
                    if (iLength > 0) {
                        publishProgress((int) Math.min(99, lRead * 100 / iLength));
                    }
                }
            }
            return file;
        } catch (Exception e) {
            Logger.e(e.getMessage());
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... _progress) {
        m_progressCallback.callback(_progress[0]);
    }

    @Override
    protected void onPostExecute(File _file) {
        // Null means a non-200 status or an exception; the callback is reset to 0 before the error
        // toast.
        if (_file == null) {
            m_progressCallback.callback(0);
            Toast.makeText(SlitteApp.getAppContext(), R.string.ticker_update_error, Toast.LENGTH_SHORT).show();
            return;
        }
        m_progressCallback.callback(100);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(_file), Globals.APK_INTENT1 + Globals.APK_INTENT2);
        // The activity is started from the application context rather than an Activity, which
        // Android only allows with FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SlitteApp.getAppContext().startActivity(intent);
    }
}
