/*
 * Checks that the varint and zigzag writers produce the expected bytes, that "~" paths resolve
 * against the canonical home directory while "~name" is refused, and that deflated data inflates
 * back to exactly the input.
 */
package sampler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.InflaterInputStream;

import org.junit.Test;

public class IoUtilTest {
    @Test
    public void writersPathsAndDeflate() throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        IoUtil.writeVarInt(out, 300);
        IoUtil.writeZigZagInt(out, -1);
        // 300 is 0b100101100; its low seven bits 0x2C with the continuation bit give 0xAC, then
        // 0x02. Zigzag maps -1 to 1.
        assertArrayEquals(new byte[] { (byte) 0xAC, 0x02, 0x01 }, out.toByteArray());

        final File home = new File(System.getProperty("user.home")).getCanonicalFile();
        assertEquals(home, IoUtil.resolvePath("~"));
        assertEquals(new File(home, "x"), IoUtil.resolvePath("~/x"));
        try {
            IoUtil.resolvePath("~name");
            fail();
        } catch (RuntimeException expected) {
        }

        // A repeating pattern of 0 to 6 compresses, so the output is a real deflate stream.
        final byte[] data = new byte[100000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i % 7);
        }
        final byte[] inflated = new byte[data.length];
        try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(IoUtil.deflate(data).toByteArray()))) {
            int n = 0;
            // read may return fewer bytes than asked, so the loop keeps reading until the buffer
            // is full.
            for (int r; n < inflated.length && (r = in.read(inflated, n, inflated.length - n)) > 0; n += r) {
            }
            // The stream must end right after the data, with no extra inflated bytes.
            assertEquals(-1, in.read());
        }
        assertArrayEquals(data, inflated);
    }
}
