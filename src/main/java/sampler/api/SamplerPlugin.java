package sampler.api;

/**
 * Implemented by other mods and listed in their META-INF/services/sampler.api.SamplerPlugin; each
 * one is loaded at preInit.
 */
public interface SamplerPlugin {
    void load();
}
