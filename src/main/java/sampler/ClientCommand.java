package sampler;

/** /samplerc, the client's sampler command. */
public final class ClientCommand extends SamplerCommand {
    public ClientCommand() {
        super("samplerc");
    }
}
