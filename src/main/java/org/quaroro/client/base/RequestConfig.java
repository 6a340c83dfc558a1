/*
 * Carries the device, app and connection values a request reports, grouped into three parts that
 * ReportRequest reads field by field when writing its packets. Any part may be null, and the
 * writers then put 0 in its place. AppInfo and SystemInfo fields cannot change after construction,
 * while ConnInfo fields and the three outer references can be reassigned.
 */
package org.quaroro.client.base;

import android.content.Context;

import java.util.List;

import org.c.a.device.CarrierInfo;

public class RequestConfig{
	
	/**
	 * Public and mutable, so a part can be replaced or cleared even after DeviceRequest.getConfig
	 * has cached this config.
	 */
	public SystemInfo system;

	public AppInfo app;

	public ConnInfo conn;
	
	public RequestConfig(SystemInfo system,AppInfo app,ConnInfo conn) {
		this.system = system;
		this.app = app;
		this.conn = conn;
	}
	
	/**
	 * Leaves all three parts null, so writeRequest passes 0 for the system, app and connection
	 * tables.
	 */
	public RequestConfig(){
		
	}
	
	public static class AppInfo {

		public AppInfo(final String appId, final String appName,
				final String packageName, final String osVersion,
				final int sdkLevel, final String model, final String manufacturer,
				final String imei, final long firstInstall, final long lastUpdate,
				final short versionCode, final List<String> tags, final String country,
				final String language, final String timezone) {
			
			this.appId = appId;
			this.appName = appName;
			this.packageName = packageName;
			this.osVersion = osVersion;
			this.sdkLevel = sdkLevel;
			this.model = model;
			this.manufacturer = manufacturer;
			this.imei = imei;
			this.firstInstall = firstInstall;
			this.lastUpdate = lastUpdate;
			this.versionCode = versionCode;
			// Only the list reference is stored, so later changes to the caller's list appear when
			// the tags are written.
			this.tags = tags;
			this.country = country;
			this.language = language;
			this.timezone = timezone;
		}

		public final String appId;

		public final String appName;

		public final String packageName;

		public final String osVersion;

		public final int sdkLevel;

		public final String model;

		public final String manufacturer;

		public final String imei;

		public final long firstInstall;

		public final long lastUpdate;

		public final short versionCode;

		public final List<String> tags;

		public final String country;

		public final String language;

		public final String timezone;
	}

	public static class SystemInfo {
		
		
		public SystemInfo(Context context,String model, String brand,
				boolean rooted, byte osType, byte osFlavor,
				String cpu, String abi, String hardware,
				long totalMem, short density, int width, int height,
				int dpi, String carrier, boolean charging, boolean wifi,
				long freeSpace, String bootId, String serial) {
			
			super();
			this.model = model;
			this.brand = brand;
			this.rooted = rooted;
			this.osType = osType;
			this.osFlavor = osFlavor;
			this.cpu = cpu;
			this.abi = abi;
			this.hardware = hardware;
			this.totalMem = totalMem;
			this.density = density;
			this.width = width;
			this.height = height;
			this.dpi = dpi;
			this.carrier = carrier;
			this.charging = charging;
			this.wifi = wifi;
			this.freeSpace = freeSpace;
			this.bootId = bootId;
			this.serial = serial;
			// installId is filled from the context's SIM operator code rather than from a
			// constructor argument, so a usable context is required here.
			this.installId = CarrierInfo.getSimOperatorCode(context);
		}

		public final String model;
		
		public final String brand;
		
		public final boolean rooted;

		public final byte osType;
		
		public final byte osFlavor;
		
		public final String cpu;
		
		public final String abi;
		
		public final String hardware;
		
		public final long totalMem;
		
		public final short density;

		public final int width;

		public final int height;

		public final int dpi;

		public final String carrier;

		public final boolean charging;

		public final boolean wifi;

		public final long freeSpace;

		public final String bootId;

		public final String serial;
		
		final String installId;

	}

	/**
	 * Holds the reported host, SSL and proxy flags and port; unlike the other parts its fields
	 * stay writable after construction.
	 */
	public static class ConnInfo {

		public  ConnInfo(String host, boolean useSsl,
				boolean useProxy, int port) {

			this.host = host;
			this.useSsl = useSsl;
			this.useProxy = useProxy;
			this.port = port;
		}

		public String host;
		public boolean useSsl;
		public boolean useProxy;
		public int port;
	}

}
