package sampler;

/** Put on Launch.blackboard as "sampler-api" for other mods to find. */
public final class SamplerApiImpl {
}
