/*
 * Asks AccountNet for account data by web token against the local BackendServer. A known token
 * must yield the person and balance, and an unknown one must yield nothing. accountData hands the
 * asynchronous callback result to the test thread through a one-slot blocking queue, and the
 * server runs from setUp to tearDown of each test.
 */
package com.Renrivo.android.sdk.account.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.Renrivo.android.sdk.account.interfaces.AccountDataInterface;
import com.Renrivo.android.sdk.account.models.AccountData;
import com.Renrivo.android.sdk.account.models.request.AccountDataRequest;
import com.Renrivo.android.sdk.account.models.response.AccountDataBookingsResponse;
import com.Renrivo.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AccountNetTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    private Object accountData(String _webToken) throws Exception {
        // Only onAccountData writes to the queue. A null result is stored as the string none,
        // because ArrayBlockingQueue rejects null.
        final ArrayBlockingQueue<Object> answer = new ArrayBlockingQueue<>(1);
        new AccountNet(new AccountDataInterface() {
            @Override
            public void onAccountData(AccountData _data) {
                answer.add(_data == null ? "none" : _data);
            }

            @Override
            public void onAccountBookings(AccountDataBookingsResponse _bookings) {
            }
        }).getAccountData(new AccountDataRequest(_webToken, null), false);
        // Waits up to 20 s; poll returns null on timeout, so a missing callback fails the
        // assertions instead of hanging the test.
        return answer.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void balanceOfThePersonBehindTheWebToken() throws Exception {
        Object data = accountData("WT-ANNA-0001");

        assertTrue(data instanceof AccountData);
        assertEquals("P-1001", ((AccountData) data).getPersonID());
        assertEquals(2500, ((AccountData) data).getAvailableAmount());
    }

    @Test
    public void nothingForAnUnknownToken() throws Exception {
        assertEquals("none", accountData("WT-UNKNOWN"));
    }
}
