// Stand-in for the Bukkit API, which no registry here serves: only what ClearChat and the stand-in server call.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	boolean hasPermission(String name);

	String getName();
}
