/*
 * Wraps a command sender so that a subcommand can reach the sender's world and send it replies
 * built with String.format from a format and arguments.
 */
package sampler;

import net.minecraft.command.ICommandSender;
import net.minecraft.world.World;

/** Who runs a subcommand, and where its replies go. */
public final class CommandContext {
    public final ICommandSender commandSender;

    CommandContext(ICommandSender commandSender) {
        this.commandSender = commandSender;
    }

    public World getWorld() {
        return commandSender.func_130014_f_();
    }

    public void reply(String format, Object... args) {
        commandSender.func_145747_a(String.format(format, args));
    }
}
