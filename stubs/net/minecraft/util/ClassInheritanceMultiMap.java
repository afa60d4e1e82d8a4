// Stand-in for Minecraft 1.12.2: the entities of one 16-block section of a chunk.
package net.minecraft.util;

import java.util.LinkedHashSet;

public class ClassInheritanceMultiMap<T> extends LinkedHashSet<T> {
}
