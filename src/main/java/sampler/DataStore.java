package sampler;

/** Made at preInit; nothing in this version stores data in it. */
public final class DataStore {
}
