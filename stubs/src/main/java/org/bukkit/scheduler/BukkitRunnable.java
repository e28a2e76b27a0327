// Stand-in for the Bukkit API, which no registry here serves: only what ClearChat and the stand-in server call.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
	/** Runs this task on the server's command thread after delay ticks of 50 ms. */
	public void runTaskLater(Plugin plugin, long delay) {
		plugin.getServer().runLater(this, delay);
	}
}
