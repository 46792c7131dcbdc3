/*
 * Stand-in for the SDK's checksum helper checksum.Crc64Util, which can't be had: the CRC-64 of a
 * file (ECMA-182 polynomial, reflected, initial and final value all ones, as xz and OSS use), as
 * an unsigned decimal.
 */
package checksum;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public class Crc64Util {

    private static final long[] TABLE = new long[256];

    static {
        for (int n = 0; n < 256; n++) {
            long crc = n;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
            }
            TABLE[n] = crc;
        }
    }

    public static String compute(String path) {
        long crc = -1L;
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(path)) {
            for (int read; (read = in.read(buffer)) > 0; ) {
                for (int i = 0; i < read; i++) {
                    crc = TABLE[(int) ((crc ^ buffer[i]) & 0xff)] ^ (crc >>> 8);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Long.toUnsignedString(~crc);
    }
}
