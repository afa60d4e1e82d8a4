// Stand-in for Minecraft 1.12.2: the base class of commands.
package net.minecraft.command;

public abstract class CommandBase implements ICommand {
}
