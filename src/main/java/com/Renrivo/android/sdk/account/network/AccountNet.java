/*
 * Posts JSON requests to an account-data web service and hands the parsed result to an
 * AccountDataInterface listener. Each public method starts an AsyncTask whose background work
 * calls sendRequest with a function name appended to the base URL. It then wraps the returned
 * JSONObject in a response model and checks its status code. A network error, a parse error or a
 * non-success status leaves the result null, and the listener is still called once with that null.
 * The listener from the constructor is the only shared state, and it is called on the worker
 * thread.
 */
package com.Renrivo.android.sdk.account.network;

import android.os.AsyncTask;

import com.Renrivo.android.sdk.account.interfaces.AccountDataInterface;
import com.Renrivo.android.sdk.account.models.AccountData;
import com.Renrivo.android.sdk.account.models.request.AccountDataBookingsRequest;
import com.Renrivo.android.sdk.account.models.request.AccountDataRequest;
import com.Renrivo.android.sdk.account.models.response.AccountDataBookingsResponse;
import com.Renrivo.android.sdk.account.models.response.AccountDataResponse;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class AccountNet {

    /**
     * The function name is appended directly, so both base URLs must end with a slash; "Get"
     * becomes BASE_URL + "Get".
     */
    private static final String			BASE_URL		= "https://service.example/api/AccountData/";
    private static final String			BASE_URL_DEBUG	= "https://service.example/qa/api/AccountData/";

    /**
     * Receives every result; when null, results are dropped after the request completes.
     */
    private AccountDataInterface		m_interface;

    public AccountNet(AccountDataInterface _interface) {
        m_interface = _interface;
    }

    /**
     * Returns at once; onAccountData later receives the AccountData, or null if the request, the
     * parsing or the status check failed.
     */
    public void getAccountData(final AccountDataRequest _request, final boolean _debug) {
        new AsyncTask<String, String, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                AccountData retval = null;
                try {
                    JSONObject response = sendRequest(_request.toJson(), "Get", _debug);
                    if (response != null) {
                        AccountDataResponse accountDataResponse = new AccountDataResponse(response);
                        // A missing status code counts as failure, so data is passed on only for
                        // an explicit success status.
                        if (accountDataResponse.getStatusCode() != null && accountDataResponse.getStatusCode().isSuccess()) {
                            retval = accountDataResponse.getData();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after success and after any exception, so the listener hears back
                // exactly once per call.
                if (m_interface != null) {
                    m_interface.onAccountData(retval);
                }
                return null;
            }
        }.execute("");
    }

    /**
     * Same flow as getAccountData against the "Bookings" function, but hands over the whole
     * response model rather than an extracted data object.
     */
    public void getAccountBookings(final AccountDataBookingsRequest _request, final boolean _debug) {
        new AsyncTask<String, String, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                AccountDataBookingsResponse retval = null;
                try {
                    JSONObject response = sendRequest(_request.toJson(), "Bookings", _debug);
                    if (response != null) {
                        AccountDataBookingsResponse accountDataBookingsResponse = new AccountDataBookingsResponse(response);
                        if (accountDataBookingsResponse.getStatusCode() != null && accountDataBookingsResponse.getStatusCode().isSuccess()) {
                            retval = accountDataBookingsResponse;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (m_interface != null) {
                    m_interface.onAccountBookings(retval);
                }
                return null;
            }
        }.execute("");
    }

    /**
     * Returns the parsed body, or null when the post fails, the body is empty or it is not a JSON
     * object; every Throwable is caught and printed, never rethrown.
     */
    private JSONObject sendRequest(final JSONObject _request, final String _function, final boolean _debug) {
        JSONObject retval = null;
        String strBaseUrl = BASE_URL;
        if (_debug) {
            strBaseUrl = BASE_URL_DEBUG;
        }
        HttpPost httpPost = new HttpPost(strBaseUrl + _function);
        try {
            StringEntity stringEntity = new StringEntity(_request.toString(), "UTF-8");
            httpPost.setEntity(stringEntity);
            httpPost.setHeader("Accept-Encoding", "gzip,deflate");
            httpPost.setHeader("Content-Type", "application/json");
            httpPost.setHeader("Connection", "Keep-Alive");
            HttpClient httpClient = new DefaultHttpClient();
            HttpParams httpParameters = httpClient.getParams();
            // Connect and read timeouts are both 120000 ms, two minutes each, so a stalled server
            // can hold the worker thread that long per phase.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
            HttpConnectionParams.setSoTimeout(httpParameters, 120000);
            try {
                HttpResponse httpResponse = httpClient.execute(httpPost);
                InputStream inputStream = httpResponse.getEntity().getContent();
                Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
                // Only a gzip Content-Encoding is unwrapped; any other encoding is read as plain
                // text.
                if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                    inputStream = new GZIPInputStream(inputStream);
                }
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder sbObject = new StringBuilder();
                String strLine = null;
                // readLine drops line terminators, so the lines are joined with nothing between
                // them before parsing.
                while ((strLine = bufferedReader.readLine()) != null) {
                    sbObject.append(strLine);
                }
                inputStream.close();
                // An empty body skips parsing and yields null, the same as a failed request.
                if (sbObject != null && sbObject.length() > 0) {
                    try {
                        retval = new JSONObject(sbObject.toString());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return retval;
    }

}
