/*
 * Turns an OkHttp response into a Result by reading a framed body: a one-byte type that must match
 * the CompressedRequest config, a four-byte length, a four-byte CRC32, then the payload. parse
 * rejects non-2xx responses. parseResponse checks the frame and records a transfer rate through
 * SessionStats. parseBody then decompresses the payload and hands it to the subclass's decode.
 * setConfig must run before parse, since both the type check and the decompression version come
 * from the config, which must be a CompressedRequest.
 */
package org.quaroro.client.parser;

import android.content.Context;

import okhttp3.Response;

import okio.BufferedSource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;

import org.apache.io.IOUtils;
import org.quaroro.client.Result;
import org.quaroro.client.base.CompressedRequest;
import org.quaroro.client.compress.CompressedInputStream;
import org.quaroro.client.util.SessionStats;

public abstract class FlatBufferParser<T> extends BaseParser<T> {
    private String tag;
    private Context context;

    public FlatBufferParser(Context context) {
        this.context = context;
    }

    protected final Context getContext() {
        return context;
    }

    @Override
    protected void onSourceName(String name) {
        this.tag = "Zeus.FlatBufferParser." + name;
    }

    @Override
    public final Result<T> parse(Response resp) {
        // Non-2xx responses return status -2 with the HTTP code, and the body is never read.
        if (!resp.isSuccessful())
            return new Result<>(-2, resp.code());

        return parseResponse(resp);
    }

    private Result<T> parseResponse(Response resp) {
        // Every early return below yields this -3 result, so a wrong type byte, a negative length,
        // a checksum mismatch and a read failure all look the same to the caller.
        Result<T> r = new Result<>(-3, resp.code());
        BufferedSource source = resp.body().source();

        byte version;
        long checksum, storedChecksum;
        int len;
        byte[] buff;

        try {
            version = source.readByte();
            CompressedRequest config = (CompressedRequest) getConfig();
            if (version != config.getType()) {
                return r;
            }

            len = source.readInt();
            if (len < 0) {
                return r;
            }
            // The four bytes are read as a signed int and masked to an unsigned long so they can
            // equal CRC32.getValue(); for example, bytes FF FF FF FF become 4294967295, not -1.
            storedChecksum = (long) source.readByteString(4L).asByteBuffer().getInt() & 0xffffffffL;

            ByteBuffer body = source.readByteString((long) len).asByteBuffer();
            buff = new byte[body.remaining()];
            body.get(buff);

            long milli = System.currentTimeMillis() - resp.receivedResponseAtMillis();
            milli = Math.max(milli, 1l);
            // Counts the 9 header bytes plus the payload over the milliseconds since the response
            // arrived, with at least 1 ms; for example, a 991-byte payload after 500 ms gives
            // (9+991)/500 = 2.
            int bytesPerSec = (int) ((9 + buff.length) * 1f / milli);

            SessionStats.saveTransferRate(config.getContext(), config.toUrl().toString(), bytesPerSec);

            CRC32 crc = new CRC32();
            crc.update(buff);
            checksum = crc.getValue();

            if (checksum != storedChecksum) {
                return r;
            }

            // Replaces r with parseBody's own result, whose status is then set to the HTTP code
            // below.
            r = parseBody(buff);
        } catch (Exception e) {
            return r;
        }

        try {
            r.status = resp.code();
        } catch (Exception e) {

        }

        return r;
    }

    private Result<T> parseBody(byte[] buff) {
        // Decompression uses the config's getVersion, while the frame check above used getType.
        byte version = ((CompressedRequest) getConfig()).getVersion();
        CompressedInputStream in = new CompressedInputStream(new ByteArrayInputStream(buff), version);

        try {
            byte[] decompressedBody = IOUtils.toByteArray(in);
            T result = decode(ByteBuffer.wrap(decompressedBody));
            // A null from decode counts as failure and falls through to the -3 result.
            if (result != null) {
                return new Result<>(result);
            }
        } catch (Exception e2) {

        } finally {
            try {
                in.close();
            } catch (IOException ignored) { /* ignored */ }
        }

        return new Result<>(-3);
    }

    protected abstract T decode(ByteBuffer buff);

}
