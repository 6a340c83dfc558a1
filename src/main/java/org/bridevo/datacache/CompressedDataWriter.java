/*
 * Produces files in the layout CompressedDataLoader reads. withData computes the CRC32 and
 * deflated bytes of a slice, then write emits header and payload and closes the file, so a writer
 * writes at most once.
 */
package org.bridevo.datacache;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

import org.c.a.device.ByteCodec;

public class CompressedDataWriter {

	private DataOutputStream output;
	private int version;
	private short length;
	private int checksum;
	private byte[] data;

	public CompressedDataWriter(File file) {
		try {
			output = new DataOutputStream(new FileOutputStream(file));
		} catch (Exception e) {
		}
	}

	public CompressedDataWriter withData(byte[] buffer, int offset, int length) {

		// Keeps the low 16 bits to fit the loader's unsigned-short length; 70000 becomes 4464.
		this.length = (short) (0xFFFF & length);
		CRC32 crc = new CRC32();
		crc.update(buffer, offset, length);
		long value = crc.getValue();
		checksum = (int) (value & 0xFFFFFFFF);
		data = ByteCodec.deflate(buffer, offset, length);
		return this;
	}

	public boolean write() {

		// output is null when the constructor could not open the file.
		if (output == null) {
			return false;
		}

		if (data == null) {
			return false;
		}

		try {
			output.writeByte(2);
			output.writeInt(version);
			output.writeShort(length);
			output.writeInt(checksum);
			output.write(data);
			output.flush();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				output.close();
			} catch (IOException e) {
			}
		}
	}
}
