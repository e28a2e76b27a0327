// Stand-in for the BarAPI plug-in, which no registry here serves: the stand-in server shows a player's bar
// as "[NAME bar] TEXT". The plug-in itself is the folder stubs/BarAPI.
package me.confuser.barapi;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class BarAPI extends JavaPlugin {
	public static void setMessage(Player player, String message) {
		System.out.println("[" + player.getName() + " bar] " + message);
	}

	public static void setMessage(Player player, String message, int seconds) {
		setMessage(player, message + " (" + seconds + "s)");
	}
}
