/*
 * Checks that EventBus delivers an event posted from a background thread on the main looper
 * thread, and that registering the same subscriber twice still yields a single delivery. The
 * subscriber records the thread it was called on.
 */
package com.Renrivo.android.slitte.utils.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventBusTest
	{
	private final List<Thread>	m_alThreads	= new ArrayList<>();

	@Subscribe
	public void onNFCEvent(OnNFCEvent _event)
		{
		m_alThreads.add(Thread.currentThread());
		}

	@Test
	public void eventFromABackgroundThreadReachesTheSubscriberOnceOnTheMainThread() throws Exception
		{
		EventBus bus = EventBus.getInstance();
		bus.register(this);
		// A deliberate second registration of the same instance; the test expects it to add no
		// second delivery.
		bus.register(this);
		try
			{
			Thread poster = new Thread(new Runnable()
				{
				@Override
				public void run()
					{
					EventBus.getInstance().post(new OnNFCEvent(true));
					}
				});
			poster.start();
			// join guarantees the post has happened before the main looper is idled to run the
			// delivery.
			poster.join();
			shadowOf(Looper.getMainLooper()).idle();

			assertEquals(1, m_alThreads.size());
			assertTrue(m_alThreads.get(0) == Looper.getMainLooper().getThread());
			}
		finally
			{
			// Unregistering in finally keeps the process-wide bus from holding this instance after
			// the test, even when an assertion fails.
			bus.unregister(this);
			}
		}
	}
