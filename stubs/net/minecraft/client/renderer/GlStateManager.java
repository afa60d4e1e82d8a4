// Stand-in for Minecraft 1.12.2: OpenGL state; nothing is drawn, so these do nothing.
package net.minecraft.client.renderer;

public class GlStateManager {
    public static void func_179131_c(float red, float green, float blue, float alpha) {
    }

    public static void func_179090_x() {
    }

    public static void func_179098_w() {
    }
}
