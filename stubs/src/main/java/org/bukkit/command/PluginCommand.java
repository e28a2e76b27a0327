// Stand-in for the Bukkit API, which no registry here serves: only what ClearChat and the stand-in server call.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
	private final Plugin plugin;
	private final String usage;

	public PluginCommand(String name, String usage, Plugin plugin) {
		super(name);
		this.usage = usage;
		this.plugin = plugin;
	}

	public Plugin getPlugin() {
		return plugin;
	}

	/** Hands the command to its plug-in; when that returns false, the sender gets the usage. */
	@Override
	public boolean execute(CommandSender sender, String label, String[] args) {
		boolean done = plugin.onCommand(sender, this, label, args);
		if (!done) {
			for (String line : usage.replace("<command>", label).split("\n")) {
				sender.sendMessage(line);
			}
		}
		return done;
	}
}
