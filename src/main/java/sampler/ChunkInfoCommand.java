/*
 * Reports the state of one loaded chunk to the command sender. The chunk comes from explicit x and
 * z arguments or from the sender's position, and an optional third argument switches to another
 * dimension's world. The reply covers status flags, which block-storage sections are allocated,
 * and counts of tile entities and entities. A missing world or chunk gets a message and ends the
 * command before any status is printed.
 */
package sampler;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.util.ClassInheritanceMultiMap;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;

public final class ChunkInfoCommand extends SubCommand {

    @Override
    public final String getName() {
        return "chunkinfo";
    }

    @Override
    public final String getUsage() {
        return "[<x> <z> [<dimId>]]";
    }

    @Override
    public final Collection getTabCompletions(CommandContext sender) {
        // Each suggestion shows one accepted argument shape: none, x and z, or x, z and a
        // dimension id.
        return Arrays.asList("", "0 1", "0 1 0", "0 1 123");
    }

    @Override
    public final boolean validateArgs(List args,
            Map properties) {
        // Besides the 0 to 3 bound, exactly one argument is refused, because an x without a z
        // cannot name a chunk.
        return super.hasArgCount(args, properties, 0, 3) && args.size() != 1;
    }

    @Override
    public final void processCommand(CommandContext sender, List args,
            Map properties) {
        final int originX, originZ;
        if (args.size() >= 2) {
            originX = parseInt((String) args.get(0));
            originZ = parseInt((String) args.get(1));
        } else {
            final BlockPos position = sender.commandSender.func_180425_c();
            // Shifting right by 4 floors the block coordinate divided by 16, so block 17 gives
            // chunk 1 and block -1 gives chunk -1.
            originX = position.func_177958_n() >> 4;
            originZ = position.func_177952_p() >> 4;
        }

        World world = sender.getWorld();

        if (args.size() == 3) {
            final int dimension = parseInt((String) args.get(2));
            // The dimension lookup replaces the sender's own world, and a null result ends the
            // command.
            if ((world = SamplerMod.sampler.getWorld(dimension)) == null) {
                sender.reply("The specified dimension id %d is unavailable.",
                        dimension);
                return;
            }
        }

        final Chunk chunk;
        if ((chunk = world.func_72964_e(originX, originZ)) == null) {
            sender.reply("The specified chunk doesn't exist.");
            return;
        }

        // Only an instance of exactly Chunk is described; any subclass is reported as empty.
        if (chunk.getClass() != Chunk.class) {
            sender.reply("The specified chunk is empty.");
            return;
        }

        sender.reply("Chunk at %d / %d (%d / %d), dim %d:",
                originX, originZ,
                chunk.field_76635_g, chunk.field_76647_h,
                world.field_73011_w.getDimension());

        final Boolean requiresSkyLightUpdate;
        try {
            Field skyLightField;
            try {
                // The flag is read by reflection under one field name, or under the other if the
                // first is absent. Any reflection failure surfaces as a RuntimeException after the
                // header line was already sent. The reply shows the flag's negation.
                skyLightField = Chunk.class.getDeclaredField("field_76650_s");
            } catch (NoSuchFieldException ex) {
                skyLightField = Chunk.class.getDeclaredField("isGapLightingUpdated");
            }
            skyLightField.setAccessible(true);
            requiresSkyLightUpdate = !skyLightField.getBoolean(chunk);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        sender.reply("loaded: %b, populated: %b, lit: %b",
                chunk.func_177410_o(),
                chunk.func_177419_t(),
                chunk.func_177423_u());
        sender.reply("relit: %s, ticked: %b, ready: %b",
                requiresSkyLightUpdate,
                chunk.func_186035_j(),
                chunk.func_150802_k());
        final ExtendedBlockStorage[] storages = chunk.func_76587_i();
        int storageCount = 0;
        String storageMap = "";
        // One character per section slot, in array order: x for allocated, a dot for null. A
        // 16-slot array with only the first two allocated prints 2 / 16 (xx..............).
        for (ExtendedBlockStorage storage : storages) {
            if (storage != null) {
                storageCount += 1;
                storageMap += "x";
            } else {
                storageMap += ".";
            }
        }
        sender.reply("EBS alloc: %d / %d (%s)",
                storageCount, storages.length,
                storageMap);

        sender.reply("Tile entities: " + chunk.func_177434_r().size());
        int entityCount = 0;
        // The entity total is the sum of the sizes of every multimap the chunk returns.
        for (ClassInheritanceMultiMap list : chunk.func_177429_s()) {
            entityCount += list.size();
        }
        sender.reply("Entities: %d", entityCount);
    }
}
