// Stand-in for the Bukkit API, which no registry here serves: only what ClearChat and the stand-in server call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;

public class YamlConfiguration extends FileConfiguration {
	/** Never throws: a file that is missing or cannot be read or parsed gives an empty configuration. */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.load(file);
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			System.err.println("Cannot load " + file + ": " + e);
		}
		return config;
	}
}
