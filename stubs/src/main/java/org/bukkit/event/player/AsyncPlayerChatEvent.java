// Stand-in for the Bukkit API, which no registry here serves: only what ClearChat and the stand-in server call.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A player's chat line; when a handler cancels it, it reaches nobody. */
public class AsyncPlayerChatEvent {
	private final Player player;
	private boolean cancelled;

	public AsyncPlayerChatEvent(Player player) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
