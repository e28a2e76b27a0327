// Stand-in for the Bukkit API, which no registry here serves: only what ClearChat and the stand-in server call.
package org.bukkit.command;

public abstract class Command {
	private final String name;
	SimpleCommandMap commandMap;

	protected Command(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public abstract boolean execute(CommandSender sender, String label, String[] args);

	/** Detaches the command from the map it was registered in; the map's own entries are left to the caller. */
	public boolean unregister(SimpleCommandMap commandMap) {
		if (this.commandMap != commandMap) {
			return false;
		}
		this.commandMap = null;
		return true;
	}
}
