// Stand-in for Forge: listener priorities (this bus calls listeners in registration order).
package net.minecraftforge.fml.common.eventhandler;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
