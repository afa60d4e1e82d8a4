// Stand-in for Minecraft 1.12.2: the vertex layouts; field_181706_f is position and colour.
package net.minecraft.client.renderer.vertex;

public class DefaultVertexFormats {
    public static final VertexFormat field_181706_f = new VertexFormat();
}
