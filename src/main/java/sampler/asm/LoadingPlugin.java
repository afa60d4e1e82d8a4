/*
 * Sets up a Forge loading plugin that reads sampler settings when constructed and can start
 * sampling before the game loads. Settings come from a bundled default INI, overlaid with the
 * user's INI under the game directory. When startup sampling is enabled, the constructor starts
 * the shared SamplingController and logs whether it started. injectData registers Transformer with
 * the launch class loader and only then reads Transformer.instance, so transformer is unset before
 * that call.
 */
package sampler.asm;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import net.minecraft.launchwrapper.Launch;
import net.minecraft.launchwrapper.LaunchClassLoader;
import net.minecraftforge.fml.relauncher.IFMLLoadingPlugin;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import sampler.SamplingController;
import sampler.IniFiles;
import sampler.IniConfig;
import sampler.ConfigException;

/**
 * Keeps the plugin's own package out of class transformation.
 */
@IFMLLoadingPlugin.TransformerExclusions("sampler.asm")
public class LoadingPlugin implements IFMLLoadingPlugin {

	/**
	 * Assigned in the constructor, so getInstance returns null until the plugin is constructed.
	 */
	private static LoadingPlugin instance;

	public final Logger logger;
	public final SamplingController controller;
	public final SamplerSettings config;

	public Transformer transformer;

	public LoadingPlugin() {
		instance = this;
		logger = LogManager.getLogger("sampler-core");
		config = loadConfig();
		if(config.sampleStartup) {
			controller = SamplingController.getInstance();
			if(controller.start(true)) {
				logger.info("startup sampling started");
			} else {
				logger.warn("startup sampling start failed");
			}
		} else {
			// Null when startup sampling is off, so callers must check before use.
			controller = null;
		}
	}

	private static SamplerSettings loadConfig() {
		SamplerSettings settings = new SamplerSettings();
		try {
			IniConfig defaultConfig = IniFiles.loadResource(LoadingPlugin.class.getClassLoader(), "sampler/config.ini");
			IniFiles.apply(defaultConfig, settings);
			Map<String,Object> state = Launch.blackboard;
			// Takes --gameDir from the launch arguments on the blackboard; a missing blackboard,
			// map or non-string value falls back to the working directory.
			String gameDir = state != null && state.get("launchArgs") instanceof Map && ((Map<?,?>)state.get("launchArgs")).get("--gameDir") instanceof String ? (String)((Map<?,?>)state.get("launchArgs")).get("--gameDir") : null;
			if(gameDir==null) {
				gameDir = ".";
			}
			Path ini = Paths.get(gameDir, "config", "sampler.ini");
			if(Files.exists(ini)) {
				IniConfig userConfig = IniFiles.load(ini);
				IniFiles.apply(userConfig, settings);
				// User values are applied first so they survive being written back; the file is
				// rewritten only when the merged result differs from the user's file.
				IniFiles.update(settings, defaultConfig);
				if(!defaultConfig.equals(userConfig)) {
					IniFiles.save(defaultConfig, ini);
				}
			} else {
				if(!Files.exists(ini.getParent())) {
					Files.createDirectories(ini.getParent());
				}
				IniFiles.save(defaultConfig, ini);
			}
			return settings;
		} catch(ConfigException | IOException e) {
			// Config or I/O failures abort plugin construction with an unchecked exception.
			throw new RuntimeException(e);
		}
	}

	public static LoadingPlugin getInstance() {
		return instance;
	}

	@Override
	public String[] getASMTransformerClass() {
		return null;
	}

	@Override
	public String getModContainerClass() {
		return null;
	}

	@Override
	public String getSetupClass() {
		return null;
	}

	@Override
	public void injectData(Map<String, Object> data) {
		// The cast assumes the context loader is a LaunchClassLoader; any other loader throws
		// ClassCastException.
		LaunchClassLoader classLoader = (LaunchClassLoader)Thread.currentThread().getContextClassLoader();
		classLoader.registerTransformer(Transformer.class.getName());
		transformer = Transformer.instance;
	}

	@Override
	public String getAccessTransformerClass() {
		return null;
	}
}
