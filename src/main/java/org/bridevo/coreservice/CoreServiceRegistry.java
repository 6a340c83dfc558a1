package org.bridevo.coreservice;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Named binder services of the process: factories register, callers get a service by name.
 * Each name's binder is created once for the application, by the first factory that answers it.
 */
public class CoreServiceRegistry {

	public interface BinderFactory {
		IBinder createBinder(Context context, String name);
	}

	public interface BinderConverter {
		IInterface convert(IBinder binder);
	}

	public interface InterfaceConverter<T> {
		T convert(IBinder binder);
	}

	private static final List<BinderFactory> factories = new CopyOnWriteArrayList<BinderFactory>();
	private static final Map<String, IBinder> binders = new HashMap<String, IBinder>();
	private static Context application;

	public static void register(BinderFactory factory) {
		if (factory != null && !factories.contains(factory)) {
			factories.add(factory);
		}
	}

	public static void setBinderFactory(BinderFactory factory) {
		register(factory);
	}

	public static IInterface getService(Context context, String name, BinderConverter converter) {
		IBinder binder = getBinder(context, name);
		return binder == null ? null : converter.convert(binder);
	}

	public static <T> T getService(Context context, String name, InterfaceConverter<T> converter) {
		IBinder binder = getBinder(context, name);
		return binder == null ? null : converter.convert(binder);
	}

	static synchronized IBinder getBinder(Context context, String name) {
		Context app = context == null ? null : context.getApplicationContext();
		if (app != null && app != application) {
			// Binders belong to the application that made them.
			binders.clear();
			application = app;
		}
		IBinder binder = binders.get(name);
		if (binder == null) {
			for (BinderFactory factory : factories) {
				binder = factory.createBinder(context, name);
				if (binder != null) {
					binders.put(name, binder);
					break;
				}
			}
		}
		return binder;
	}
}
