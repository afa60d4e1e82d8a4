// Stand-in for launchwrapper: a transformer that the launch class loader hands each class's bytes.
package net.minecraft.launchwrapper;

public interface IClassTransformer {
    byte[] transform(String name, String transformedName, byte[] basicClass);
}
