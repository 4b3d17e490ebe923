/*
 * Provides two process-wide Otto buses, main and notification, that accept posts from any thread
 * but deliver on the main thread. A post made on the main looper is dispatched at once; any other
 * is queued onto a main-thread Handler created on first need. Registrations are tracked by object
 * identity, so a second register or an unregister of an unknown object never reaches Otto.
 */
package com.Renrivo.android.slitte.utils.events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Otto bus taking posts from any thread; subscribers (mostly views) get them on the main thread.
 * A second register of the same object and an unregister of an unknown object are ignored.
 */
public class EventBus extends Bus
	{
	private static final EventBus	INSTANCE				= new EventBus("main");
	private static final EventBus	NOTIFICATION_INSTANCE	= new EventBus("notification");

	/**
	 * An identity set, so objects that override equals are still told apart; it is also the lock
	 * for register and unregister.
	 */
	private final Set<Object>		m_setRegistered			= Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
	private Handler					m_mainHandler;

	private EventBus(String _name)
		{
		super(ThreadEnforcer.ANY, _name);
		}

	public static EventBus getInstance()
		{
		return INSTANCE;
		}

	public static EventBus getNotificationInstance()
		{
		return NOTIFICATION_INSTANCE;
		}

	@Override
	public void register(Object _object)
		{
		synchronized (m_setRegistered)
			{
			if (m_setRegistered.add(_object))
				super.register(_object);
			}
		}

	@Override
	public void unregister(Object _object)
		{
		synchronized (m_setRegistered)
			{
			if (m_setRegistered.remove(_object))
				super.unregister(_object);
			}
		}

	@Override
	public void post(final Object _event)
		{
		if (Looper.myLooper() == Looper.getMainLooper())
			{
			super.post(_event);
			return;
			}
		synchronized (this)
			{
			if (m_mainHandler == null)
				m_mainHandler = new Handler(Looper.getMainLooper());
			}
		m_mainHandler.post(new Runnable()
			{
			@Override
			public void run()
				{
				EventBus.super.post(_event);
				}
			});
		}
	}
