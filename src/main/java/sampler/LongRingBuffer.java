package sampler;

/**
 * <p>This static global class provides an insertion point for other mods
 * to insert {@code long} values into a ring buffer.</p>
 */
public final class LongRingBuffer {
    /**
     * <p>Inserts a new value at the end of the ring buffer.</p>
     *
     * @param value the value to insert into the buffer.
     */
    public static void push(long value) {
        // Any push turns on getBuffer for good; nothing here resets the flag.
        enabled = true;
        buffer[writeIndex] = value;
        // Wraps after the last slot, so writeIndex stays in 0..99 and the oldest value is
        // overwritten next.
        if (++writeIndex >= buffer.length) {
            writeIndex = 0;
        }
    }

    /**
     * <p>Queries whether the ring buffer is enabled, i.e. {@link #push}
     * has ever been called.</p>
     *
     * @see #push
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * <p>Returns a reference to the internal ring buffer.</p>
     *
     * <p>Be sure not to modify this buffer.</p>
     *
     * @return the ring buffer if {@linkplain #isEnabled enabled};
     * otherwise {@code null}.
     */
    public static long[] getBuffer() {
        return enabled ? buffer : null;
    }

    /**
     * getBuffer returns this array itself, so a holder sees later pushes without asking again.
     */
    private static long[] buffer = new long[100];

    private static int writeIndex = 0;

    /**
     * Indicates whether {@link #push} was ever called.
     */
    private static boolean enabled;
}
