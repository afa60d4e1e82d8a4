// Stand-in for Forge: marks the mod method that checks the remote side's mod list.
package net.minecraftforge.fml.common.network;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NetworkCheckHandler {
}
