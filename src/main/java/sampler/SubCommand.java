package sampler;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/** One subcommand of the sampler commands, such as "chunkinfo". */
public abstract class SubCommand {
    public abstract String getName();

    public abstract String getUsage();

    /** Whole argument lines that tab completion offers after the subcommand's name. */
    public abstract Collection getTabCompletions(CommandContext sender);

    public abstract boolean validateArgs(List args, Map properties);

    public abstract void processCommand(CommandContext sender, List args, Map properties);

    /** True when the argument count lies in [min, max] and no property was given. */
    protected boolean hasArgCount(List args, Map properties, int min, int max) {
        return args.size() >= min && args.size() <= max && properties.isEmpty();
    }

    /** The number, or an IllegalArgumentException that the command answers with a reply. */
    protected static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("'" + text + "' is not a valid number.");
        }
    }
}
