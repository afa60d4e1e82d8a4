/*
 * Groups the sampler's on/off options, each with a ConfigEntry name equal to its field name, plus
 * one nested group; Transformer reads only that group.
 */
package sampler.asm;

import sampler.ConfigEntry;

public class SamplerSettings {
    @ConfigEntry(name = "showDebugTickRate")
    public boolean showDebugTickRate;
    @ConfigEntry(name = "showDebugGraph")
    public boolean showDebugGraph;
    @ConfigEntry(name = "restrictTickRateInfo")
    public boolean restrictTickRateInfo;
    @ConfigEntry(name = "registerTpsCommand")
    public boolean registerTpsCommand;
    @ConfigEntry(name = "enableDownloads")
    public boolean enableDownloads;
    @ConfigEntry(name = "sampleStartup")
    public boolean sampleStartup;
    @ConfigEntry(name = "enableRcon")
    public boolean enableRcon;
    @ConfigEntry(name = "profileSession")
    public boolean profileSession;
    @ConfigEntry(name = "enableAdminCommand")
    public boolean enableAdminCommand;

    /**
     * Final and created here, so it is never null and its switches are always set on this one
     * instance.
     */
    @ConfigEntry(name = "base edits")
    public final InstrumentationSettings baseEdits = new InstrumentationSettings();
}
