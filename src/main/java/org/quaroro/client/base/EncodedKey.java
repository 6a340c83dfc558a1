/*
 * Pairs a key version byte with its key bytes; toString returns an empty string rather than the
 * contents.
 */
package org.quaroro.client.base;

public class EncodedKey{
	
	/** 
	 * key version
	 */
	public final byte version;
	/** 
	 * key data
	 */
	public final byte[] data;
	
	public EncodedKey(byte version,byte[] data){
		this.version = version;
		this.data = data;
	}
	
	
	@Override
	public String toString(){
		return "";
	}
}
