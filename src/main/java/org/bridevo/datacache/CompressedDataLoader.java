/*
 * Reads a versioned, deflated blob that may exist both as an app asset and as an internal file of
 * the same name. The layout is a type byte of 2, a 4-byte version, a 2-byte unsigned payload
 * length, a 4-byte CRC32, then the raw-deflated payload. readCompressed takes the copy with the
 * higher version from openNewerStream, already past its header, and passes it to inflateStream.
 * The version getters read only the header, and asset versions are memoized in the shared
 * versionCache.
 */
package org.bridevo.datacache;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.io.IOUtils;
import org.c.a.device.SizedCache;

public class CompressedDataLoader {

	/**
	 * Holds asset versions by file name; only getAssetVersion touches it, so internal-file
	 * versions are always read fresh from disk.
	 */
	private static final SizedCache versionCache = new SizedCache(1024);

	public static ByteBuffer readCompressed(Context context, String filename) {

		InputStream stream = openNewerStream(context, filename);
		if (stream != null) {
			ByteBuffer buffer = inflateStream(stream);
			IOUtils.closeQuietly(stream);
			return buffer;
		}

		return null;
	}

	public static ByteBuffer readCompressedFile(File file) {

		if (file.isFile()) {
			FileInputStream stream = null;
			try {
				stream = new FileInputStream(file);
				// The header must be consumed first so inflateStream starts at the length field;
				// its version is ignored here.
				readVersionHeader(stream);
				return inflateStream(stream);
			} catch (Exception e) {
				return null;
			} finally {
				IOUtils.closeQuietly(stream);
			}
		}

		return null;
	}

	public static int getVersion(Context context, String filename) {
		// A missing copy contributes 0, so an asset at version 3 and no internal file yields 3.
		return Math.max(getAssetVersion(context, filename), getFileVersion(context, filename));
	}

	public static int getAssetVersion(Context context, String filename) {
		Integer value = (Integer) versionCache.get(filename);
		if (value != null) {
			return value;
		}

		InputStream stream = null;
		try {
			stream = context.getAssets().open(filename);
			value = readVersionHeader(stream);
			// A missing type byte gives -1, which is returned but not cached, so that asset is
			// re-read on every call.
			if (value > -1) {
				versionCache.put(filename, value);
			}
			return value;
		} catch (Exception e) {
			return 0;
		} finally {
			IOUtils.closeQuietly(stream);
		}
	}

	public static int getFileVersion(Context context, String filename) {
		File file = context.getFileStreamPath(filename);
		if (file.isFile()) {
			return readVersion(file);
		}
		return 0;
	}

	public static int readVersion(File file) {

		InputStream stream = null;
		try {
			stream = new FileInputStream(file);
			final int version = readVersionHeader(stream);
			return version;
		} catch (Exception e) {
			return 0;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Opens the asset or the internal file of the same name, whichever has the higher version.
	 */
	@SuppressWarnings("resource")
	private static InputStream openNewerStream(Context context, String filename) {
		InputStream assetStream = null;
		int assetVersion = 0;
		try {
			assetStream = context.getAssets().open(filename);
			assetVersion = readVersionHeader(assetStream);
		} catch (Exception e) {
			assetVersion = 0;
		}

		File file = context.getFileStreamPath(filename);
		if (file.isFile()) {
			try {
				FileInputStream stream = new FileInputStream(file);
				int fileVersion = readVersionHeader(stream);
				// Ties go to the asset; a missing asset counts as 0 and a headerless one as -1.
				// Both streams are left just past their headers.
				if (fileVersion > assetVersion) {
					IOUtils.closeQuietly(assetStream);
					return stream;
				}
				IOUtils.closeQuietly(stream);
			} catch (Exception e) {
			}
		}

		return assetStream;
	}

	/**
	 * Reads the payload length and CRC32, then inflates the raw-deflated payload and checks it.
	 */
	private static ByteBuffer inflateStream(InputStream stream) {
		InflaterInputStream inflated = null;
		try {
			final DataInputStream dataStream = new DataInputStream(stream);
			final int length = dataStream.readUnsignedShort();
			// Two unsigned shorts rebuild the CRC: high 0x1234 and low 0x5678 give 0x12345678.
			final long checksum = ((long) dataStream.readUnsignedShort() << 16)
					| dataStream.readUnsignedShort();
			final byte[] buffer = new byte[length];

			// nowrap mode: the payload carries no zlib header or trailer.
			final Inflater inflater = new Inflater(true);
			inflated = new InflaterInputStream(stream, inflater);
			IOUtils.readFully(inflated, buffer);

			final CRC32 crc = new CRC32();
			crc.update(buffer);

			// A mismatch, truncated stream or inflate error yields null, never partial data.
			if (crc.getValue() != checksum) {
				return null;
			}
			return ByteBuffer.wrap(buffer);
		} catch (Exception e) {
			return null;
		} finally {
			IOUtils.closeQuietly(inflated);
		}
	}

	/**
	 * Reads the type byte (2) and the version that follows; -1 if absent.
	 */
	private static int readVersionHeader(InputStream stream) {
		try {
			// Consumes one byte, plus four more when it is 2; end of stream reads as -1 and counts
			// as absent.
			final int type = stream.read();
			if (type == 2) {
				final DataInputStream dataStream = new DataInputStream(stream);
				final int version = (int) dataStream.readInt();
				return version;
			}
		} catch (Exception e) {
		}
		return -1;
	}
}
