/*
 * Static helpers for device data. They read a secure setting, load a versioned key from an
 * app-private file, find the interface that owns an address, and serialize carrier codes into a
 * CarrierRecord through a builder. getAndroidId, readCachedFile and getInterfaceName catch their
 * own failures and return null.
 */
package org.quaroro.client.util;

import android.content.Context;
import android.provider.Settings;
import android.support.annotation.CheckResult;
import android.support.annotation.Nullable;

import com.google.a.a_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Enumeration;

import org.apache.io.IOUtils;
import org.c.a.device.CarrierInfo;
import org.quaroro.client.base.DeviceRequest;
import org.quaroro.client.base.EncodedKey;
import org.quaroro.client.flat.schema.device.CarrierRecord;

public class DeviceUtils {

    public static String getAndroidId(Context context){
        String android_id = null;
        try {
            // The setting key is built from a byte array in the platform default charset; any
            // exception yields null.
            android_id = Settings.Secure.getString(
                    context.getContentResolver(),
                    new String(new byte[]{97, 110, 100, 114, 111, 105, 100, 95, 105, 100}, Charset.defaultCharset())
            );
        } catch (Exception e) {

        }
        return android_id;
    }

    @CheckResult
    @Nullable
    public static EncodedKey readCachedFile(Context context,String fileName,byte version){
        InputStream in = null;
        ByteArrayOutputStream buffer = null;

        try{
            in = context.openFileInput(fileName);
            buffer = new ByteArrayOutputStream();
            int read;
            byte[] data;
            if(in != null){
                // The first byte is the cached version, and the file is used only when that
                // version is newer than the caller's. For example, cached 3 against version 2
                // returns the rest of the file, but against 3 returns null. An empty file reads
                // -1, which as a byte fails for any version from -1 up.
                byte cachedVersion = (byte) in.read();
                if(version >= cachedVersion){
                    return null;
                }else {
                    data = new byte[1024];
                    // Copies the remaining bytes in 1 KB chunks until the end of the stream.
                    while ((read = in.read(data))>= 0){
                        buffer.write(data,0,read);
                    }
                    data = buffer.toByteArray();
                    return new EncodedKey(cachedVersion,data);
                }
            }else{
                return null;
            }
        }catch (IOException e){
            return null;
        }finally {
            // Runs on every return path, so the stream is closed even when the version check
            // rejects the file.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(buffer);
        }
    }

    /**
     * Walks every address of every interface and returns the display name of the first one equal
     * to ip; no match or any error gives null.
     */
    public static String getInterfaceName(InetAddress ip) {
        String name = null;
        try {
            final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                final NetworkInterface networkInterface = interfaces.nextElement();
                final Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    final InetAddress inetAddress = inetAddresses.nextElement();
                    if (ip.equals(inetAddress)) {
                        return networkInterface.getDisplayName();
                    }
                }
            }
        } catch (Exception e) {
        }
        return name;
    }



    public static byte[] encodeInfo(final DeviceRequest request) {
        final Context ctx = request.getContext();
        final a_2 builder = new a_2(0);

        final String networkOperator = CarrierInfo.getNetworkOperator(ctx);
        final String simOperator = CarrierInfo.getSimOperatorCode(ctx);


        // Either operator code may be null, and writeOptionalString passes 0 in its place so the
        // record is still created.
        int r = CarrierRecord.create(builder,0,0,writeOptionalString(builder,networkOperator),writeOptionalString(builder,simOperator));

        builder.h(r);

        final ByteBuffer buffer = builder.f();
        final int cc = builder.a();

        // Copies cc bytes, starting at the buffer's position in its backing array, into a new
        // array of exactly that size.
        final byte[] dst = new byte[cc];
        System.arraycopy(buffer.array(), buffer.position() , dst, 0, cc);
        return dst;
    }



    /**
     * Returns 0 for a null string without calling the builder.
     */
    public static int writeOptionalString(final a_2 builder, final String str) {
        if (str != null) {
            return builder.a(str);
        } else
            return 0;
    }



}
