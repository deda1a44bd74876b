package com.welvavan.sdk.framework.base.notification;

import android.os.Handler;
import android.os.Looper;

import com.welvavan.sdk.framework.base.log.HLog;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Events by channel and message id. A registered CallbackHandler gets each event of its channel in
 * the public methods annotated with the event's id, called with the event's arguments.
 */
public class EventNotifyCenter {
	private static final String TAG = "EventNotifyCenter";

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface MessageHandler {
		int message();
	}

	private static class Entry {
		final Class<?> channel;
		final CallbackHandler handler;

		Entry(Class<?> channel, CallbackHandler handler) {
			this.channel = channel;
			this.handler = handler;
		}
	}

	/**
	 * Copy on write: each loop sees a snapshot, so a handler may add or remove during a dispatch.
	 * The change shows from the next event.
	 */
	private static final List<Entry> sEntries = new CopyOnWriteArrayList<Entry>();
	private static Handler sMainHandler;

	public static void add(Class<?> channel, CallbackHandler handler) {
		// A handler is kept once per channel, compared by identity, and it may sit on several
		// channels.
		if (handler == null) {
			return;
		}
		for (Entry entry : sEntries) {
			if (entry.handler == handler && entry.channel == channel) {
				return;
			}
		}
		sEntries.add(new Entry(channel, handler));
	}

	/**
	 * Removes the handler from every channel.
	 */
	public static void remove(CallbackHandler handler) {
		for (Entry entry : sEntries) {
			if (entry.handler == handler) {
				sEntries.remove(entry);
			}
		}
	}

	/**
	 * Calls the handlers on the caller's thread.
	 */
	public static void notifyEvent(Class<?> channel, int message, Object... args) {
		for (Entry entry : sEntries) {
			if (entry.channel == channel) {
				dispatch(entry.handler, message, args);
			}
		}
	}

	/**
	 * Calls the handlers on the main looper, after the caller's current work.
	 */
	public static void notifyEventUiThread(final Class<?> channel, final int message, final Object... args) {
		synchronized (EventNotifyCenter.class) {
			// Created once, lazily, under the class lock.
			if (sMainHandler == null || sMainHandler.getLooper() != Looper.getMainLooper()) {
				sMainHandler = new Handler(Looper.getMainLooper());
			}
		}
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The arguments are the caller's own objects, not copies.
				notifyEvent(channel, message, args);
			}
		});
	}

	private static void dispatch(CallbackHandler handler, int message, Object[] args) {
		// A single null passed as the varargs arrives as a null array and is handed on as one null
		// argument. A call with no arguments reaches only methods without parameters.
		Object[] params = args == null ? new Object[] { null } : args;
		// Only public methods, inherited ones included, can receive events.
		for (Method method : handler.getClass().getMethods()) {
			MessageHandler annotation = method.getAnnotation(MessageHandler.class);
			if (annotation == null || annotation.message() != message) {
				continue;
			}
			// Only the count is checked. A type mismatch fails in invoke and is logged below.
			if (method.getParameterTypes().length != params.length) {
				HLog.error(TAG, "message %d: %s takes %d arguments, got %d", message, method.getName(),
						method.getParameterTypes().length, params.length);
				continue;
			}
			try {
				method.setAccessible(true);
				method.invoke(handler, params);
			} catch (InvocationTargetException e) {
				// A handler's own exception goes back to the notifier and skips the handlers after
				// it. A checked exception is wrapped in a RuntimeException.
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				throw new RuntimeException(cause);
			} catch (Exception e) {
				// Reflection failures are logged, and the next method is still tried.
				HLog.error(TAG, "message %d: %s failed %s", message, method.getName(), e);
			}
		}
	}
}
