// Stand-in for Minecraft 1.12.2: whoever runs a command and reads its replies.
package net.minecraft.command;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public interface ICommandSender {
    void func_145747_a(String message);

    World func_130014_f_();

    BlockPos func_180425_c();
}
