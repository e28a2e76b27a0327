// Stand-in for the Bukkit API, which no registry here serves: only what ClearChat and the stand-in server call.
package org.bukkit.command;

/** The server's console: it holds every permission and prints what it receives as it is. */
public class ConsoleCommandSender implements CommandSender {
	public void sendMessage(String message) {
		System.out.println(message);
	}

	public boolean hasPermission(String name) {
		return true;
	}

	public String getName() {
		return "CONSOLE";
	}
}
