/*
 * Stand-in for Meituan's Walle channel reader (not served by Maven Central): reads the channel
 * JSON that a packaging step stores under id 0x71777777 in the APK Signing Block; null when the
 * file has no such block or entry.
 */
package com.meituan.android.walle;

import org.json.JSONObject;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class ChannelReader {

    private static final int CHANNEL_BLOCK_ID = 0x71777777;

    public static ChannelInfo get(File apk) {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long length = file.length();
            // End of central directory: signature 0x06054b50, found from the end of the file.
            for (long eocd = length - 22; eocd >= Math.max(0, length - 22 - 0xffff); eocd--) {
                if (readInt(file, eocd) != 0x06054b50) {
                    continue;
                }
                long centralDirectory = readInt(file, eocd + 16) & 0xffffffffL;
                // The signing block ends with its size and the magic "APK Sig Block 42".
                byte[] magic = new byte[16];
                file.seek(centralDirectory - 16);
                file.readFully(magic);
                if (!"APK Sig Block 42".equals(new String(magic, StandardCharsets.US_ASCII))) {
                    return null;
                }
                long blockSize = readLong(file, centralDirectory - 24);
                long pos = centralDirectory - blockSize - 8 + 8;
                long end = centralDirectory - 24;
                while (pos < end) {
                    long pairSize = readLong(file, pos);
                    int id = readInt(file, pos + 8);
                    if (id == CHANNEL_BLOCK_ID) {
                        byte[] value = new byte[(int) (pairSize - 4)];
                        file.seek(pos + 12);
                        file.readFully(value);
                        String json = new String(value, StandardCharsets.UTF_8);
                        return new ChannelInfo(new JSONObject(json).optString("channel", null));
                    }
                    pos += 8 + pairSize;
                }
                return null;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static int readInt(RandomAccessFile file, long at) throws java.io.IOException {
        byte[] b = new byte[4];
        file.seek(at);
        file.readFully(b);
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    private static long readLong(RandomAccessFile file, long at) throws java.io.IOException {
        byte[] b = new byte[8];
        file.seek(at);
        file.readFully(b);
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getLong();
    }
}
