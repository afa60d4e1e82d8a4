// Stand-in for Forge: the name remapper. The stand-in game already carries SRG names, so names map
// to themselves.
package net.minecraftforge.fml.common.asm.transformers.deobf;

public class FMLDeobfuscatingRemapper {
    public static final FMLDeobfuscatingRemapper INSTANCE = new FMLDeobfuscatingRemapper();

    public String map(String typeName) {
        return typeName;
    }

    public String mapMethodName(String owner, String name, String desc) {
        return name;
    }
}
