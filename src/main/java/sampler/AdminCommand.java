package sampler;

/** /sampleradmin, the server's admin sampler command. */
public final class AdminCommand extends SamplerCommand {
    public AdminCommand() {
        super("sampleradmin");
    }
}
