/*
 * Adds device and connection state to the compressed request: intercept records the local
 * interface name and a network-type flag from the live connection's socket before delegating, and
 * getConfig builds the RequestConfig once from the context and this request. loadConfig reads a
 * key version and key bytes from a compressed config asset, falling back to a built-in key.
 * Subclasses supply the device details through the abstract getters.
 */
package org.quaroro.client.base;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Base64;

import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;

import app.schema.ConfigTable;
import org.common.android.net.NetworkTypeUtils;
import org.bridevo.datacache.CompressedDataLoader;
import org.quaroro.client.Pins;
import org.quaroro.client.util.DeviceInfoBuilder;
import org.quaroro.client.util.DeviceUtils;

/**
 * <strong>Packet Struct:</strong>
 * 	1. 1-byte request type.
 * 	2. 4-byte compressed body length.
 * 	3. 4-byte compressed body crc32 code.
 * 	4. optional package identity and extras.
 * 	5. compressed body
 */
public abstract class DeviceRequest extends CompressedRequest {
	
	@Nullable
	static EncodedKey loadConfig(Context context) {
		// When the asset cannot be read, the built-in key with version 1 is returned instead, so
		// this method does not return null.
		ByteBuffer buffer = CompressedDataLoader.readCompressed(context,"z_p_f.p2");
		if (buffer != null){
			ConfigTable table =  ConfigTable.getRootAsConfig(buffer);
			String source = table.getName();
			// The table count is truncated to a byte to become the key version, and the name is
			// Base64 decoded without line wrapping into the key bytes.
			return new EncodedKey((byte) table.getCount(),Base64.decode(source, Base64.NO_WRAP));
		}
		return new EncodedKey((byte) 1,Pins.PublicKeyHolder.publicKey);
	}	
	
	private int ipFlag = 0;

	private Context context4;

	private String localIp;

	private RequestConfig config;
	

	@Deprecated
	public DeviceRequest(Context context){
		super(context,"");
		this.context4 = context;
	}
	
	public DeviceRequest(Context context,String appId){
		super(context,appId);
		this.context4 = context;
	}
	
	protected RequestConfig getConfig() {
		// Built on first use and cached, so later device changes are not seen by the same request
		// instance.
		if (this.config == null){
			this.config = DeviceInfoBuilder.buildInfo(this.context4, this);
		}
		return this.config;
	}
	
	public abstract byte[] getSecretKey();
	
	public abstract String getNetworkType(Context context);
	
	public abstract String getDeviceId();
	
	public abstract String getSimInfo(Context context);
	
	public abstract String getOperator(Context context);
	
	public abstract String getBrand();
	
	/**
	 * @return
	 * 		get the post request key
	 */
	public abstract String getKey();

	public abstract String getTag();

	protected abstract boolean getDisplayFlag();
	
	@Override
	public final Response intercept(Interceptor.Chain chain) throws IOException {
		// Any step can be missing or throw; in every such case ip stays null and flag stays 0
		// instead of failing the call.
		String ip = null;
		byte flag = 0;
		try{
			Connection connection = chain.connection();
			if (connection != null){
				Socket socket = connection.socket();
				if (socket != null){
					InetAddress address = socket.getLocalAddress();
					if (address != null){
						ip = DeviceUtils.getInterfaceName(address);
						try {
							flag = NetworkTypeUtils.getNetworkType(context4, address);
						} catch (Exception ex) {}
					}
				}
			}
		}catch(Exception ex){}
		// Overwritten on each intercept, so a retried call reflects the latest connection;
		// chain.connection is null for an application interceptor, which leaves these at null and
		// 0.
		localIp = ip;
		ipFlag = flag;
		return super.intercept(chain);
	}
	
	
	


	@Override
	public final long contentLength() {
		return -1;
	}
	
	
	public abstract List<String> getHosts(Context context);

	/**
	 * @return
	 * 		get the device network localIp
	 */
	public final String getLocalIp() {
		return localIp;
	}

	/**
	 * @return
	 *  get the ip flag.
	 */
	public final int getIpFlag() {
		return ipFlag;
	}

	@Override
	public final Context getContext() {
		return context4;
	}

}
