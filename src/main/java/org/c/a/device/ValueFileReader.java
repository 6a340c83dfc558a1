/*
 * Reads integer counts from ".ts" companion files, both in app assets and at plain paths, and
 * writes counts back as decimal text. Asset lookups go through a value converter and a static
 * cache before any asset is opened. Every read or parse error yields 0.
 */
package org.c.a.device;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class ValueFileReader {

    /**
     * Only successful asset reads are put here, so a key that failed is read again next time.
     */
    private static final SizedCache cache = new SizedCache(1024);

    // A ".ts" file holds the count as a text line (10 bytes or more) or as a 4-byte int
    public static int readCount(Context context, String key) {
        // A non-null result from IntegerConverter for the key plus ".ts" is returned before the
        // cache or the assets are consulted.
        Integer counts = IntegerConverter.parseInteger(key + ".ts");
        if (counts != null) {
            return counts;
        }
        counts = (Integer) cache.get(key);
        if (counts != null) {
            return counts;
        }
        BufferedReader reader = null;
        try {
            InputStream inputStream = context.getAssets().open(key + ".ts");
            // available() on the freshly opened asset stands in for its size. An 11-byte line
            // "0000001234\n" gives 1234, while a 4-byte file 00 00 01 00 goes to readBinaryCount
            // and gives 256.
            if (inputStream.available() >= 10) {
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = reader.readLine();
                if (line != null) {
                    counts = Integer.parseInt(line);
                    cache.put(key, counts);
                    return counts;
                }
            } else if (inputStream.available() >= 4) {
                counts = readBinaryCount(context, key);
                cache.put(key, counts);
                return counts;
            }
            // Reached for assets of fewer than 4 bytes, and this 0 is not cached.
            return 0;
        } catch (IOException e) {
            return 0;
        } catch (NumberFormatException e) {
            return 0;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ignored) {
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * Reopens the asset from the start and reads its first four bytes as a big-endian int. A
     * shorter stream or any error gives 0.
     */
    private static int readBinaryCount(Context ctx, String key) {
        DataInputStream is = null;
        try {
            is = new DataInputStream(ctx.getAssets().open(key + ".ts"));
            int count = is.readInt();
            return count;
        } catch (Exception e) {
            return 0;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static int readCountFromFile(String key, boolean isAssetDir) {
        // For plain paths the base file must exist as well as its ".ts" companion. With isAssetDir
        // true, only the companion is checked.
        if (!isAssetDir && !new File(key).exists()) {
            return 0;
        }
        BufferedReader reader = null;
        try {
            File file = new File(key + ".ts");
            if (!file.exists()) {
                return 0;
            }
            InputStream inputStream = new FileInputStream(file);
            if (inputStream.available() >= 10) {
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = reader.readLine();
                if (line != null) {
                    int counts = Integer.parseInt(line);
                    return counts;
                }
            } else if (inputStream.available() >= 4) {
                // Uses the same size rules as readCount, but nothing is cached.
                return readBinaryCountFromFile(key, isAssetDir);
            }
            return 0;
        } catch (IOException e) {
            return 0;
        } catch (NumberFormatException e) {
            return 0;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ignored) {
            } catch (NumberFormatException ignored) {
            }
        }
    }

    private static int readBinaryCountFromFile(String s, boolean assetsDir) {
        // Applies the same existence rule as readCountFromFile, then reads the companion's first
        // four bytes as a big-endian int.
        if (!assetsDir && !new File(s).exists()) {
            return 0;
        }
        DataInputStream is = null;
        try {
            is = new DataInputStream(new FileInputStream(s + ".ts"));
            return is.readInt();
        } catch (Exception e) {
            return 0;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static void writeCount(String s, int count) {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(s + ".ts"));
            // Writes decimal text with no newline, so 42 becomes the two bytes "42" and 1234567890
            // becomes ten bytes that the readers treat as a text line.
            bos.write(String.valueOf(count).getBytes());
        } catch (Throwable th) {
            // Checked I/O failures are swallowed after the stream is closed, while unchecked ones
            // are rethrown after the close.
            try {
                if (bos != null) {
                    bos.close();
                }
                throw th;
            } catch (IOException ignored) {
                return;
            }
        }
        if (bos != null) {
            try {
                // Closing flushes the buffer, so the bytes reach the file only at this point.
                bos.close();
            } catch (IOException ignored) {
            }
        }
    }
}
