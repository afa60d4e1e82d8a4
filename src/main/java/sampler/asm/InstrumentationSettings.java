/*
 * Holds three switches, read once by Transformer's constructor, that decide whether the network,
 * client and game-object bytecode patches are tried.
 */
package sampler.asm;

import sampler.ConfigEntry;

public class InstrumentationSettings {
    @ConfigEntry(name = "enableGameObjectInstrumentation")
    public boolean enableGameObjectInstrumentation;
    @ConfigEntry(name = "enableClientInstrumentation")
    public boolean enableClientInstrumentation;
    @ConfigEntry(name = "enableNetworkInstrumentation")
    public boolean enableNetworkInstrumentation;
}
