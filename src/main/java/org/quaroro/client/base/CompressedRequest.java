/*
 * Frames a request body for a POST: buildRequest supplies raw bytes, which are raw-deflated at
 * best compression into a KeyedOutputStream keyed by getVersion, then written after a header of
 * type byte, body length and CRC32 of the compressed bytes. Subclasses may add identity fields and
 * extras between that header and the body. After writing, the buffered size is passed to the
 * client's ProgressObserver, when both are set, and then the sink is flushed.
 */
package org.quaroro.client.base;

import android.content.Context;

import okhttp3.MediaType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.common.base.device.PackageChecker;
import org.quaroro.client.Client;
import org.quaroro.client.ProgressObserver;
import org.quaroro.client.error.RequestException;
import org.quaroro.client.io.KeyedOutputStream;

public abstract class CompressedRequest extends ApiRequest {
	
	
	private final String appId;

	private final Context context;
	
	public CompressedRequest(Context context,String appId){
		this.context = context;
		this.appId = appId;
	}
	
	@Override
	public  MediaType mediaType() {
		return MediaType.parse("application/octet-stream");
	}
	
	@Override
	public void writeTo(okio.BufferedSink sink) throws IOException {
		byte[] body = buildCompressedBody();
		// A null body means compression threw, since buildCompressedBody catches the exception and
		// returns null.
		if (body == null){
			throw new RequestException("buildBody is null");
		}
		CRC32 crc32 = new CRC32();
		crc32.update(body);
		// The cast keeps the low 32 bits of the CRC, so a value above Integer.MAX_VALUE is written
		// as a negative int with the same four bytes.
		int code = (int)crc32.getValue();
		sink.writeByte(getType());//type
		sink.writeInt(body.length);//length
		sink.writeInt(code);//crc32 code
		if (needsIdentity()){
			writeIdentity(sink);
		}
		writeExtras(sink);
	    sink.write(body);
	    
	    // Counts the bytes still held in the sink's buffer before the flush below, which equals
	    // this frame only if the buffer held nothing before.
	    long size = sink.buffer().size();
	    Client callback = getCallback();
	    if (callback != null) {
	    	ProgressObserver observer = callback.getCallback();
	    	if (observer != null){
	    		observer.onProgress(toUrl().toString(), size);
	    	}
	    }
		sink.flush();
	}
	
	/**
	 * @return
	 *  the deflated request, or null if compressing it fails.
	 */
	private byte[] buildCompressedBody() throws RequestException {
		byte[] result = buildRequest();
		// The true flag selects raw deflate with no zlib header or trailer, so the receiver must
		// inflate without them.
		Deflater deflater =  new Deflater(Deflater.BEST_COMPRESSION,true);
    	ByteArrayOutputStream stream = new ByteArrayOutputStream();
    	// The deflater writes into the keyed stream, so compressed bytes pass through
    	// KeyedOutputStream before they reach the byte array.
    	DeflaterOutputStream deflaterStream = new DeflaterOutputStream(new KeyedOutputStream(stream,getVersion()), deflater);
    	try {
    		deflaterStream.write(result);
    		deflaterStream.flush();
    		// finish emits the remaining compressed data and the end of the deflate stream;
    		// reading the array before it would give an incomplete body.
    		deflaterStream.finish();
    		byte[] body = stream.toByteArray();
			return body;
		} catch (Exception e) {
			//nothing to do
		}finally{
			org.apache.io.IOUtils.closeQuietly(deflaterStream);
			// end releases the Deflater's native memory, which closing the stream does not do for
			// a deflater passed in by the caller.
			deflater.end();
		}
		return null;
	}
		
	
	/**
	 * @return
	 * whether the package name crc32 and the version code are written before the body.
	 */
	protected boolean needsIdentity(){
		return false;
	}
	
	@Override
	public String getAppId(){
		return appId;
	}
	
	/**
	 * Writes two ints, the CRC32 of the package name bytes and the app version code; an
	 * IOException is ignored and leaves whatever was already written in the sink.
	 */
	private void writeIdentity(okio.BufferedSink sink){
		try {
			CRC32 crc32 = new CRC32();
			crc32.update(getContext().getPackageName().getBytes());
			int code = (int) crc32.getValue();
			sink.writeInt(code);
			sink.writeInt(PackageChecker.getVersionCode(getContext()));
		} catch (IOException e) {
			//nothing to do;
		}
	}
	
	protected void writeExtras(okio.BufferedSink sink){
		//nothing to do.
	}

	public Context getContext() {
		return context;
	}

	public abstract byte getType();
	
	public abstract byte getVersion();
	
	protected abstract byte[] buildRequest() throws RequestException;
	
	
}
