/*
 * Forms the base of the sampler chat commands. The first word picks a subcommand by exact name.
 * The other words are split into key=value properties and plain arguments, checked by the
 * subcommand, then run. A missing or unknown name gets the list of names as a reply, failed checks
 * get the usage line, and an IllegalArgumentException from the run is sent back as a reply. Tab
 * completion offers subcommand names for the first word and, after that, the subcommand's whole
 * argument lines that start with the text typed so far.
 */
package sampler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;

/**
 * /&lt;name&gt; &lt;subcommand&gt; &lt;args&gt;: words "key=value" are properties, the others
 * arguments. The sampler commands differ only in their names.
 */
public abstract class SamplerCommand extends CommandBase {
    /**
     * The order of this list sets the order of names in the usage, the help reply and completions.
     */
    private static final List<SubCommand> SUB_COMMANDS = Arrays.<SubCommand>asList(new ChunkInfoCommand());

    private final String name;

    SamplerCommand(String name) {
        this.name = name;
    }

    private static SubCommand find(String name) {
        for (SubCommand subCommand : SUB_COMMANDS) {
            if (subCommand.getName().equals(name)) {
                return subCommand;
            }
        }
        return null;
    }

    private static List<String> names() {
        final List<String> names = new ArrayList<>();
        for (SubCommand subCommand : SUB_COMMANDS) {
            names.add(subCommand.getName());
        }
        return names;
    }

    @Override
    public String func_71517_b() {
        return name;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/" + name + " <" + String.join("|", names()) + ">";
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) {
        final CommandContext context = new CommandContext(sender);
        // Without this check, an empty command would have no first word to look up.
        final SubCommand subCommand = args.length == 0 ? null : find(args[0]);
        if (subCommand == null) {
            context.reply("Subcommands: %s", String.join(", ", names()));
            return;
        }
        final List<String> arguments = new ArrayList<>();
        final Map<String, String> properties = new HashMap<>();
        for (String word : Arrays.asList(args).subList(1, args.length)) {
            final int equals = word.indexOf('=');
            // The test is equals > 0, so a word such as "=5" stays a plain argument. "a=b=c" gives
            // key "a" and value "b=c", and a repeated key keeps the last value.
            if (equals > 0) {
                properties.put(word.substring(0, equals), word.substring(equals + 1));
            } else {
                arguments.add(word);
            }
        }
        if (!subCommand.validateArgs(arguments, properties)) {
            context.reply("/%s %s %s", name, subCommand.getName(), subCommand.getUsage());
            return;
        }
        try {
            subCommand.processCommand(context, arguments, properties);
        } catch (IllegalArgumentException e) {
            context.reply(e.getMessage());
        }
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, BlockPos targetPos) {
        final List<String> completions = new ArrayList<>();
        // An empty argument array is treated like an empty prefix, so every name is offered.
        if (args.length <= 1) {
            for (String subName : names()) {
                if (subName.startsWith(args.length == 0 ? "" : args[0])) {
                    completions.add(subName);
                }
            }
            return completions;
        }
        final SubCommand subCommand = find(args[0]);
        if (subCommand != null) {
            // The words are joined with spaces, so args {"chunkinfo", "0", "1", ""} give "0 1 ",
            // which "0 1 0" matches.
            final String typed = String.join(" ", Arrays.asList(args).subList(1, args.length));
            for (Object completion : subCommand.getTabCompletions(new CommandContext(sender))) {
                if (((String) completion).startsWith(typed)) {
                    completions.add((String) completion);
                }
            }
        }
        return completions;
    }
}
