/*
 * Turns the system's screen-on, screen-off and user-present broadcasts into calls on a
 * ScreenStateListener, with one monitor per DeviceKey. getInstance creates or returns the monitor
 * for a key. start then stores the listener and registers a receiver for the three actions, once
 * per monitor.
 */
package com.velraria.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.velraria.sdk.common.model.DeviceKey;

import java.util.concurrent.ConcurrentHashMap;

public class ScreenStateMonitor
{
	private ScreenStateListener listener;
	private IntentFilter filter;
	private ScreenReceiver receiver;
	private DeviceKey key;

	/**
	 * Keyed by DeviceKey, so its equals and hashCode decide whether two callers share a monitor.
	 */
	private static ConcurrentHashMap<DeviceKey, ScreenStateMonitor> instances = new ConcurrentHashMap<>();

	private ScreenStateMonitor(DeviceKey deviceKey)
	{
		this.filter = new IntentFilter();
		this.key = deviceKey;
		this.filter.addAction(Intent.ACTION_SCREEN_ON);
		this.filter.addAction(Intent.ACTION_SCREEN_OFF);
		this.filter.addAction(Intent.ACTION_USER_PRESENT);
	}

	public static ScreenStateMonitor getInstance(DeviceKey deviceKey)
	{
		// The lock makes the check and the insert one step, so two threads asking for the same new
		// key get the same monitor.
		synchronized (instances)
		{
			if (!instances.containsKey(deviceKey))
				instances.put(deviceKey, new ScreenStateMonitor(deviceKey));
		}
		return instances.get(deviceKey);
	}

	public void start(Context context, ScreenStateListener listener)
	{
		// The listener is replaced on every call, even when the receiver is already registered, so
		// later calls redirect events without registering again.
		this.listener = listener;
		if (context != null)
		{
			try
			{
				if (this.receiver == null)
				{
					this.receiver = new ScreenReceiver();
					context.registerReceiver(this.receiver, this.filter);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	// 锁屏广播监听
	private class ScreenReceiver extends BroadcastReceiver
	{
		private String lastAction = null;

		@Override
		public void onReceive(Context context, Intent intent)
		{
			this.lastAction = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(this.lastAction))
				ScreenStateMonitor.this.listener.onScreenOn();
			else if (Intent.ACTION_SCREEN_OFF.equals(this.lastAction))
				ScreenStateMonitor.this.listener.onScreenOff();
			else if (Intent.ACTION_USER_PRESENT.equals(this.lastAction))
				ScreenStateMonitor.this.listener.onUserPresent();
		}
	}

	public interface ScreenStateListener
	{
		void onScreenOn();

		void onScreenOff();

		void onUserPresent();
	}
}
