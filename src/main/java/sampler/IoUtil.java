package sampler;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

public class IoUtil {
    /**
     * Seven bits per byte, low group first, with the high bit marking that more follow. Example:
     * 300 → 0xAC 0x02. The unsigned shift makes negative values take 5 bytes.
     */
    public static void writeVarInt(OutputStream out, int i)
            throws IOException {
        int k;
        do {
            k = i & 0x7F;
            i >>>= 7;
            if (i != 0) {
                k |= 0x80;
            }
            out.write(k);
        } while (i != 0);
    }

    public static void writeZigZagInt(OutputStream out, int i)
            throws IOException {
        // ZigZag maps 0→0, -1→1, 1→2, -2→3, so small negatives stay short.
        writeVarInt(out, (i << 1) ^ (i >> 31));
    }

    /**
     * Same scheme for long; negative values take 10 bytes.
     */
    public static void writeVarLong(OutputStream out, long i)
            throws IOException {
        int k;
        do {
            k = (int)(i & 0x7F);
            i >>>= 7;
            if (i != 0) {
                k |= 0x80;
            }
            out.write(k);
        } while (i != 0);
    }

    public static void writeZigZagLong(OutputStream out, long i)
            throws IOException {
        writeVarLong(out, (i << 1) ^ (i >> 63));
    }

    /**
     * Close errors are dropped.
     */
    public static void closeQuietly(Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
        }
    }

    /**
     * <p>Resolves a path to an absolute path according to ~ and ~/
     * substitutions.</p>
     *
     * @param src the literal path (not a URI).
     * @return a file instance with an absolute path, and with any
     * symbolic link in the path canceled out.
     * @throws IOException if resolving the canonical path fails.
     */
    public static File resolvePath(String src) throws IOException {
        // An empty path resolves to the current directory.
        if (src.isEmpty()) {
            src = ".";
        }
        if (src.charAt(0) == '~') {
            // Only "~", "~/" and "~" plus the platform separator expand to user.home. "~name" is
            // rejected.
            if (src.length() == 1
                    || src.charAt(1) == '/'
                    || src.charAt(1) == File.separatorChar) {
                String userHome = System.getProperty("user.home");
                src = userHome + src.substring(1);
            } else {
                // The user might imply that src is relative to another
                // user's home path.
                throw new RuntimeException(
                        "unsupported path: " + src);
            }
        }
        // Canonicalising makes the result absolute and resolves symbolic links.
        return new File(src).getCanonicalFile();
    }

    public static ByteArrayOutputStream deflate(byte[] bytes) {
        return deflateBytes(bytes, bytes.length);
    }

    private static ByteArrayOutputStream deflateBytes(byte[] bytesToDeflate, int length) {
        ByteArrayOutputStream baos =
                new ByteArrayOutputStream(estimateDeflatedSize(length));
        try {
            deflateInto(bytesToDeflate, 0, length, baos);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        return baos;
    }

    private static int deflateInto(byte[] bytesToDeflate, int offset, int length,
                                   OutputStream out) throws IOException {
        // Written as offset > size - length so the check cannot overflow the way offset + length
        // could.
        if (length < 0 || offset < 0 || offset > bytesToDeflate.length - length)
            throw new ArrayIndexOutOfBoundsException();
        int resultSize = 0;
        // Output scratch buffer is capped at 256 KiB.
        byte[] deflated = new byte[Math.min(BUFFER_SIZE,
                estimateDeflatedSize(length))];
        Deflater def = new Deflater();
        // Feed the input in chunks and drain the deflater after each one.
        do {
            final int chunk = Math.min(BUFFER_SIZE, length);
            def.setInput(bytesToDeflate, offset, chunk);
            offset += chunk;
            length -= chunk;
            if (length == 0) {
                def.finish();
            }
            assert !def.finished();
            int written;
            // Drains until deflate returns 0, so no output is left inside the deflater before more
            // input.
            do {
                written = def.deflate(deflated);
                resultSize += written;
                out.write(deflated, 0, written);
            } while (written > 0);
        } while (length > 0);
        assert def.finished();
        def.end();
        return resultSize;
    }

    /**
     * Worst-case size for zlib at the specified input size.
     */
    private static int estimateDeflatedSize(int length) {
        // Example: 1000 bytes → 1000 + 125 + 16 + 5 = 1146.
        return length + ((length + 7) >>> 3) + ((length + 63) >>> 6) + 5;
    }

    private static final int BUFFER_SIZE = 1 << 18;
}
