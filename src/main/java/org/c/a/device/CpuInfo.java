/*
 * Reports the highest CPU clock in GHz as a string with at most two decimals, or an empty string
 * when nothing could be read. It takes the maximum of each core's cpufreq cpuinfo_max_freq. When
 * none can be read, it falls back to the "cpu MHz" line of /proc/cpuinfo. The formatted result is
 * cached in a static field for later calls.
 */
package org.c.a.device;

import org.apache.io.IOUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Pattern;

public class CpuInfo {
    private static String cachedFrequency = null;

    public static String getMaxFrequency() {
        // The empty-string result is cached as well, so a failed read is not retried.
        if (null != cachedFrequency) {
            return cachedFrequency;
        }

        float max = -1;
        int cpuCount = getCpuCount();
        for (int i = 0; i < cpuCount; i++) {
            String fileName = "/sys/devices/system/cpu/" + "cpu" + i + "/cpufreq/cpuinfo_max_freq";
            File file = new File(fileName);
            if (file.exists()) {
                byte[] buffer = new byte[128];
                FileInputStream inStream = null;
                try {
                    inStream = new FileInputStream(file);
                    inStream.read(buffer);
                    int pos = 0;
                    while (buffer[pos] >= '0' && buffer[pos] <= '9'
                            && (pos < buffer.length)) {
                        pos++;
                    }
                    // cpufreq reports kHz, so "1804800" becomes 1.8048, which is formatted later
                    // as "1.8".
                    float fCurrent = Float.parseFloat(new String(buffer, 0, pos)) / 1000000;
                    if (fCurrent > max) {
                        max = fCurrent;
                    }
                } catch (Exception e) {

                } finally {
                    IOUtils.closeQuietly(inStream);
                }
            }
        }
        // Fall back to the "cpu MHz" entry when no cpufreq value could be read
        if (max == -1) {
            FileInputStream inStream = null;
            try {
                inStream = new FileInputStream("/proc/cpuinfo");
                int cpuMHz = readCpuInfoValue("cpu MHz", inStream);
                // Converts MHz to GHz, so "cpu MHz : 1190.400" gives 1190 and then 1.19. A missing
                // line gives -1, which becomes -0.001 and an empty result.
                max = ((float) cpuMHz) / 1000.0f;
            } catch (Exception e) {

            } finally {
                IOUtils.closeQuietly(inStream);
            }
        }
        // Locale.US keeps the decimal separator a dot whatever the device locale.
        NumberFormat decimalFormat = NumberFormat.getNumberInstance(Locale.US);
        decimalFormat.setMaximumFractionDigits(2);
        if (max < 0) {
            cachedFrequency = "";
        } else {
            cachedFrequency = decimalFormat.format(max);
        }
        return cachedFrequency;
    }

    /**
     * Looks only at a single read of up to 1024 bytes. It matches the key at the buffer start or
     * right after a newline, and returns -1 when no such line starts with it.
     */
    private static int readCpuInfoValue(String key, FileInputStream inStream) throws IOException {
        int cpuMHz = -1;
        byte[] buffer = new byte[1024];
        int len = inStream.read(buffer);
        for (int i = 0; i < len; i++) {

            if (buffer[i] == '\n' || i == 0) {
                if (buffer[i] == '\n') {
                    i++;
                }

                for (int j = i; j < len; j++) {
                    int l = j - i;
                    if (buffer[j] != key.charAt(l)) {
                        break;
                    }
                    if (l == key.length() - 1) {
                        // j is the index of the key's last character, so the number search starts
                        // there.
                        cpuMHz = parseLeadingDigits(buffer, j);
                        return cpuMHz;
                    }
                }
            }
        }
        return cpuMHz;
    }

    /**
     * Skips to the first digit before the next newline and parses that run of digits, so
     * "1190.400" yields 1190. A line with no digit gives -1.
     */
    private static int parseLeadingDigits(byte[] buffer, int j) {
        int i;
        for (i = j; i < buffer.length && buffer[i] != '\n'; ++i) {
            if (Character.isDigit(buffer[i])) {
                int current = i;
                for (i = current + 1; i < buffer.length
                        && Character.isDigit(buffer[i]); ++i) {
                }
                String num = new String(buffer, 0, current, i - current);
                return Integer.parseInt(num);
            }
        }
        return -1;
    }

    public static final int getCpuCount() {
        try {
            File dir = new File("/sys/devices/system/cpu/");
            // The filter takes only "cpu" plus a single digit, which leaves out entries such as
            // cpufreq. A null listing throws here and falls back to the runtime processor count.
            File[] files = dir.listFiles(new CpuDirFilter());
            return files.length;
        } catch (Exception e) {
            return Runtime.getRuntime().availableProcessors();
        }
    }

    private static class CpuDirFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            if (Pattern.matches("cpu[0-9]", file.getName())) {
                return true;
            }
            return false;
        }
    }
}
