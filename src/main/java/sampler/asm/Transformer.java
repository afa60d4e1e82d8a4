/*
 * Rewrites six game classes as they load so that they report timings to Hooks: a
 * channel-activation callback in NetworkManager, a nanoTime pair around the client world tick in
 * Minecraft.runTick, and instrumented copies (update_instr, chunktick_instr) of the entity-update
 * and chunk-tick methods that report time per element. Call sites in the callers are wrapped so
 * that Hooks.useInstrumented chooses the copy or the original at run time. Each patch is guarded
 * by one of three flags taken from SamplerSettings at construction; a failed patch logs a "bce
 * failed" warning and clears its flag, so later classes in that area are left as they are. Because
 * the class is written without computed frames or maxima, every edit adjusts maxStack, maxLocals
 * and stack-map frames itself, and CheckClassAdapter validates the result.
 */
package sampler.asm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import net.minecraft.launchwrapper.IClassTransformer;
import net.minecraftforge.fml.common.asm.transformers.deobf.FMLDeobfuscatingRemapper;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.IincInsnNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TryCatchBlockNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.objectweb.asm.util.CheckClassAdapter;

public class Transformer implements IClassTransformer {
    public Transformer() {
        // LoadingPlugin must already hold its config here; the three flags are copied once, and
        // transform may later clear them.
        final SamplerSettings config = LoadingPlugin.getInstance().config;

        networkPatchEnabled = config.baseEdits.enableNetworkInstrumentation;
        minecraftPatchEnabled = config.baseEdits.enableClientInstrumentation;
        worldPatchEnabled = config.baseEdits.enableGameObjectInstrumentation;

        // Set only after the flags are filled in, so code reaching the transformer through this
        // field sees them initialised.
        instance = this;
    }

    @Override
    public byte[] transform(final String name, final String transformedName, final byte[] bytes) {
        // A cheap name filter comes first: every other class is returned as the same array,
        // without parsing.
        switch (transformedName) {
        case "net.minecraft.network.NetworkManager":
        case "net.minecraft.client.Minecraft":
        case "net.minecraft.world.WorldClient":
        case "net.minecraft.world.WorldServer":
        case "net.minecraft.world.World":
        case "net.minecraft.client.multiplayer.ChunkProviderClient":
            break;
        default:
            return bytes;
        }

        final ClassNode cn = new ClassNode(Opcodes.ASM5);
        // Flags 0 keep frames in their compressed form (F_SAME, F_APPEND and so on), which is the
        // form addTimingLocal and the inserted FrameNodes work with.
        new ClassReader(bytes).accept(cn, 0);

        switch (transformedName) {
        case "net.minecraft.network.NetworkManager":
            // The && short-circuits: once a flag is false the injection is not attempted, and an
            // injection that fails turns the flag off.
            this.networkPatchEnabled = this.networkPatchEnabled && injectNetworkHook(cn);
            break;
        case "net.minecraft.client.Minecraft":
            this.minecraftPatchEnabled = this.minecraftPatchEnabled && injectRunTickTiming(cn);
            // The world flag is shared by four classes, so a failure in one stops world patches in
            // every class transformed after it. This wraps runTick's updateEntities call so that
            // it can go to update_instr, the copy that injectUpdateEntitiesTiming adds to World.
            this.worldPatchEnabled = this.worldPatchEnabled && wrapCallWithWorldCheck(cn, "runTick", "func_71407_l", "updateEntities", "func_72939_s", "update_instr");
            break;
        case "net.minecraft.world.WorldClient":
            this.worldPatchEnabled = this.worldPatchEnabled && wrapCallWithWorldCheck(cn, "tick", "func_72835_b", "tick", "func_73156_b", "chunktick_instr");
            break;
        case "net.minecraft.world.WorldServer":
            // Runs three edits in sequence and stops at the first that returns false; the 2 asks
            // for two hasNext loops in updateBlocks to be timed.
            this.worldPatchEnabled = this.worldPatchEnabled && injectChunkTickTiming(cn, "updateBlocks", "func_147456_g", 2)
                    && wrapCallWithWorldCheck(cn, "updateEntities", "func_72939_s", "updateEntities", "func_72939_s", "update_instr")
                    && wrapCallWithWorldCheck(cn, "tick", "func_72835_b", "updateBlocks", "func_147456_g", "chunktick_instr");
            break;
        case "net.minecraft.world.World":
            this.worldPatchEnabled = this.worldPatchEnabled && injectUpdateEntitiesTiming(cn);
            break;
        case "net.minecraft.client.multiplayer.ChunkProviderClient":
            this.worldPatchEnabled = this.worldPatchEnabled && injectChunkTickTiming(cn, "tick", "func_73156_b", 1);
            break;
        }

        // ClassWriter(0) computes neither maxima nor frames, so the maxStack, maxLocals and
        // FrameNode edits made above are what end up in the class.
        final ClassWriter cw = new ClassWriter(0);
        // CheckClassAdapter validates the events as they are written; any error is rethrown with
        // the class name, so a bad patch stops the class from loading instead of producing invalid
        // bytes.
        final CheckClassAdapter cv = new CheckClassAdapter(cw);
        try {
            cn.accept(cv);
        } catch (final Throwable e) {
            throw new RuntimeException("error checking class " + name, e);
        }
        return cw.toByteArray();
    }

    /**
     * Adds Hooks.onChannelActive(this) to channelActive, found by plain name only, with no
     * descriptor or SRG check; the first method of that name is used.
     */
    private static boolean injectNetworkHook(final ClassNode cn) {
        MethodNode method = null;
        for (final MethodNode mn : cn.methods) {
            if (mn.name.equals("channelActive")) {
                method = mn;
                break;
            }
        }
        if (method == null) {
            LoadingPlugin.getInstance().logger.warn("bce failed (a1)");
            return false;
        }

        for (final ListIterator<AbstractInsnNode> li = method.instructions.iterator(); li.hasNext(); ) {
            final AbstractInsnNode node = li.next();
            if (node.getOpcode() == Opcodes.INVOKEVIRTUAL) {
                // step back so the hook is placed two instructions before the first virtual call
                li.previous();
                li.previous();
                li.previous();
                // Each add() lands after the one before, so ALOAD 0 comes before the static call;
                // the pair pushes and pops one reference and leaves the stack as it was.
                li.add(new VarInsnNode(Opcodes.ALOAD, 0));
                li.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "sampler/Hooks", "onChannelActive", "(Lnet/minecraft/network/NetworkManager;)V", false));
                return true;
            }
        }

        LoadingPlugin.getInstance().logger.warn("bce failed (a2)");
        return false;
    }

    /**
     * Times the client world tick inside runTick and hands the elapsed nanoseconds to
     * Hooks.addWorldUpdateTime.
     */
    private static boolean injectRunTickTiming(final ClassNode cn) {
        final MethodNode method = findMethod(cn, "runTick", "func_71407_l");
        if (method == null) {
            LoadingPlugin.getInstance().logger.warn("bce failed (b1)");
            return false;
        }

        for (final ListIterator<AbstractInsnNode> li = method.instructions.iterator(); li.hasNext(); ) {
            final AbstractInsnNode insn = li.next();
            if (insn.getOpcode() == Opcodes.INVOKEVIRTUAL) {
                final MethodInsnNode node = (MethodInsnNode) insn;
                // Only INVOKEVIRTUAL calls to WorldClient tick count; the owner may match as the
                // runtime name or the remapped name.
                if (matchesCall(node, "net/minecraft/client/multiplayer/WorldClient", "tick", "func_72835_b")) {
                    AbstractInsnNode anchor = node.getPrevious();
                    // The receiver must be loaded by ALOAD then GETFIELD directly before the call
                    // so that the start time can be pushed beneath it; any other shape fails at
                    // once, without trying later calls.
                    if (anchor.getOpcode() != Opcodes.GETFIELD) {
                        LoadingPlugin.getInstance().logger.warn("bce failed (b2)");
                        return false;
                    }
                    anchor = anchor.getPrevious();
                    if (anchor.getOpcode() != Opcodes.ALOAD) {
                        LoadingPlugin.getInstance().logger.warn("bce failed (b3)");
                        return false;
                    }

                    // start time before the world is loaded, elapsed time after the tick call
                    method.instructions.insertBefore(anchor, new MethodInsnNode(Opcodes.INVOKESTATIC, "java/lang/System", "nanoTime", "()J", false));
                    // insert(node, x) puts x right after node, so these lines run in reverse
                    // order: nanoTime, LSUB, LNEG, then Hooks.addWorldUpdateTime. For a start of 1000 and an end of
                    // 1500, LSUB gives -500 and LNEG gives 500.
                    method.instructions.insert(node, new MethodInsnNode(Opcodes.INVOKESTATIC, "sampler/Hooks", "addWorldUpdateTime", "(J)V", false));
                    method.instructions.insert(node, new InsnNode(Opcodes.LNEG));
                    method.instructions.insert(node, new InsnNode(Opcodes.LSUB));
                    method.instructions.insert(node, new MethodInsnNode(Opcodes.INVOKESTATIC, "java/lang/System", "nanoTime", "()J", false));

                    // Peak is start and end together, two longs or four slots, right after the
                    // second nanoTime; maxStack is only ever raised here, never lowered.
                    method.maxStack = Math.max(method.maxStack, 4);
                    return true;
                }
            }
        }
        LoadingPlugin.getInstance().logger.warn("bce failed (b4)");
        return false;
    }

    /**
     * Only the first matching call is wrapped, and owner null matches any owner. DUP copies only
     * the top of the stack, so the call must take its receiver and nothing else, and that receiver
     * must be a World for Hooks.useInstrumented.
     */
    private static boolean wrapCallWithWorldCheck(final ClassNode cn, final String name, final String srgName, final String callName, final String callSrgName, final String replacement) {
        final MethodNode method = findMethod(cn, name, srgName);
        if (method == null) {
            LoadingPlugin.getInstance().logger.warn("bce failed (c1, {})", cn.name);
            return false;
        }

        for (final ListIterator<AbstractInsnNode> li = method.instructions.iterator(); li.hasNext(); ) {
            final AbstractInsnNode node = li.next();
            if (node.getType() == AbstractInsnNode.METHOD_INSN) {
                final MethodInsnNode callNode = (MethodInsnNode) node;
                if (matchesCall(callNode, null, callName, callSrgName)) {
                    // first instruction after the call that is no label or line number
                    AbstractInsnNode anchor = callNode.getNext();
                    while (anchor != null && (anchor.getType() == AbstractInsnNode.LABEL || anchor.getType() == AbstractInsnNode.LINE)) {
                        anchor = anchor.getNext();
                    }

                    // if Hooks.useInstrumented(world) is true, call the replacement method instead of the original one
                    final LabelNode callReplacement = new LabelNode();
                    final LabelNode afterCall = new LabelNode();
                    // Once all insertions are done the code reads DUP, useInstrumented, IFNE
                    // callReplacement, original call, GOTO afterCall, callReplacement, frame,
                    // replacement call, afterCall, optional frame. With receiver r: DUP gives [r,
                    // r], useInstrumented leaves [r, int], and IFNE pops the int, so both branches
                    // start from [r].
                    method.instructions.insertBefore(callNode, new InsnNode(Opcodes.DUP));
                    // DUP is the only extra stack use, one slot above the original peak.
                    method.maxStack += 1;
                    method.instructions.insertBefore(callNode, new MethodInsnNode(Opcodes.INVOKESTATIC, "sampler/Hooks", "useInstrumented", "(Lnet/minecraft/world/World;)Z", false));
                    method.instructions.insertBefore(callNode, new JumpInsnNode(Opcodes.IFNE, callReplacement));
                    // afterCall is a branch target and needs a frame; F_SAME declares an empty
                    // stack and the previous frame's locals. It is left out when a frame already
                    // follows, because two frames at one code offset are invalid.
                    if (anchor == null || anchor.getType() != AbstractInsnNode.FRAME) {
                        method.instructions.insert(callNode, new FrameNode(Opcodes.F_SAME, 0, null, 0, null));
                    }
                    // insert(callNode, x) puts x right after the call, so these lines run in
                    // reverse and the GOTO, inserted last, ends up first.
                    method.instructions.insert(callNode, afterCall);
                    // Invoked virtually on the same owner with the same descriptor, so that class
                    // must define the named method; update_instr and chunktick_instr are the names
                    // cloneMethod gives in this class's other injections.
                    method.instructions.insert(callNode, new MethodInsnNode(Opcodes.INVOKEVIRTUAL, callNode.owner, replacement, callNode.desc, false));
                    // callReplacement is reached only through the IFNE, with the receiver still on
                    // the stack, so its frame is F_SAME1 with the call's owner as the one stack
                    // item.
                    method.instructions.insert(callNode, new FrameNode(Opcodes.F_SAME1, 0, null, 1, new Object[] { callNode.owner }));
                    method.instructions.insert(callNode, callReplacement);
                    method.instructions.insert(callNode, new JumpInsnNode(Opcodes.GOTO, afterCall));

                    return true;
                }
            }
        }

        LoadingPlugin.getInstance().logger.warn("bce failed (c2, {})", cn.name);
        return false;
    }

    /**
     * Parallel tables indexed by j: try block 2 holds the World updateEntity call and try block 3
     * holds the ITickable update call.
     */
    private static final int[] TRY_BLOCK_INDEXES = { 2, 3 };
    private static final String[] OWNER_CLASSES = { "net/minecraft/world/World", "net/minecraft/util/ITickable" };
    private static final String[] TICK_METHOD_NAMES = { "updateEntity", "update" };
    private static final String[] TICK_METHOD_SRG_NAMES = { "func_72870_g", "func_73660_a" };

    /**
     * Copies updateEntities to update_instr and, in the copy only, times each per-element tick
     * call in two loops, reporting through addEntityUpdateTime and addTileEntityUpdateTime.
     */
    private static boolean injectUpdateEntitiesTiming(final ClassNode cn) {
        final MethodNode method = findMethod(cn, "updateEntities", "func_72939_s");
        if (method == null) {
            LoadingPlugin.getInstance().logger.warn("bce failed (d1)");
            return false;
        }
        // The fixed try-block indexes only fit a method with exactly four try/catch blocks, so any
        // other count fails before the class is changed.
        if (method.tryCatchBlocks.size() != 4) {
            LoadingPlugin.getInstance().logger.warn("bce failed (d2)");
            return false;
        }

        final MethodNode newMethod = cloneMethod(method, "update_instr");
        cn.methods.add(newMethod);
        // Room for the seven-slot peak of the timing sequence traced below.
        newMethod.maxStack = Math.max(newMethod.maxStack, 7);
        // Slot of the long start time, added to the copy, so the original method's slots stay
        // unchanged.
        final int startVar = addTimingLocal(cn, newMethod, Opcodes.LONG);

        for (int j = 0; j < TRY_BLOCK_INDEXES.length; j++) {
            final int i = TRY_BLOCK_INDEXES[j];

            // Scanning begins at the try block's start label and runs forward through the loop
            // body.
            AbstractInsnNode node = newMethod.tryCatchBlocks.get(i).start;
            MethodInsnNode target = null; // the single tick call inside the try block
            // Position of the start label, used to tell backward jumps from forward ones.
            final int startIndex = newMethod.instructions.indexOf(node);
            scan:
            while ((node = node.getNext()) != null) {
                switch (node.getOpcode()) {
                case Opcodes.INVOKEVIRTUAL:
                case Opcodes.INVOKEINTERFACE:
                    {
                        final MethodInsnNode callNode = (MethodInsnNode) node;
                        if (matchesCall(callNode, OWNER_CLASSES[j], TICK_METHOD_NAMES[j], TICK_METHOD_SRG_NAMES[j])) {
                            // A second matching call in the same stretch makes the target
                            // ambiguous, so the patch fails.
                            if (target != null) {
                                LoadingPlugin.getInstance().logger.warn("bce failed (d3, {})", j);
                                return false;
                            }
                            target = callNode;
                        }
                        break;
                    }
                default:
                    {
                        if (node.getType() != AbstractInsnNode.JUMP_INSN) {
                            break;
                        }
                        // a backward jump marks the end of the loop around the try block
                        final JumpInsnNode jumpNode = (JumpInsnNode) node;
                        if (newMethod.instructions.indexOf(jumpNode.label) < startIndex) {
                            // node becomes the loop head label, where the start time is stored
                            // below.
                            node = jumpNode.label;
                            break scan;
                        } else {
                            break;
                        }
                    }
                }
            }
            // null means the end of the method came with no backward jump.
            if (node == null) {
                LoadingPlugin.getInstance().logger.warn("bce failed (d4, {})", j);
                return false;
            }
            if (target == null) {
                LoadingPlugin.getInstance().logger.warn("bce failed (d5, {})", j);
                return false;
            }

            // Placed before the loop head label, so it runs once on entry; the back edge jumps to
            // the label and skips it, and later elements take their start from the LSTORE after
            // each hook.
            newMethod.instructions.insertBefore(node, new MethodInsnNode(Opcodes.INVOKESTATIC, "java/lang/System", "nanoTime", "()J", false));
            newMethod.instructions.insertBefore(node, new VarInsnNode(Opcodes.LSTORE, startVar));

            final String hookName;
            final String argName;
            if (i == 2) {
                // updateEntity is called with the world and one argument; DUP_X1 keeps a copy of
                // the argument for the hook. With [world, e], DUP_X1 gives [e, world, e], and the
                // call leaves [e].
                newMethod.instructions.insertBefore(target, new InsnNode(Opcodes.DUP_X1));
                hookName = "addEntityUpdateTime";
                // Cuts "(L" from the front and ";)" with what follows from the back, so "(LFoo;)V"
                // gives "Foo"; this assumes a single object parameter.
                argName = target.desc.substring(2, target.desc.indexOf(')') - 1);
            } else if (i == 3) {
                // update takes only its receiver, so a plain DUP keeps a copy for the hook, whose
                // parameter type is the call's owner.
                newMethod.instructions.insertBefore(target, new InsnNode(Opcodes.DUP));
                hookName = "addTileEntityUpdateTime";
                argName = target.owner;
            } else {
                // Only the entries 2 and 3 are handled; any other value in TRY_BLOCK_INDEXES
                // throws here.
                throw new IllegalStateException();
            }
            // Inserted in reverse, giving after the call: nanoTime, DUP2_X1, LLOAD start, LSUB,
            // hook, LSTORE start. With [e], now 1500 and start 1000: [e, 1500], [1500, e, 1500],
            // [1500, e, 1500, 1000], [1500, e, 500], then hook(e, 500) leaves [1500], which
            // becomes the next start. The peak of long, reference, long, long is seven slots.
            newMethod.instructions.insert(target, new VarInsnNode(Opcodes.LSTORE, startVar));
            newMethod.instructions.insert(target, new MethodInsnNode(Opcodes.INVOKESTATIC, "sampler/Hooks", hookName, "(L" + argName + ";J)V", false));
            newMethod.instructions.insert(target, new InsnNode(Opcodes.LSUB));
            newMethod.instructions.insert(target, new VarInsnNode(Opcodes.LLOAD, startVar));
            newMethod.instructions.insert(target, new InsnNode(Opcodes.DUP2_X1));
            newMethod.instructions.insert(target, new MethodInsnNode(Opcodes.INVOKESTATIC, "java/lang/System", "nanoTime", "()J", false));
        }

        return true;
    }

    /**
     * Instruments the first iterations iterator loops whose hasNext/next/CHECKCAST pattern
     * matches. It reports per element through Hooks.addChunkTickTime on a copy of the method.
     */
    private static boolean injectChunkTickTiming(final ClassNode cn, final String name, final String srgName, int iterations) {
        final MethodNode method = findMethod(cn, name, srgName);
        if (method == null) {
            LoadingPlugin.getInstance().logger.warn("bce failed (e1, {})", cn.name);
            return false;
        }

        // Only the copy is instrumented; the original method is left as it was.
        final MethodNode newMethod = cloneMethod(method, "chunktick_instr");
        cn.methods.add(newMethod);
        // shifted by one because the chunk local is added in front of it
        final int startVarIdx = addTimingLocal(cn, newMethod, Opcodes.LONG) + 1;
        // The chunk local takes the first free slot and pushes the long up by one, so the locals
        // become [this, Chunk, long], or [Chunk, long] in a static method.
        final int chunkIdx = addTimingLocal(cn, newMethod, "net/minecraft/world/chunk/Chunk");

        // state tracks one loop: 0 seeks hasNext, 1 seeks next, 2 needs the CHECKCAST right after
        // next, 3 stores the cast value, 4 seeks the jump back to the loop head, and then it
        // returns to 0.
        LabelNode target = null;
        int state = 0;
        for (final Iterator<AbstractInsnNode> i = newMethod.instructions.iterator(); i.hasNext(); ) {
            AbstractInsnNode node = i.next();
            switch (state) {
            case 0:
                if (node.getOpcode() != Opcodes.INVOKEINTERFACE) {
                    break;
                }
                final MethodInsnNode callNode = (MethodInsnNode) node;
                if (!callNode.name.equals("hasNext") || !callNode.desc.equals("()Z")) {
                    break;
                }
                // the label before the hasNext() check is the loop head
                while ((node = node.getPrevious()) != null && node.getType() != AbstractInsnNode.LABEL) {
                    // iterating
                }
                // Reaching the start of the method without a label leaves no loop head to mark.
                if (node == null) {
                    LoadingPlugin.getInstance().logger.warn("bce failed (e2, {})", cn.name);
                    return false;
                }
                target = (LabelNode) node;

                // As in injectUpdateEntitiesTiming, this store sits before the loop head and runs
                // once; later starts come from the LSTORE after each report.
                newMethod.instructions.insertBefore(target, new MethodInsnNode(Opcodes.INVOKESTATIC, "java/lang/System", "nanoTime", "()J", false));
                newMethod.instructions.insertBefore(target, new VarInsnNode(Opcodes.LSTORE, startVarIdx));
                state++;
                break;
            case 1:
                if (node.getOpcode() != Opcodes.INVOKEINTERFACE) {
                    break;
                }
                final MethodInsnNode callNode1 = (MethodInsnNode) node;
                if (!callNode1.name.equals("next") || !callNode1.desc.equals("()Ljava/lang/Object;")) {
                    break;
                }
                state++;
                break;
            case 2:
                // The element must be cast right after next(); any other instruction there stops
                // the patch.
                if (node.getOpcode() != Opcodes.CHECKCAST) {
                    LoadingPlugin.getInstance().logger.warn("bce failed (e3, {})", cn.name);
                    return false;
                }
                state++;
                break;
            case 3:
                // keep the chunk from the cast in a local
                newMethod.instructions.insertBefore(node, new InsnNode(Opcodes.DUP));
                newMethod.instructions.insertBefore(node, new VarInsnNode(Opcodes.ASTORE, chunkIdx));
                state++;
                break;
            case 4:
                if (node.getType() != AbstractInsnNode.JUMP_INSN) {
                    break;
                }
                final JumpInsnNode jumpNode = (JumpInsnNode) node;
                // Only a jump to this loop's head counts as the back edge; other jumps in the body
                // are passed over.
                if (jumpNode.label != target) {
                    break;
                }

                // jump back to the loop head: report the time spent on this chunk
                newMethod.instructions.insertBefore(jumpNode, new VarInsnNode(Opcodes.ALOAD, chunkIdx));
                newMethod.instructions.insertBefore(jumpNode, new MethodInsnNode(Opcodes.INVOKESTATIC, "java/lang/System", "nanoTime", "()J", false));
                // With now 1500 and start 1000: [c, 1500], [1500, c, 1500], [1500, c, 1500, 1000],
                // [1500, c, 500], then addChunkTickTime(c, 500) leaves [1500], which is stored as
                // the next start.
                newMethod.instructions.insertBefore(jumpNode, new InsnNode(Opcodes.DUP2_X1));
                newMethod.instructions.insertBefore(jumpNode, new VarInsnNode(Opcodes.LLOAD, startVarIdx));
                newMethod.instructions.insertBefore(jumpNode, new InsnNode(Opcodes.LSUB));
                newMethod.instructions.insertBefore(jumpNode, new MethodInsnNode(Opcodes.INVOKESTATIC, "sampler/Hooks", "addChunkTickTime", "(Lnet/minecraft/world/chunk/Chunk;J)V", false));
                newMethod.instructions.insertBefore(jumpNode, new VarInsnNode(Opcodes.LSTORE, startVarIdx));

                // The peak of long, reference, long, long is seven slots.
                newMethod.maxStack = Math.max(newMethod.maxStack, 7);
                state = 0;
                // iterations counts the matched loops; with 2, the first two loops in method order
                // are patched and the method returns without scanning further.
                if (--iterations == 0) {
                    return true;
                }
                break;
            }
        }

        // Reached when fewer loops matched than were asked for; state shows how far the last one
        // got.
        LoadingPlugin.getInstance().logger.warn("bce failed (e4, {}, {})", state, cn.name);
        return false;
    }

    /**
     * Adds a local of ASM frame type type (a class-name String, a LabelNode or an Opcodes
     * primitive constant) in the slot after this, moves every existing local up by its size, fixes
     * the frames, sets it to zero or null at method entry and returns its slot.
     */
    private static int addTimingLocal(final ClassNode cn, final MethodNode mn, final Object type) {
        final boolean isStatic = (mn.access & Opcodes.ACC_STATIC) != 0;

        // the new local is placed right after 'this', or first in static methods
        final int startVarIdx = isStatic ? 0 : 1;
        // long and double take two local slots; Opcodes.LONG is an Integer, so equals compares
        // boxed values.
        final int size = type.equals(Opcodes.LONG) || type.equals(Opcodes.DOUBLE) ? 2 : 1;
        mn.maxLocals += size;

        // update frames
        {
            // start points of the frame search
            final Queue<AbstractInsnNode> startNodes = new ArrayDeque<>();
            final Set<AbstractInsnNode> visitedSet = new HashSet<>();
            // The first walk starts at the first instruction and stops at the first frame in
            // instruction order, the one frame whose compressed form is relative to the implicit
            // entry frame, which lacks the new local.
            startNodes.add(mn.instructions.getFirst());
            visitedSet.add(startNodes.peek());
            final Set<FrameNode> frameNodes = new HashSet<>();
            for (final AbstractInsnNode node : startNodes) {
                AbstractInsnNode node1 = node;
                // Each walk follows getNext in instruction order up to the first frame; jump
                // targets met on the way are queued once, with visitedSet tracking them.
                do {
                    if (node1.getType() == AbstractInsnNode.FRAME) {
                        frameNodes.add((FrameNode) node1);
                        break;
                    } else if (node1.getType() == AbstractInsnNode.JUMP_INSN) {
                        final JumpInsnNode jumpNode = (JumpInsnNode) node1;
                        if (visitedSet.add(jumpNode.label)) {
                            startNodes.add(jumpNode.label);
                        }
                    }
                } while ((node1 = node1.getNext()) != null);
            }

            for (final FrameNode frameNode : frameNodes) {
                switch (frameNode.type) {
                case Opcodes.F_APPEND:
                    // An append frame adds at most three locals, so with three already there a
                    // fourth won't fit; it becomes a full frame [this, type, ...] with the empty
                    // stack that append frames have.
                    if (frameNode.local.size() > 2) {
                        frameNode.type = Opcodes.F_FULL;
                        final List<Object> list = new ArrayList<>(2 + frameNode.local.size());
                        if (!isStatic) {
                            list.add(cn.name);
                        }
                        list.add(type);
                        list.addAll(frameNode.local);
                        frameNode.local = list;
                        frameNode.stack = Collections.emptyList();
                    } else {
                        // For example, F_APPEND [I] becomes F_APPEND [type, I], with the new local
                        // first, just as its slot is.
                        frameNode.local = insertListElement(frameNode.local, 0, type);
                    }
                    break;
                case Opcodes.F_CHOP:
                    // A chop relative to the entry frame is rejected outright.
                    throw new RuntimeException("invalid frame");
                case Opcodes.F_SAME:
                    // Same as entry becomes entry plus the new local.
                    frameNode.type = Opcodes.F_APPEND;
                    frameNode.local = Arrays.asList(type);
                    break;
                case Opcodes.F_SAME1:
                    // The one stack item is kept and the locals are spelled out as [this, type],
                    // since no compressed form holds both an appended local and a stack item.
                    frameNode.type = Opcodes.F_FULL;
                    frameNode.local = isStatic ? Arrays.asList(type) : Arrays.asList(cn.name, type);
                    break;
                case Opcodes.F_FULL:
                case Opcodes.F_NEW:
                    // Full frames list every local; slot 0 is one entry for this, so list index
                    // and slot agree at startVarIdx.
                    frameNode.local = insertListElement(frameNode.local, startVarIdx, type);
                    break;
                }
            }

            for (final Iterator<AbstractInsnNode> i = mn.instructions.iterator(); i.hasNext(); ) {
                final AbstractInsnNode node = i.next();
                if (node.getType() != AbstractInsnNode.FRAME || frameNodes.contains(node)) {
                    if (node.getType() == AbstractInsnNode.VAR_INSN) {
                        final VarInsnNode varNode = (VarInsnNode) node;
                        // For example, adding a long at slot 1 moves a reference in slot 1 to 3
                        // and a long in slot 2 to 4, while this in slot 0 stays put.
                        if (varNode.var >= startVarIdx) {
                            varNode.var += size;
                        }
                    } else if (node.getType() == AbstractInsnNode.IINC_INSN) {
                        final IincInsnNode iincNode = (IincInsnNode) node;
                        if (iincNode.var >= startVarIdx) {
                            iincNode.var += size;
                        }
                    }
                    continue;
                }
                final FrameNode frameNode = (FrameNode) node;
                switch (frameNode.type) {
                case Opcodes.F_APPEND:
                case Opcodes.F_CHOP:
                case Opcodes.F_SAME:
                case Opcodes.F_SAME1:
                    // Compressed frames after the first are relative to the frame before them,
                    // which already includes the new local, so they stay as they are.
                    continue;
                case Opcodes.F_FULL:
                case Opcodes.F_NEW:
                    // Full frames not rebuilt above need the new entry too; frames in frameNodes
                    // skipped this branch, so none gets it twice.
                    frameNode.local = insertListElement(frameNode.local, startVarIdx, type);
                    break;
                }
            }
        }

        // initialize the new local at the start of the method
        final int storeOpcode;
        final int constOpcode;
        // ASM frames name reference types with a String and uninitialised values with a LabelNode;
        // both start as null.
        if (type instanceof String || type instanceof LabelNode) {
            storeOpcode = Opcodes.ASTORE;
            constOpcode = Opcodes.ACONST_NULL;
        } else if (type.equals(Opcodes.INTEGER)) {
            storeOpcode = Opcodes.ISTORE;
            constOpcode = Opcodes.ICONST_0;
        } else if (type.equals(Opcodes.FLOAT)) {
            storeOpcode = Opcodes.FSTORE;
            constOpcode = Opcodes.FCONST_0;
        } else if (type.equals(Opcodes.DOUBLE)) {
            storeOpcode = Opcodes.DSTORE;
            constOpcode = Opcodes.DCONST_0;
        } else if (type.equals(Opcodes.LONG)) {
            storeOpcode = Opcodes.LSTORE;
            constOpcode = Opcodes.LCONST_0;
        } else {
            throw new IllegalArgumentException("invalid type");
        }
        // Inserted at the head of the list after the shifting pass, so this store keeps
        // startVarIdx; the second insert lands in front of it, giving the constant, then the
        // store.
        mn.instructions.insert(new VarInsnNode(storeOpcode, startVarIdx));
        mn.instructions.insert(new InsnNode(constOpcode));

        return startVarIdx;
    }

    /**
     * Returns a new list with obj at pos and leaves the input unchanged; pos may equal the size to
     * append. [A, B] with pos 1 and X gives [A, X, B]. A null or empty list accepts only pos 0.
     */
    private static List insertListElement(final List list, final int pos, final Object obj) {
        if (list == null || list.isEmpty()) {
            if (pos == 0) {
                return Arrays.asList(obj);
            } else {
                throw new IllegalArgumentException("invalid pos");
            }
        }
        if (pos < 0 || pos > list.size()) {
            throw new IllegalArgumentException("invalid pos");
        }

        final List newList = new ArrayList<>(list.size() + 1);
        for (int i = 0; i < pos; i++) {
            newList.add(list.get(i));
        }
        newList.add(obj);
        for (int i = pos; i < list.size(); i++) {
            newList.add(list.get(i));
        }
        return newList;
    }

    /**
     * Matches by name or remapped name, ignoring the descriptor, so with overloads the first in
     * class order wins; returns null when none matches.
     */
    private static MethodNode findMethod(final ClassNode cn, final String name, final String srgName) {
        for (final MethodNode mn : cn.methods) {
            if (mn.name.equals(name)) {
                return mn;
            }
            if (remapMethodName(cn.name, mn.name, mn.desc).equals(srgName)) {
                return mn;
            }
        }
        return null;
    }

    private static boolean matchesCall(final MethodInsnNode node, final String owner, final String name, final String srgName) {
        return matchesMethod(node.owner, node.name, node.desc, owner, name, srgName);
    }

    private static boolean matchesMethod(final String ownerName, final String name, final String desc, final String expectedOwner, final String expectedName, final String expectedSrgName) {
        // && binds before ||: the call fails to match when an owner is required and neither the
        // raw nor the mapped owner equals it, or when neither the raw name nor the remapped name
        // matches.
        if (expectedOwner != null && !ownerName.equals(expectedOwner) && !FMLDeobfuscatingRemapper.INSTANCE.map(ownerName).equals(expectedOwner)
                || !name.equals(expectedName) && !remapMethodName(ownerName, name, desc).equals(expectedSrgName)) {
            return false;
        }
        return true;
    }

    private static String remapMethodName(final String owner, final String name, final String desc) {
        return FMLDeobfuscatingRemapper.INSTANCE.mapMethodName(owner, name, desc);
    }

    /**
     * Copies a method under a new name with its instructions, try/catch blocks and max sizes; the
     * caller adds the copy to the class.
     */
    private static MethodNode cloneMethod(final MethodNode src, final String newName) {
        final MethodNode dst = new MethodNode(Opcodes.ASM5, src.access, newName, src.desc, src.signature, src.exceptions.toArray(new String[0]));

        dst.maxLocals = src.maxLocals;
        dst.maxStack = src.maxStack;
        // Every label is mapped before any instruction is cloned, because jumps and frames may
        // point to labels further down.
        final Map<LabelNode, LabelNode> labels = new HashMap<>();
        for (final Iterator<AbstractInsnNode> i = src.instructions.iterator(); i.hasNext(); ) {
            final AbstractInsnNode node = i.next();
            if (node.getType() == AbstractInsnNode.LABEL) {
                labels.put((LabelNode) node, new LabelNode());
            }
        }
        for (final Iterator<AbstractInsnNode> i = src.instructions.iterator(); i.hasNext(); ) {
            final AbstractInsnNode node = i.next();
            dst.instructions.add(node.clone(labels));
        }
        for (final TryCatchBlockNode tcbn : src.tryCatchBlocks) {
            // Try/catch ranges use the same map, so they point at the copy's labels, not the
            // original's.
            dst.tryCatchBlocks.add(new TryCatchBlockNode(labels.get(tcbn.start), labels.get(tcbn.end), labels.get(tcbn.handler), tcbn.type));
        }

        return dst;
    }

    /**
     * Holds the most recently constructed transformer.
     */
    static Transformer instance;
    /**
     * Start from the config and are cleared when a patch in their area fails; volatile makes a
     * write made during transformation visible to other threads that read them.
     */
    public volatile boolean networkPatchEnabled;
    public volatile boolean minecraftPatchEnabled;
    public volatile boolean worldPatchEnabled;
}
