// Stand-in for the Bukkit API, which no registry here serves: only what ClearChat and the stand-in server call.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/** Holds the loaded plug-ins, their names, their listeners and the server's command map. */
public class PluginManager {
	private final List<Plugin> plugins = new ArrayList<>();
	private final Map<String, Plugin> lookupNames = new HashMap<>();
	private final List<RegisteredListener> handlers = new ArrayList<>();
	private final SimpleCommandMap commandMap;

	public PluginManager(SimpleCommandMap commandMap) {
		this.commandMap = commandMap;
	}

	public Plugin getPlugin(String name) {
		return lookupNames.get(name);
	}

	/** Creates the main class named in the file's plugin.yml through a class loader of its own. */
	public Plugin loadPlugin(File file) throws InvalidPluginException, InvalidDescriptionException {
		try (InputStream in = Plugin.read(file, "plugin.yml")) {
			Plugin.loadingDescription = new PluginDescriptionFile(in);
		} catch (Exception e) {
			throw new InvalidDescriptionException(e);
		}
		try {
			Plugin.loadingFile = file;
			ClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
			Plugin plugin = (Plugin) loader.loadClass(Plugin.loadingDescription.getMain()).getDeclaredConstructor().newInstance();
			plugins.add(plugin);
			lookupNames.put(plugin.getName(), plugin);
			return plugin;
		} catch (Exception e) {
			throw new InvalidPluginException(e);
		}
	}

	/** Registers the commands and aliases of the plug-in's plugin.yml, then calls onEnable. */
	public void enablePlugin(Plugin plugin) {
		if (plugin.enabled) {
			return;
		}
		for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
			Map<String, Object> properties = entry.getValue();
			PluginCommand command = new PluginCommand(entry.getKey(), (String) properties.getOrDefault("usage", "/" + entry.getKey()), plugin);
			commandMap.register(entry.getKey(), command);
			for (Object alias : (List<?>) properties.getOrDefault("aliases", List.of())) {
				commandMap.register(alias.toString(), command);
			}
		}
		plugin.enabled = true;
		plugin.onEnable();
	}

	/** Drops the plug-in's listeners and calls onDisable. */
	public void disablePlugin(Plugin plugin) {
		if (!plugin.enabled) {
			return;
		}
		plugin.enabled = false;
		handlers.removeIf(handler -> handler.getPlugin() == plugin);
		plugin.onDisable();
	}

	public void disablePlugins() {
		for (Plugin plugin : plugins) {
			disablePlugin(plugin);
		}
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				handlers.add(new RegisteredListener(listener, method, plugin));
			}
		}
	}

	public void callEvent(Object event) {
		for (RegisteredListener handler : new ArrayList<>(handlers)) {
			handler.callEvent(event);
		}
	}
}
