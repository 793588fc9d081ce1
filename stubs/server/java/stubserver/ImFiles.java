// Part of the replacement for the app's PHP backend (stub server used by the tests).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Files served at http://files.example/im_files/<name>, kept in memory: pictures made at start
 * (the default avatar and one per picture URL named in the seed) and uploads stored later.
 */
public final class ImFiles {
    public static final String BASE = "http://files.example/im_files/";
    public static final String DEFAULT_PIC = "default.png";

    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private int uploads;

    public static String url(String name) { return BASE + name; }

    public synchronized void put(String name, byte[] data) { files.put(name, data); }

    public synchronized byte[] get(String name) { return files.get(name); }

    public synchronized boolean has(String name) { return files.containsKey(name); }

    /** Stores an uploaded part under a new unique name that keeps its extension; returns its URL. */
    public synchronized String save(Request.Part part) {
        String original = part.filename == null ? "file" : part.filename;
        original = original.substring(Math.max(original.lastIndexOf('/'), original.lastIndexOf('\\')) + 1);
        String safe = original.replaceAll("[^A-Za-z0-9._-]", "_");
        if (!safe.contains(".")) safe += ".bin";
        String name = "u" + (++uploads) + "_" + safe;
        files.put(name, part.data);
        return url(name);
    }

    /** Makes a picture for name unless one exists (seeded pictures, default avatar). */
    public synchronized void ensurePicture(String name) {
        if (!files.containsKey(name)) files.put(name, avatarPng(name));
    }

    public static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".txt")) return "text/plain";
        return "application/octet-stream";
    }

    /** A 64x64 PNG, written by hand: a head-and-shoulders shape on a colour taken from the name. */
    static byte[] avatarPng(String name) {
        int w = 64, h = 64, hash = name.hashCode();
        int bg = 0x404040 | (hash & 0x7f7f7f) | 0x303030, fg = 0xf0f0f0;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < w; x++) {
                int dx = x - 32, hy = y - 24, sy = y - 64;
                boolean head = dx * dx + hy * hy <= 12 * 12;
                boolean body = dx * dx + sy * sy * 2 <= 26 * 26 && y > 40;
                int c = head || body ? fg : bg;
                raw.write(c >> 16 & 0xff);
                raw.write(c >> 8 & 0xff);
                raw.write(c & 0xff);
            }
        }
        try {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write(raw.toByteArray()); }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0}; // 8-bit RGB
            chunk(png, "IHDR", ihdr);
            chunk(png, "IDAT", z.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        out.write(new byte[] {(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[] {(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
