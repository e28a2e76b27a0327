// Stand-in for a Bukkit server, which no registry here serves: a console program that loads the plug-ins
// named on its command line and reads lines from standard input:
//   join NAME [PERMISSION...]   player NAME comes online with those permissions
//   NAME: /COMMAND ARGS         player NAME runs a command
//   NAME: TEXT                  player NAME chats
//   /COMMAND ARGS               the console runs a command
//   stop (or end of input)      scheduled tasks still run, then every plug-in is disabled
// A player's lines are printed as "[NAME] TEXT", the console's as they are.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public class Server {
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Map<Runnable, Long> tasks = new LinkedHashMap<>();
	private final SimpleCommandMap commandMap = new SimpleCommandMap();
	private final PluginManager pluginManager = new PluginManager(commandMap);
	private final ConsoleCommandSender console = new ConsoleCommandSender();
	private final World world = new World("world");

	/** Loads each plug-in file (a jar, or a folder holding plugin.yml) and calls its onLoad, then enables them in that order. */
	public Server(String... files) throws Exception {
		Bukkit.server = this;
		List<Plugin> loaded = new ArrayList<>();
		for (String file : files) {
			Plugin plugin = pluginManager.loadPlugin(new File(file));
			plugin.onLoad();
			loaded.add(plugin);
		}
		for (Plugin plugin : loaded) {
			pluginManager.enablePlugin(plugin);
		}
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(args);
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null;) {
					lines.add(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		for (String line; !"stop".equals(line = lines.poll(50, TimeUnit.MILLISECONDS));) {
			if (line != null) {
				server.handle(line);
			}
			server.runTasks(false);
		}
		server.stop();
	}

	/** Runs one input line, as described at the top of this file. */
	public void handle(String line) {
		String[] words = line.trim().split(" +");
		if (words[0].equals("join") && words.length > 1) {
			players.put(words[1], new Player(words[1], world, List.of(Arrays.copyOfRange(words, 2, words.length))));
			return;
		}
		CommandSender sender = console;
		if (words[0].endsWith(":")) {
			sender = players.get(words[0].substring(0, words[0].length() - 1));
			line = line.substring(line.indexOf(':') + 1).trim();
		}
		if (sender == null) {
			System.out.println("No player " + words[0] + " is online.");
		} else if (line.startsWith("/")) {
			commandMap.dispatch(sender, line.substring(1));
		} else if (sender instanceof Player) {
			AsyncPlayerChatEvent event = new AsyncPlayerChatEvent((Player) sender);
			pluginManager.callEvent(event);
			if (!event.isCancelled()) {
				broadcastMessage("<" + sender.getName() + "> " + line);
			}
		} else {
			System.out.println("Type join NAME [PERMISSION...], NAME: TEXT, NAME: /COMMAND, /COMMAND or stop.");
		}
	}

	public void runLater(Runnable task, long ticks) {
		tasks.put(task, System.currentTimeMillis() + 50 * ticks);
	}

	/** Runs the scheduled tasks that are due; with all, waits tick by tick until none is left. */
	public void runTasks(boolean all) throws InterruptedException {
		while (true) {
			for (Runnable task : new ArrayList<>(tasks.keySet())) {
				if (tasks.get(task) <= System.currentTimeMillis()) {
					tasks.remove(task);
					task.run();
				}
			}
			if (!all || tasks.isEmpty()) {
				return;
			}
			Thread.sleep(50);
		}
	}

	/** Lets the scheduled tasks run, then disables every plug-in. */
	public void stop() throws InterruptedException {
		runTasks(true);
		pluginManager.disablePlugins();
	}

	/** A player by exact name, else an online player whose name starts with it, ignoring case. */
	public Player getPlayer(String name) {
		if (players.containsKey(name)) {
			return players.get(name);
		}
		for (Player player : players.values()) {
			if (player.getName().toLowerCase().startsWith(name.toLowerCase())) {
				return player;
			}
		}
		return null;
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	/** Sends the message to every online player and to the console. */
	public void broadcastMessage(String message) {
		for (Player player : players.values()) {
			player.sendMessage(message);
		}
		console.sendMessage(message);
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}
}
