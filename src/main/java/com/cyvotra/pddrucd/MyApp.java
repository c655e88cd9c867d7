/*
 * Sets up the process: it installs multidex, stops the finalizer watchdog daemon through
 * reflection, and installs an uncaught-exception handler that drops the watchdog's timeout and
 * passes other exceptions to the previous default handler. It also creates the shared AppState
 * that activities read through the static state field.
 */
package com.cyvotra.pddrucd;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeoutException;

public class MyApp extends androidx.multidex.MultiDexApplication
{
	/**
	 * Stays null until onCreate assigns it.
	 */
	static public AppState state = null;

	public Thread.UncaughtExceptionHandler defaultHandler = null;
	public Thread.UncaughtExceptionHandler uncaughtHandler = new Thread.UncaughtExceptionHandler()
	{
		@Override
		public void uncaughtException(Thread thread, Throwable ex)
		{
			// Swallow the finalizer watchdog timeout, pass everything else on
			if (!thread.getName().equals("FinalizerWatchdogDaemon") || !(ex instanceof TimeoutException))
			{
				// When no earlier default handler existed, the exception is dropped.
				if (MyApp.this.defaultHandler != null)
				{
					MyApp.this.defaultHandler.uncaughtException(thread, ex);
				}
			}
		}
	};

	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		androidx.multidex.MultiDex.install(this);

		// Stop the finalizer watchdog daemon
		try
		{
			// Any failure here, including a missing class or member, is printed and startup
			// carries on.
			Class<?> clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
			Method stop = clazz.getSuperclass().getDeclaredMethod("stop");
			stop.setAccessible(true);
			Field instance = clazz.getDeclaredField("INSTANCE");
			instance.setAccessible(true);
			Object watchdog = instance.get(null);
			stop.invoke(watchdog);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		// The previous handler is captured before the replacement so uncaughtHandler can forward
		// to it.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		if (uncaughtHandler != null)
		{
			Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// state is assigned before init, load and start are called on it.
		state = AppState.create(this);
		state.init();
		state.load();
		state.start();
	}
}
