/*
 * Builds the report body with the packet builder fbb: buildRequest loads the advertising ID, calls
 * the subclass's addHeaders, which can use writeRequest and writeDeviceInfo to add packets, and
 * then copies the finished bytes out. writeRequest assembles system, app, connection and key
 * tables from the cached RequestConfig, where a missing part becomes offset 0. The key table holds
 * device info encrypted with a fresh AES key, and that key encrypted with the RSA key from an
 * EncodedKey.
 */
package org.quaroro.client.base;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import okhttp3.Request;

import java.nio.ByteBuffer;
import java.util.List;

import org.c.a.device.AdvertisingIdConnection;
import org.c.a.device.Crypto;
import org.quaroro.client.FlagSet;
import org.quaroro.client.error.RequestException;
import org.quaroro.client.proto.flat.packet.AppInfoPacket;
import org.quaroro.client.proto.flat.packet.ConnInfoPacket;
import org.quaroro.client.proto.flat.packet.DisplayInfoPacket;
import org.quaroro.client.proto.flat.packet.KeyInfoPacket;
import org.quaroro.client.proto.flat.packet.RequestPacket;
import org.quaroro.client.proto.flat.packet.SystemInfoPacket;
import org.quaroro.client.util.DeviceUtils;

public abstract  class ReportRequest extends DeviceRequest  {
	
	
	/**
	 * The four child tables are written first and their offsets passed to RequestPacket.build; a
	 * null key makes writeKeyBlock fall back to loadConfig.
	 */
	protected final int writeRequest(com.google.a.a_2 fbb,@Nullable EncodedKey data){
		RequestConfig config = getConfig();
		return RequestPacket.build(fbb, writeSystemInfo(fbb,config),
									writeAppInfo(fbb, config),
									writeConnInfo(fbb,config),
									writeKeyBlock(fbb,data));
	}
	
	protected final int writeRequest(com.google.a.a_2 fbb){
		return writeRequest(fbb,null);
	}
	
	/**
	 * Returns 0 when there is no config or no system part, and RequestPacket.build receives that 0
	 * in place of a table offset.
	 */
	private int writeSystemInfo(com.google.a.a_2 fbb,RequestConfig config){
		if (config == null){
			return 0;
		}
		RequestConfig.SystemInfo system = config.system;
		if (system == null){
			return 0;
		}
		
		// Each string is written through writeOptionalString before the table is built, and the
		// timestamp is taken at the moment of building.
		return SystemInfoPacket.build(fbb,DeviceUtils.writeOptionalString(fbb, system.model),
										DeviceUtils.writeOptionalString(fbb, system.brand),
										system.rooted, system.osType, system.osFlavor,
										0,
										DeviceUtils.writeOptionalString(fbb, system.abi),
										DeviceUtils.writeOptionalString(fbb, system.hardware),
										System.currentTimeMillis(),
										system.density,
										system.width,
										system.height,
										system.dpi,
										DeviceUtils.writeOptionalString(fbb, system.carrier),
										system.charging,
										system.wifi,
										-1L,
										-1L, -1,
										system.freeSpace,
										DeviceUtils.writeOptionalString(fbb, system.bootId),
										DeviceUtils.writeOptionalString(fbb, system.serial));
	}
	
	
	private int writeAppInfo(com.google.a.a_2 fbb, RequestConfig config){
		if (config == null){
			return 0;
		}
		RequestConfig.AppInfo app = config.app;
		if (app == null) {
			return 0;
		}
		// Each tag string is written first and its offset kept, e.g. two tags give an array of two
		// offsets that createTagsVector turns into one vector; a null list gives offset 0.
		int[] tags = null;
		List<String> list = app.tags;
		if (list != null){
			tags = new int[list.size()];
			for (int i = 0;i < list.size(); i ++){
				tags[i] = DeviceUtils.writeOptionalString(fbb,list.get(i));
			}
		}
		// the tags vector is written before the strings of the table
		int tagsVector = tags == null ? 0 : AppInfoPacket.createTagsVector(fbb, tags);
		// The third string written is this request's getAppId, not the packageName held in
		// AppInfo.
		return AppInfoPacket.build(fbb,
									DeviceUtils.writeOptionalString(fbb, app.appId),
									DeviceUtils.writeOptionalString(fbb, app.appName),
									DeviceUtils.writeOptionalString(fbb, getAppId()),
									DeviceUtils.writeOptionalString(fbb, app.osVersion),
									app.sdkLevel,
									DeviceUtils.writeOptionalString(fbb, app.model),
									DeviceUtils.writeOptionalString(fbb, app.manufacturer),
									DeviceUtils.writeOptionalString(fbb, app.imei),
									app.firstInstall,
									app.lastUpdate,
									app.versionCode,
									tagsVector,
									DeviceUtils.writeOptionalString(fbb, app.country),
									DeviceUtils.writeOptionalString(fbb, app.language),
									DeviceUtils.writeOptionalString(fbb, app.timezone)
									);
	}
	

	
	private int writeKeyBlock(com.google.a.a_2 fbb,EncodedKey data) {
		if (data == null){
			Context context = getContext();
			data = loadConfig(context);
			if (data == null){
				return 0;
			}
		}
		// A new AES key is generated on every call, the encoded device info is encrypted with it,
		// and that AES key is then RSA encrypted with the EncodedKey data; a null AES result
		// returns 0, so the request is built without a key table.
		byte[] key = Crypto.AesCrypto.generateKey();
		Crypto.AesCrypto.AesResult result = Crypto.AesCrypto.encrypt(key, DeviceUtils.encodeInfo(this));
		if (result == null){
			return 0;
		}
		
		// All three values are Base64 encoded without wrapping or padding before being written as
		// strings.
		String encKey = Base64.encodeToString(Crypto.RsaEncryptor.encrypt(data.data,key), Base64.NO_WRAP | Base64.NO_PADDING);
		String encIv = Base64.encodeToString(result.iv, Base64.NO_WRAP | Base64.NO_PADDING);
		String encCipher = Base64.encodeToString(result.cipherText, Base64.NO_WRAP | Base64.NO_PADDING);
		// The key info type is fixed at 1, and the key version byte from EncodedKey is passed on
		// and cast to short.
		return writeKeyInfo(fbb, 1, encKey, encIv, data.version, encCipher);
		
	}
	
	private int writeKeyInfo(com.google.a.a_2 fbb, int type,String encryptKey, String encryptIv, int keyVersion, String cipher){
		return KeyInfoPacket.build(fbb, (short)type,
							DeviceUtils.writeOptionalString(fbb, encryptKey),
							DeviceUtils.writeOptionalString(fbb, encryptIv),
							(short)keyVersion,
							DeviceUtils.writeOptionalString(fbb, cipher));
	}
	
	private int writeConnInfo(com.google.a.a_2 fbb,RequestConfig config){
		if (config == null){
			return 0;
		}
		RequestConfig.ConnInfo conn = config.conn;
		if (conn == null) {
			return 0;
		}
		return ConnInfoPacket.build(fbb,
									DeviceUtils.writeOptionalString(fbb, conn.host),
									conn.useSsl,
									conn.useProxy,
									0, conn.port);
	}
	
	
	/**
	 *  Writes the screen size and, depending on the environment flags,
	 *  the device manufacturer and model.
	 */
	protected final int writeDeviceInfo(com.google.a.a_2 fbb) {
		// The display values are stored as shorts in the order height, width, dpi, each truncated
		// by the cast.
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		short[] sizes = new short[3];
		sizes[0] = (short) metrics.heightPixels;
		sizes[1] = (short) metrics.widthPixels;
		sizes[2] = (short) metrics.densityDpi;
		FlagSet env = getEnvironment();
		// Flag 32 decides whether getDisplayFlag is written or false; flags 32768 and 65536 each
		// decide whether manufacturer or model is written, otherwise that offset is 0.
		boolean skipHardware = env.hasFlag(32);
		int manufacturer = env.hasFlag(32768)?
				DeviceUtils.writeOptionalString(fbb, Build.MANUFACTURER): 0;
		int model = env.hasFlag(65536)? 
				DeviceUtils.writeOptionalString(fbb, Build.MODEL) : 0;
		boolean compressed = skipHardware? getDisplayFlag() : false;		
		return DisplayInfoPacket.build(fbb, 
				DisplayInfoPacket.createSizesVector(fbb, sizes), 
				manufacturer, 
				model, 
				-1, -1, 
				compressed, 
				0,
				0);
	}
	
	
	
	public String tag;

	protected String key;
	
	public ReportRequest(Context context,String appId){
		super(context,appId);
	}

	@Override
	public final String getKey() {
		return key;
	}

	/**
	 * @param key
	 * 		the request key
	 */
	public final void setKey(String key) {
		this.key = key;
	}
	
	private boolean writeHeaders(com.google.a.a_2 fbb){
		new AdvertisingIdConnection(getContext()).loadAdvertisingId();
		return addHeaders(fbb);
	}
	
	/**
	 * Called from BaseRequest.init, so addDeviceHeaders runs on every init after the optional
	 * shared headers.
	 */
	@Override
	public void writeHeaders(Request.Builder builder){
		super.writeHeaders(builder);
		addDeviceHeaders(builder);
	}
	
	
	@Override
	protected byte[] buildRequest() throws RequestException {
		com.google.a.a_2 fbb = new com.google.a.a_2(0);
		boolean result = false;
		// Any exception from loading the advertising ID or from addHeaders counts as a false
		// result and ends in a RequestException.
		try{
			result = writeHeaders(fbb);
		}catch(Exception ex){}
		if (!result){
			throw new RequestException("onBuildRequest return FALSE");
		}
		// The body is copied from the buffer's backing array starting at its current position,
		// taking as many bytes as fbb.a() returns.
		ByteBuffer b = fbb.f();
		byte[] array = b.array();
		int index = b.position();
		byte[] body = new byte[fbb.a()];
		System.arraycopy(array, index, body, 0, body.length);
		return body;
	}
	
	
	@Override
	public byte getType() {
		// Type 4 becomes the first byte of the frame written by CompressedRequest.writeTo.
		return 4;
	}

	@Override
	public final String getTag() {
		return tag;
	}
	

	/**
	 * 
	 * @param fbb the packet builder
	 * @return
	 *  return false to abort building the request
	 */
	protected abstract boolean addHeaders(com.google.a.a_2 fbb);
	
	@Deprecated
	public void addDeviceHeaders(Request.Builder builder) {
	}
}
