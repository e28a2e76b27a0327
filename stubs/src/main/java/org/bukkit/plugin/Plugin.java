// Stand-in for the Bukkit API, which no registry here serves: only what ClearChat and the stand-in server call.
package org.bukkit.plugin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/** A loaded plug-in. Its file and description are set by PluginManager.loadPlugin before a subclass's initializers run. */
public abstract class Plugin {
	static File loadingFile;
	static PluginDescriptionFile loadingDescription;

	private final File file = loadingFile;
	private final PluginDescriptionFile description = loadingDescription;
	private final File dataFolder = new File(file.getParentFile(), description.getName());
	private FileConfiguration config;
	boolean enabled;

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public String getName() {
		return description.getName();
	}

	/** The jar's folder and the plug-in's name. */
	public File getDataFolder() {
		return dataFolder;
	}

	protected File getFile() {
		return file;
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	/** A file of the plug-in's own jar, or null when it holds none of that name. */
	public InputStream getResource(String name) {
		try {
			return read(file, name);
		} catch (IOException e) {
			return null;
		}
	}

	/** Reads a file from a plug-in jar, or from a plug-in folder. */
	static InputStream read(File file, String name) throws IOException {
		if (file.isDirectory()) {
			File entry = new File(file, name);
			return entry.isFile() ? new FileInputStream(entry) : null;
		}
		try (JarFile jar = new JarFile(file)) {
			ZipEntry entry = jar.getEntry(name);
			return entry == null ? null : new ByteArrayInputStream(jar.getInputStream(entry).readAllBytes());
		}
	}

	/** The data folder's config.yml, loaded on first use. */
	public FileConfiguration getConfig() {
		if (config == null) {
			config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
		}
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void onLoad() {
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
