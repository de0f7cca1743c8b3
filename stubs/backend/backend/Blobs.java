// Stand-in for the game's backend file storage: the bytes of the game files and the launcher APK, made
// from their path and size, and the skin / vehicle pictures, drawn as plain PNGs.
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Blobs {
    private Blobs() {}

    /** The same bytes for the same path and size, every time. */
    static byte[] fileBytes(String path, int size) {
        byte[] out = new byte[Math.max(0, size)];
        new Random(path.hashCode() * 31L + size).nextBytes(out);
        return out;
    }

    static String sha256(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A standing figure on a transparent background, taller than wide (what the lobby accepts as a
     * character picture), in a colour of its own per skin id.
     */
    static byte[] skinPng(int skinId) {
        int w = 120, h = 240;
        int color = colorFor(skinId);
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int dx = x - w / 2, dy = y - 30;
                boolean head = dx * dx + dy * dy <= 22 * 22;
                boolean body = y >= 55 && y < 150 && Math.abs(dx) <= 32;
                boolean legs = y >= 150 && y < 235 && Math.abs(dx) <= 28 && Math.abs(dx) >= 5;
                boolean arms = y >= 60 && y < 140 && Math.abs(dx) > 34 && Math.abs(dx) <= 46;
                if (head) px[y * w + x] = 0xFFC68642;
                else if (body || arms) px[y * w + x] = color;
                else if (legs) px[y * w + x] = 0xFF263238;
            }
        }
        return png(w, h, px);
    }

    /** A side view of a car on a transparent background, in a colour of its own per model id. */
    static byte[] vehiclePng(int modelId) {
        int w = 240, h = 120;
        int color = colorFor(modelId);
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean body = y >= 45 && y < 90 && x >= 10 && x < 230;
                boolean cabin = y >= 20 && y < 45 && x >= 60 && x < 170;
                int w1 = (x - 60) * (x - 60) + (y - 92) * (y - 92), w2 = (x - 180) * (x - 180) + (y - 92) * (y - 92);
                if (w1 <= 18 * 18 || w2 <= 18 * 18) px[y * w + x] = 0xFF212121;
                else if (cabin) px[y * w + x] = 0xFF90CAF9;
                else if (body) px[y * w + x] = color;
            }
        }
        return png(w, h, px);
    }

    private static final int[] PALETTE = {0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA, 0xFF00897B, 0xFF6D4C41};

    private static int colorFor(int id) {
        return PALETTE[Math.floorMod(id, PALETTE.length)];
    }

    /** A plain RGBA PNG (ARGB pixels in, no filtering). */
    private static byte[] png(int w, int h, int[] argb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        int p = argb[y * w + x];
                        z.write(p >>> 16 & 0xFF);
                        z.write(p >>> 8 & 0xFF);
                        z.write(p & 0xFF);
                        z.write(p >>> 24);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 6)
                    .put((byte) 0).put((byte) 0).put((byte) 0).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
