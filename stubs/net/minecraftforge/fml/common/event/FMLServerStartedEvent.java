// Stand-in for Forge: an FML lifecycle event.
package net.minecraftforge.fml.common.event;

public class FMLServerStartedEvent {
}
