// Stand-in for Minecraft 1.12.2: runs the commands registered with it.
package net.minecraft.command;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.fml.common.FMLCommonHandler;

public class CommandHandler {
    private final Map<String, ICommand> commands = new ConcurrentHashMap<>();

    public ICommand func_71560_a(ICommand command) {
        commands.put(command.func_71517_b(), command);
        return command;
    }

    /** Runs the command line; 0 when no command of that name is registered. */
    public int func_71556_a(ICommandSender sender, String rawCommand) {
        final String[] words = (rawCommand.startsWith("/") ? rawCommand.substring(1) : rawCommand).split(" ");
        final ICommand command = commands.get(words[0]);
        if (command == null) {
            return 0;
        }
        command.func_184881_a(FMLCommonHandler.instance().getMinecraftServerInstance(), sender, Arrays.copyOfRange(words, 1, words.length));
        return 1;
    }
}
