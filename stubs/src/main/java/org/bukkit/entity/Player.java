// Stand-in for the Bukkit API, which no registry here serves: only what ClearChat and the stand-in server call.
package org.bukkit.entity;

import java.util.List;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

/** An online player: holds the permissions given at join, exactly as named, and prints what it receives as "[NAME] TEXT". */
public class Player implements CommandSender {
	private final String name;
	private final World world;
	private final List<String> permissions;

	public Player(String name, World world, List<String> permissions) {
		this.name = name;
		this.world = world;
		this.permissions = permissions;
	}

	public String getName() {
		return name;
	}

	public World getWorld() {
		return world;
	}

	public boolean hasPermission(String name) {
		return permissions.contains(name);
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}
}
