package sampler;

/** Keeps the sampler version of the remote side, 0.0 when it has none or an old one. */
public final class SampleManager {
    volatile int remoteMajor;
    volatile int remoteMinor;

    public void setRemoteVersion(int major, int minor) {
        remoteMajor = major;
        remoteMinor = minor;
    }
}
