package sampler;

/** Made with each PerfOverlay; nothing in this version tracks through it. */
public final class Tracker {
}
