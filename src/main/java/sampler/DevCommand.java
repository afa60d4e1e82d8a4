package sampler;

/** /samplerdevc on the client, /samplerdev on the server; registered only with -DINDEV. */
public final class DevCommand extends SamplerCommand {
    public DevCommand(boolean client) {
        super(client ? "samplerdevc" : "samplerdev");
    }
}
