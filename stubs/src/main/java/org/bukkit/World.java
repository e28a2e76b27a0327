// Stand-in for the Bukkit API, which no registry here serves: only what ClearChat and the stand-in server call.
package org.bukkit;

public final class World {
	private final String name;

	public World(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "World{name=" + name + "}";
	}
}
