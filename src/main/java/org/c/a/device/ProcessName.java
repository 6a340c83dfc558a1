/*
 * Reads the current process name from /proc/self/cmdline and caches it in a static field, so later
 * calls skip the file read. When nothing can be read, null is returned and nothing is cached, so
 * the next call tries again.
 */
package org.c.a.device;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;

public class ProcessName {
    private static String cachedProcessName;

    public static String getProcessName() {
        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }

        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");

            byte[] buffer = new byte[256];
            int len = 0;
            int b;
            // cmdline separates arguments with zero bytes, so reading stops at the first 0 or at
            // end of file (-1), and never stores more than 256 bytes.
            while ((b = in.read()) > 0 && len < buffer.length) {
                buffer[len++] = (byte) b;
            }
            if (len > 0) {
                // Bytes are decoded as UTF-8.
                cachedProcessName = new String(buffer, 0, len, "UTF-8");
                return cachedProcessName;
            }
        } catch (IOException e) {
            // ignore
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return null;
    }
}
