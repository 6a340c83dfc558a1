package org.bridevo.prefs;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

import org.bridevo.coreservice.CoreServiceRegistry;

/**
 * The preferences every process shares: calls go to the PreferencesService binder, which the
 * registry creates under "PreferencesImpl".
 */
public class PrefsValues {

	static final String SERVICE_NAME = "PreferencesImpl";

	private static final CoreServiceRegistry.BinderFactory factory = new CoreServiceRegistry.BinderFactory() {
		@Override
		public IBinder createBinder(Context context, String name) {
			if (SERVICE_NAME.equals(name)) {
				return new PreferencesService(context.getApplicationContext());
			}
			return null;
		}
	};

	static {
		CoreServiceRegistry.register(factory);
	}

	public static void init(Context context) {
		service(context);
	}

	private static PreferencesBinder service(Context context) {
		return CoreServiceRegistry.getService(context, SERVICE_NAME,
				new CoreServiceRegistry.InterfaceConverter<PreferencesBinder>() {
					@Override
					public PreferencesBinder convert(IBinder binder) {
						return PreferencesBinder.Stub.asInterface(binder);
					}
				});
	}

	public static String getString(Context context, String file, String key, String defValue) {
		try {
			return service(context).getString(file, key, defValue);
		} catch (RemoteException e) {
			return defValue;
		}
	}

	public static int getInt(Context context, String file, String key, int defValue) {
		try {
			return service(context).getInt(file, key, defValue);
		} catch (RemoteException e) {
			return defValue;
		}
	}

	public static long getLong(Context context, String file, String key, long defValue) {
		try {
			return service(context).getLong(file, key, defValue);
		} catch (RemoteException e) {
			return defValue;
		}
	}

	public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
		try {
			return service(context).getBoolean(file, key, defValue);
		} catch (RemoteException e) {
			return defValue;
		}
	}

	public static List<String> getStringList(Context context, String file, String key) {
		try {
			return service(context).getStringSet(file, key);
		} catch (RemoteException e) {
			return null;
		}
	}

	public static void putString(Context context, String file, String key, String value) {
		try {
			service(context).putString(file, key, value);
		} catch (RemoteException e) {
		}
	}

	public static void putInt(Context context, String file, String key, int value) {
		try {
			service(context).putInt(file, key, value);
		} catch (RemoteException e) {
		}
	}

	public static void putLong(Context context, String file, String key, long value) {
		try {
			service(context).putLong(file, key, value);
		} catch (RemoteException e) {
		}
	}

	public static void putBoolean(Context context, String file, String key, boolean value) {
		try {
			service(context).putBoolean(file, key, value);
		} catch (RemoteException e) {
		}
	}

	public static void setString(Context context, String file, String key, String value) {
		putString(context, file, key, value);
	}

	public static void setInt(Context context, String file, String key, int value) {
		putInt(context, file, key, value);
	}

	/**
	 * Records a value that was reported (the "rg" file).
	 */
	public static void reportString(Context context, String file, String key, String value) {
		putString(context, file, key, value);
	}

	public static void reportLong(Context context, String file, String key, long value) {
		putLong(context, file, key, value);
	}

	public static void remove(Context context, String file, String key) {
		try {
			service(context).remove(file, key);
		} catch (RemoteException e) {
		}
	}

	/**
	 * Clears the whole file.
	 */
	public static void remove(Context context, String file) {
		try {
			service(context).clear(file);
		} catch (RemoteException e) {
		}
	}
}
