/*
 * Records per-frame timing into 2048-slot ring buffers and draws them as stacked bars in the debug
 * overlay. recordClientTick adds client tick durations into the current slot, and recordFrame
 * finishes that slot at the end of each render tick, storing frame time, drained update time and
 * new GC collections, then advances sampleIndex. onRenderOverlay walks all slots starting at
 * sampleIndex, which is the oldest, so the newest frame is drawn rightmost. The constructor
 * registers this object on the event bus.
 */
package sampler;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.lwjgl.opengl.GL11;

import sampler.asm.LoadingPlugin;

/**
 * Displays frame render times in the debug overlay.
 */
public final class PerfOverlay {

    /**
     * GC counts are snapshotted here so that the first recorded frame only counts collections made
     * after construction.
     */
    public PerfOverlay() {
        lastFrameNanos = System.nanoTime();

        final List<GarbageCollectorMXBean> gcBeans
                = ManagementFactory.getGarbageCollectorMXBeans();
        this.gcBeans = new GarbageCollectorMXBean[gcBeans.size()];
        lastGcCounts = new long[this.gcBeans.length];
        for (int i = 0; i < this.gcBeans.length; ++i) {
            this.gcBeans[i] = gcBeans.get(i);
            lastGcCounts[i] = this.gcBeans[i].getCollectionCount();
        }

        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public final void onRenderOverlay(RenderGameOverlayEvent.Pre event) {
        // Draws only for the DEBUG element and only while the showDebugGraph config flag is set.
        if (event.getType() != RenderGameOverlayEvent.ElementType.DEBUG) {
            return;
        }
        if (!LoadingPlugin.getInstance().config.showDebugGraph)
            return;

        final Minecraft mc = Minecraft.func_71410_x();
        final ScaledResolution resolution = new ScaledResolution(mc);

        final float resolutionScaleFactor = resolution.func_78325_e();
        final float padding = 30 / resolution.func_78325_e();
        // Dividing the width between the paddings by 2048 makes the bars fill it exactly. For
        // example, at scale 2 the padding is 15, and a scaled width of 960 gives bars (960 - 30) /
        // 2048, about 0.454 wide.
        final float width = (resolution.func_78326_a() - padding * 2) / 2048;
        float x = padding;
        // y is the baseline, and bars grow upward by subtracting from it.
        float y = resolution.func_78328_b() - padding;

        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        // Texturing is turned off for flat coloured quads and turned back on after drawing.
        GlStateManager.func_179090_x();
        {
            final Tessellator tessellator = Tessellator.func_178181_a();
            final BufferBuilder bufferBuilder = tessellator.func_178180_c();

            bufferBuilder.func_181668_a(
                    GL11.GL_QUADS,
                    DefaultVertexFormats.field_181706_f);

            // Every loop visits all 2048 slots exactly once and stops when i wraps back to i0.
            int i0 = sampleIndex;
            int i = i0;
            do {
                final long frameTime = this.frameTimes.get(i);
                final long updateTime = this.updateTimes.get(i);
                final long clientTickTime = this.clientTickTimes.get(i);
                i = nextIndex(i);
                // Nanoseconds times 1e-6 gives milliseconds, and times 2 divided by the scale
                // factor gives height. A 16 ms frame with 4 ms update and 2 ms client tick at
                // scale 2 leaves 10 ms, so the bar is 10 high.
                float height = (frameTime - (updateTime + clientTickTime))
                        * 1e-6f / resolutionScaleFactor * 2;

                // Remaining frame time.
                setColor(0x24DB3AFF);
                vertex(bufferBuilder, x, y);
                vertex(bufferBuilder, x + width, y);
                vertex(bufferBuilder, x + width, y - height);
                vertex(bufferBuilder, x, y - height);

                // Update time, stacked on top.
                if (updateTime > 0) {
                    setColor(0xDBCB24FF);
                    float updateHeight =
                            updateTime * 1e-6f / resolutionScaleFactor * 2;
                    vertex(bufferBuilder, x, y - height);
                    vertex(bufferBuilder, x + width, y - height);
                    vertex(bufferBuilder,
                            x + width, y - height - updateHeight);
                    vertex(bufferBuilder, x, y - height - updateHeight);
                    // Raising height moves the client tick segment above the update segment.
                    height += updateHeight;
                }

                // Client tick time, stacked on top.
                if (clientTickTime > 0) {
                    setColor(0x2498DBFF);
                    float clientTickHeight =
                            clientTickTime * 1e-6f / resolutionScaleFactor * 2;
                    vertex(bufferBuilder, x, y - height);
                    vertex(bufferBuilder, x + width, y - height);
                    vertex(bufferBuilder,
                            x + width, y - height - clientTickHeight);
                    vertex(bufferBuilder, x, y - height - clientTickHeight);
                }

                x += width;
            } while (i != i0);

            // A marker is ten bars wide. After the bar loop, i equals i0 again, so this loop walks
            // the slots in the same oldest-to-newest order.
            final float gcMarkerWidth = 10 * width;
            setColor(0xE82424FF);
            float gcX = padding;
            do {
                // Masking with 0xFF reads the stored byte as 0 to 255.
                final int gcCount = gcCounts[i] & 0xFF;
                i = nextIndex(i);
                if (gcCount > 0) {
                    // Draw diamonds.
                    vertex(bufferBuilder,
                            gcX - gcMarkerWidth, y);
                    vertex(bufferBuilder,
                            gcX, y + gcMarkerWidth);
                    vertex(bufferBuilder,
                            gcX + gcMarkerWidth, y);
                    vertex(bufferBuilder,
                            gcX, y - gcMarkerWidth);
                }
                gcX += width;
            } while (i != i0);

            // One divided by the scale factor gives lines one screen pixel thick in scaled units.
            float dashWidth = 1 / resolutionScaleFactor;

            // Base line and 60, 30 and 15 fps lines (frame time in ms).
            float warningYs[] = {
                    y,
                    y - 16.666666f / resolutionScaleFactor * 2,
                    y - 33.333332f / resolutionScaleFactor * 2,
                    y - 66.666664f / resolutionScaleFactor * 2
            };

            // White with alpha 0x96 makes the reference lines partly transparent.
            setColor(0xffffff96);
            vertex(bufferBuilder, padding, warningYs[0]);
            vertex(bufferBuilder, padding + resolution.func_78326_a() - padding * 2, warningYs[0]);
            vertex(bufferBuilder, padding + resolution.func_78326_a() - padding * 2, warningYs[0] - dashWidth);
            vertex(bufferBuilder, padding, warningYs[0] - dashWidth);

            for (int j = 1; j < warningYs.length; ++j) {
                // Each line spans the same width as the bars, so a bar reaching the 16.67 ms line
                // marks a frame at 60 fps.
                vertex(bufferBuilder, padding, warningYs[j]);
                vertex(bufferBuilder, padding + resolution.func_78326_a() - padding * 2, warningYs[j]);
                vertex(bufferBuilder, padding + resolution.func_78326_a() - padding * 2, warningYs[j] - dashWidth);
                vertex(bufferBuilder, padding, warningYs[j] - dashWidth);
            }

            // All quads queued since the begin call are submitted in one draw.
            tessellator.func_78381_a();
            GlStateManager.func_179098_w(); /* Undoing the damage */
        }
    }

    /**
     * The colour comes from the static fields written by setColor, so setColor must run before the
     * vertices it applies to.
     */
    private static void vertex(BufferBuilder bufferBuilder, float x, float y) {
        bufferBuilder
                .func_181662_b(x, y, z)
                .func_181669_b(red, green, blue, alpha)
                .func_181675_d();
    }

    private static void setColor(int rgba) {
        // The int is packed as RRGGBBAA: 0x24DB3AFF gives red 36, green 219, blue 58 and alpha
        // 255.
        red = rgba >>> 24;
        green = rgba >>> 16 & 0xFF;
        blue = rgba >>> 8 & 0xFF;
        alpha = rgba & 0xFF;
    }

    private static float z = 1f;

    private static int red;

    private static int green;

    private static int blue;

    private static int alpha;

    @SubscribeEvent
    public final void recordFrame(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;
        final int i = this.sampleIndex;
        // Reset the client tick counter if no client tick has been
        // recorded since last frame.
        if (!tickRecorded)
            this.clientTickTimes.set(i, 0);
        tickRecorded = false;

        final long now = System.nanoTime();
        final long frameTime = now - lastFrameNanos;
        lastFrameNanos = now;

        this.frameTimes.set(i, frameTime);
        // Takes the update time since the last frame and resets the shared counter.
        this.updateTimes.set(i, updateTimeNanos.getAndSet(0));

        long gcCount = 0;
        for (int j = 0; j < this.gcBeans.length; ++j) {
            final long lastCount = lastGcCounts[j];
            final long currentCount = this.gcBeans[j].getCollectionCount();
            lastGcCounts[j] = currentCount;
            // Clamping at zero keeps a decreasing counter from subtracting from the total.
            gcCount += Math.max(0, currentCount - lastCount);
        }
        // Capped so the count fits into a byte.
        gcCounts[i] = (byte)Math.min(0xFF, gcCount);

        // Advancing last makes the overlay's starting slot the oldest complete sample.
        this.sampleIndex = nextIndex(i);
    }

    @SubscribeEvent
    public final void recordClientTick(TickEvent.ClientTickEvent event) {
        final int i = sampleIndex;
        if (event.phase == TickEvent.Phase.START) {
            this.clientTickStart = System.nanoTime();
        } else if (event.phase == TickEvent.Phase.END) {
            final long tickTime = System.nanoTime() - clientTickStart;

            if (!tickRecorded) {
                tickRecorded = true;
                this.clientTickTimes.set(i, tickTime);
            } else {
                clientTickTimes.getAndAdd(i, tickTime);
            }
        }
    }

    public static int nextIndex(final int i) {
        // The mask wraps after 2047 back to 0, which matches the 2048-slot arrays; the sizes and
        // the mask must change together.
        return (i + 1) & 0x7FF;
    }

    /**
     * The shared counter named wrUpdateTime accumulates update time between frames, and
     * recordFrame drains it with getAndSet.
     */
    private static final AtomicLong updateTimeNanos =
            Counters.get("wrUpdateTime");

    /**
     * Time when the last frame ended.
     */
    private long lastFrameNanos;

    /**
     * Set by the first client tick end in a frame and cleared by recordFrame.
     */
    private boolean tickRecorded;
    private long clientTickStart;

    /**
     * In nanoseconds.
     */
    public final AtomicLongArray frameTimes =
            new AtomicLongArray(2048);
    /**
     * In nanoseconds.
     */
    public final AtomicLongArray updateTimes =
            new AtomicLongArray(2048);
    /**
     * In nanoseconds.
     */
    public final AtomicLongArray clientTickTimes = new AtomicLongArray(2048);
    private final byte[] gcCounts = new byte[2048];
    /**
     * Written by recordFrame and read by the overlay and recordClientTick.
     */
    public volatile int sampleIndex = 0;
    private final int[] ints = new int[1024];
    private final Tracker tracker = new Tracker();
    /**
     * gcBeans and lastGcCounts are parallel: index j of one matches index j of the other.
     */
    private final GarbageCollectorMXBean[] gcBeans;
    private final long[] lastGcCounts;
}
