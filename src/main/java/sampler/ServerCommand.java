package sampler;

/** /sampler, the server's sampler command. */
public final class ServerCommand extends SamplerCommand {
    public ServerCommand() {
        super("sampler");
    }
}
