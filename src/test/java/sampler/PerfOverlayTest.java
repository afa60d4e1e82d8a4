/*
 * Simulates three client frames through tick and render events, then renders the debug overlay
 * into the test tessellator's vertex list. Vertices are counted per color, and the frame bars'
 * positions and heights are compared with the times the overlay recorded. The test then checks
 * that a non-debug element, and the debug element with the graph turned off, draw nothing.
 */
package sampler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Tessellator;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent.ElementType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent.Phase;
import net.minecraftforge.fml.relauncher.Side;

import org.junit.Test;

import sampler.asm.LoadingPlugin;

public class PerfOverlayTest {
    private static List<double[]> ofColor(List<double[]> vertices, int rgb) {
        final List<double[]> found = new ArrayList<>();
        for (double[] v : vertices) {
            // Entries 3 to 5 of a vertex are its red, green and blue, packed here as 0xRRGGBB for
            // comparison.
            if (((int) v[3] << 16 | (int) v[4] << 8 | (int) v[5]) == rgb) {
                found.add(v);
            }
        }
        return found;
    }

    @Test
    public void theDebugScreenShowsTheRecordedFrames() throws Exception {
        new Minecraft();
        final PerfOverlay overlay = TestGame.startMod(Side.CLIENT).overlay;
        final List<double[]> vertices = Tessellator.func_178181_a().func_178180_c().vertices;
        try {
            // Frame n holds n world ticks of 1 ms each.
            for (int frame = 0; frame < 3; frame++) {
                for (int tick = 0; tick < frame; tick++) {
                    Hooks.addWorldUpdateTime(1000000);
                }
                MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(Phase.START));
                // The sleeps make the client tick time and the rest of the frame time nonzero, so
                // the bar heights are measurable.
                Thread.sleep(2);
                MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(Phase.END));
                Thread.sleep(5);
                MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(Phase.END));
            }
            MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Pre(ElementType.DEBUG));

            final List<double[]> frameBars = ofColor(vertices, 0x24DB3A);
            // Each bar is a quad of four vertices, so there is one frame bar for each of the 2048
            // columns.
            assertEquals(4 * 2048, frameBars.size());
            assertEquals(4 * 2, ofColor(vertices, 0xDBCB24).size());
            assertEquals(4 * 3, ofColor(vertices, 0x2498DB).size());
            assertEquals(4 * 4, ofColor(vertices, 0xFFFFFF).size());
            // 854 by 480 scales by 2: 2048 columns over 427 - 2 * 15, the base line at 240 - 15.
            // The three recorded frames stand rightmost, each bar its times in ms, 1 per unit.
            for (int frame = 0; frame < 3; frame++) {
                // The last three columns, 2045 to 2047, hold the recorded frames in order; vertex
                // 0 of each quad is the base and vertex 2 the top.
                final double[] base = frameBars.get(4 * (2045 + frame));
                final double[] top = frameBars.get(4 * (2045 + frame) + 2);
                // Frame time less world update and client tick time is the part the frame bar
                // shows.
                final long time = overlay.frameTimes.get(frame) - overlay.updateTimes.get(frame) - overlay.clientTickTimes.get(frame);
                assertEquals(frame * 1000000, overlay.updateTimes.get(frame));
                assertEquals(225, base[1], 1e-3);
                // Column 2045 gives 15 + 2045 * 397 / 2048, about 411.42.
                assertEquals(15 + (2045 + frame) * 397.0 / 2048, base[0], 1e-2);
                assertEquals(time * 1e-6, base[1] - top[1], 1e-3);
            }

            vertices.clear();
            MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Pre(ElementType.ALL));
            LoadingPlugin.getInstance().config.showDebugGraph = false;
            MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Pre(ElementType.DEBUG));
            assertTrue(vertices.isEmpty());
        } finally {
            // The event bus is shared, so the overlay is removed even when an assertion fails.
            MinecraftForge.EVENT_BUS.unregister(overlay);
        }
    }
}
