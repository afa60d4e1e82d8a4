// Stand-in for Minecraft 1.12.2: keeps the vertices (x, y, z, red, green, blue, alpha) of the batch
// begun last.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.vertex.VertexFormat;

public class BufferBuilder {
    public final List<double[]> vertices = new ArrayList<>();
    private final double[] vertex = new double[7];

    public void func_181668_a(int glMode, VertexFormat format) {
        vertices.clear();
    }

    public BufferBuilder func_181662_b(double x, double y, double z) {
        vertex[0] = x;
        vertex[1] = y;
        vertex[2] = z;
        return this;
    }

    public BufferBuilder func_181669_b(int red, int green, int blue, int alpha) {
        vertex[3] = red;
        vertex[4] = green;
        vertex[5] = blue;
        vertex[6] = alpha;
        return this;
    }

    public void func_181675_d() {
        vertices.add(vertex.clone());
    }
}
