package sampler;

/** Made on the client at preInit; nothing in this version hooks into it. */
public final class ClientHooks {
}
