/*
 * Bukkit plugin that clears, mutes and re-enables server chat through commands, with optional
 * boss-bar notices when the BarAPI plugin is loaded. onEnable copies the bundled config.yml into
 * the data folder if it is missing, loads it into the config field, and registers this instance so
 * Talk sees every chat event. The chat commands set the shared Deactivate flag and worlds list,
 * and Talk reads both for each message to decide whether to cancel it. Help text and the
 * /clearchatplugin permission message come from the config field, while the other commands read
 * getConfig(). The reload subcommand schedules a task that removes this plugin from the plugin
 * manager's internal tables by reflection and then loads and enables it again from its jar.
 */
package me.zensalix.ClearChat;

import java.awt.Event;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.confuser.barapi.BarAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Main extends JavaPlugin implements Listener {

	/**
	 * When true, Talk cancels chat in every world for players without chat.talk. /chatmute sets it
	 * and /chatenable clears it.
	 */
	private boolean Deactivate = false;

	/**
	 * Worlds where chat is blocked even while Deactivate is false. Talk compares each entry
	 * against World.toString(), and /chatenable empties the list.
	 */
	public ArrayList<String> worlds = new ArrayList<String>();
	/**
	 * Filled by loadConfiguration from config_file. It is read by showHelp and by the
	 * no-permission reply on /clearchatplugin reload.
	 */
	YamlConfiguration config;
	File config_file;
	PluginDescriptionFile PluginYml;

	{
		// Resolved once at construction, so config_file always names config.yml in the data
		// folder, and PluginYml is what /clearchatplugin version and info print.
		config_file = new File(getDataFolder(), "config.yml");
		PluginYml = getDescription();
	}

	/**
	 * Loads a named YAML file from the data folder, creating the folder and an empty file first if
	 * either is missing. A newly created empty file loads as an empty configuration. Returns null
	 * if the file can't be created or parsed, so callers must check for null.
	 */
	public FileConfiguration conffile(String file) {
		File configFile = new File(this.getDataFolder(), file);

		if (!this.getDataFolder().exists()) {
			this.getDataFolder().mkdir();
		}
		if (!configFile.exists()) {
			try {
				configFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		FileConfiguration config = new YamlConfiguration();
		try {
			config.load(configFile);
			return config;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Replaces every '&' with the section sign (ChatColor.COLOR_CHAR), whether or not a colour code follows;
	 * "a&b" becomes "a§b". msg must not be null, and getString returns null for a missing key.
	 */
	public String colorize(final String msg) {
		String coloredMsg = "";
		for (int i = 0; i < msg.length(); i++) {
			if (msg.charAt(i) == '&') {
				coloredMsg += ChatColor.COLOR_CHAR;
			} else {
				coloredMsg += msg.charAt(i);
			}
		}
		return coloredMsg;

	}

	@Override
	public void onEnable() {
		ConsoleCommandSender sconsole = Bukkit.getConsoleSender();
		sconsole.sendMessage("ClearChat plugin enabled. Plugin created by exampledev");

		// Passing false keeps an existing config.yml. The jar's default is copied only when no
		// file exists yet.
		loadConfiguration(false);
		// Registers Talk as the chat handler for this instance.
		getServer().getPluginManager().registerEvents(this, this);
	}
	
	@Override
	public void onDisable() {
		ConsoleCommandSender sconsole = Bukkit.getConsoleSender();
		sconsole.sendMessage("ClearChat plugin disabled. Plugin created by exampledev");
		// saveConfig writes the in-memory getConfig() state back to config.yml. It does not write
		// the separate config field.
		saveConfig();
	}

	/**
	 * With force_replace true, config.yml is overwritten with the bundled default. Either way the
	 * config field is then reloaded from disk.
	 */
	public void loadConfiguration(boolean force_replace) {
		if (!config_file.exists() || force_replace) {
			// The parent is the data folder. Creating it on first run lets the FileOutputStream in
			// copy open the file.
			config_file.getParentFile().mkdirs();
			copy(this.getResource("config.yml"), config_file);
		}
		config = YamlConfiguration.loadConfiguration(config_file);
	}

	/**
	 * Streams the input to the file in 1024-byte chunks until read returns -1. Any exception is
	 * printed and not rethrown, so loadConfiguration goes on to load whatever is on disk.
	 */
	private void copy(InputStream in, File file) {
		try {
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bukkit calls this on an async chat thread for each message. Chat is cancelled when it is
	 * muted globally through Deactivate or the player's world is in worlds, and then only for
	 * players without chat.talk. Those players are told why with the configured Name prefix
	 * followed by the Deactivate message.
	 */
	@EventHandler
	public void Talk(final AsyncPlayerChatEvent e) {
		Player p = e.getPlayer();
		final World w = p.getWorld();
		// Entries in worlds must equal this toString() form for the contains check to match.
		String world = w.toString();
		if (Deactivate == true || worlds.contains(world)) {
			if(!p.hasPermission("chat.talk")){
				e.setCancelled(true);
				// Both keys are read from getConfig(), and their & codes are translated into
				// colour codes before sending.
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Name") + ChatColor.translateAlternateColorCodes('&', getConfig().getString("Deactivate"))));
			}
		}
	}
	
	/**
	 * Sends a header and then one line per command. Each line appears only if the sender holds
	 * that command's permission or clearchat.*. The /clearchatplugin and info lines are always
	 * shown, and every description is read from the config field.
	 */
	public void showHelp(CommandSender sender) {
        sender.sendMessage(ChatColor.GRAY + "--=[" + ChatColor.BLUE + "ClearChat" + ChatColor.GRAY + "]=--");
        sender.sendMessage(ChatColor.BLUE + "/clearchatplugin" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + config.getString("clearchatplugin-helpmessage"));
        if (sender.hasPermission("clearchat.reload") || sender.hasPermission("clearchat.*")) {
            sender.sendMessage(ChatColor.BLUE + "/clearchatplugin reload" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + config.getString("clearchatpluginreload-helpmessage"));
        }
        sender.sendMessage(ChatColor.BLUE + "/clearchatplugin info" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + config.getString("clearchatplugininfo-helpmessage"));
        if (sender.hasPermission("clearchat.clearchat") || sender.hasPermission("clearchat.clearchat.*") || sender.hasPermission("clearchat.*")) {
            sender.sendMessage(ChatColor.BLUE + "/clearchat or /cc" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + config.getString("clearchat-helpmessage"));
        }
        if (sender.hasPermission("clearchat.clearchat.player") || sender.hasPermission("clearchat.clearchat.*") || sender.hasPermission("clearchat.*")) {
            sender.sendMessage(ChatColor.BLUE + "/playerclearchat <player>" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + config.getString("playerclearchat-helpmessage"));
        }
        if (sender.hasPermission("clearchat.clearmychat") || sender.hasPermission("clearchat.*")) {
            sender.sendMessage(ChatColor.BLUE + "/clearmychat" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + config.getString("clearmychat-helpmessage"));
        }
        if (sender.hasPermission("clearchat.chatenable") || sender.hasPermission("clearchat.*")) {
            sender.sendMessage(ChatColor.BLUE + "/chatenable" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + config.getString("chatenable-helpmessage"));
        }
        if (sender.hasPermission("clearchat.chatmute") || sender.hasPermission("clearchat.*")) {
            sender.sendMessage(ChatColor.BLUE + "/chatmute" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + config.getString("chatmute-helpmessage"));
        }
        sender.sendMessage(ChatColor.GRAY + "ClearChat plugin created by exampledev!");
    }
	
	/**
	 * Branches on cmd.getName(), the registered command name, not the label that was typed. Each
	 * recognised command returns true even when permission is denied. false is returned only for
	 * names not handled here, which makes Bukkit show the command's usage.
	 */
	public boolean onCommand (CommandSender sender, Command cmd, String label, String[] args) {

		if (cmd.getName().equalsIgnoreCase("clearchatplugin")) {
			
			if(args.length >= 0){
				// No arguments shows help. With exactly one argument, help, reload, version and
				// info are recognised. Any other word or argument count does nothing but still
				// returns true.
				if(args.length == 0){
					showHelp(sender);
				}else if (args.length == 1){
					if(args[0].equalsIgnoreCase("help")) {
						showHelp(sender);
						return true; 
					}
					// reload has its own permission check and hands off to reload(sender), which
					// does its work on a later tick.
					if(args[0].equalsIgnoreCase("reload")) {
	                        if (sender.hasPermission("clearchat.reload") || sender.hasPermission("clearchat.*")) {
	                            sender.sendMessage(ChatColor.GRAY + "Reloading...");
	                            reload(sender);
	                        } else {
	                            sender.sendMessage(colorize(config.getString("nopermission-message")));
	                        }
	                }
					if(args[0].equalsIgnoreCase("version")) {
	                	sender.sendMessage(ChatColor.GREEN + "The actual version of ClearChat is: " + ChatColor.BOLD + PluginYml.getVersion());
	                }
					// version and info both print the version from plugin.yml through PluginYml.
					if(args[0].equalsIgnoreCase("info")) {
		                	sender.sendMessage(ChatColor.GREEN + "Plugin's Version: " + ChatColor.ITALIC + PluginYml.getVersion());
		                	sender.sendMessage(ChatColor.GREEN + "Plugin's Author: " + ChatColor.ITALIC + "exampledev");
		                	sender.sendMessage(ChatColor.GREEN + "Website: " + ChatColor.ITALIC + "http://clearchat.example/");
		            }
				}
			}
			return true;
		}
		// Clears chat for everyone by broadcasting 100 empty lines, which pushes earlier lines out
		// of the visible chat window. It then announces who cleared it.
		if (cmd.getName().equalsIgnoreCase("clearchat")) {
		
			if(sender.hasPermission("clearchat.clearchat")||sender.hasPermission("clearchat.clearchat.*")||sender.hasPermission("clearchat.*")){
				for(int i = 0; i < 100; i++ ) {
					Bukkit.broadcastMessage("");
				}
				Bukkit.getServer().broadcastMessage(colorize(this.getConfig().getString("chatclearedby-message")) + " " + sender.getName() + " !");
				for(Player player : getServer().getOnlinePlayers()) {
					// Each online player gets a bar notice only when BarAPIEnable.ChatClear is
					// true and BarAPI is loaded. Checking getPlugin first means BarAPI is never
					// called when it is absent. The last argument is the display time in seconds.
					if (this.getConfig().getBoolean("BarAPIEnable.ChatClear") && Bukkit.getServer().getPluginManager().getPlugin("BarAPI") != null) {BarAPI.setMessage(player, colorize(this.getConfig().getString("clearchat-barapimessage") + " " + sender.getName()), 5);}
				}
			return true;
			}
			else
			{
			sender.sendMessage(colorize(this.getConfig().getString("nopermission-message")));
			return true;
			}
		}
		//playerclearchat
		if (cmd.getName().equalsIgnoreCase("playerclearchat") || cmd.getName().equalsIgnoreCase("pcc")) {
		// Needs a player name as the first argument. getPlayer returns null when no online player
		// matches, and that case is reported back to the sender. Otherwise only that player
		// receives the 100 blank lines, and both the sender and the target are told.
		if(sender.hasPermission("clearchat.clearchat.player")||sender.hasPermission("clearchat.clearchat.*")||sender.hasPermission("clearchat.*")){
				if(args.length == 0){
					sender.sendMessage(ChatColor.RED + this.getConfig().getString("specifyplayer-message"));
					return true;
				} else {
					Player p;
					p = Bukkit.getServer().getPlayer(args[0]);
						if(p == null) {
							sender.sendMessage(ChatColor.RED + this.getConfig().getString("cantfindplayer-message") + " " + ChatColor.RED + args[0]);
							return true;
						} else {
							for(int i = 0; i < 100; i++ ) {
							p.sendMessage(" ");
						}
								sender.sendMessage(ChatColor.RED + this.getConfig().getString("clearsomeoneschat-message") + " " + ChatColor.RED + p.getName() + ChatColor.RED + "'s chat!");
								p.sendMessage(ChatColor.RED + sender.getName() + " " + ChatColor.RED + this.getConfig().getString("clearedyourchat-message"));
						}
				}
				return true;
			}else{
			sender.sendMessage(colorize(this.getConfig().getString("nopermission-message")));
			return true;
			}
		}
		// Clears only the sender's own chat with 100 blank lines. The bar notice, when enabled,
		// still goes to every online player.
		if (cmd.getName().equalsIgnoreCase("clearmychat") || cmd.getName().equalsIgnoreCase("cmc")) {
		if(sender.hasPermission("clearchat.clearmychat")||sender.hasPermission("clearchat.*")){
					for(int i = 0; i < 100; i++ ) {
						sender.sendMessage(" ");
					}
				sender.sendMessage(colorize(this.getConfig().getString("clearownchat-message")));
				for(Player player : getServer().getOnlinePlayers()) {
					if(this.getConfig().getBoolean("BarAPIEnable.ChatClearOwn") && Bukkit.getServer().getPluginManager().getPlugin("BarAPI") != null) {BarAPI.setMessage(player, colorize(this.getConfig().getString("clearownchat-barapimessage") + " " + sender.getName()), 5);}
				}
				return true;
		}else{
		sender.sendMessage(colorize(this.getConfig().getString("nopermission-message")));
		return true;
		}
		}
		// Runs the same steps as the clearchat branch when the command is registered under the
		// name cc.
		if (cmd.getName().equalsIgnoreCase("cc")) {
			if(sender.hasPermission("clearchat.clearchat")||sender.hasPermission("clearchat.clearchat.*")||sender.hasPermission("clearchat.*")){
					for(int i = 0; i < 100; i++ ) {
						Bukkit.broadcastMessage("");
					}
					Bukkit.getServer().broadcastMessage(colorize(this.getConfig().getString("chatclearedby-message")) + " " + sender.getName() + " !");
					for(Player player : getServer().getOnlinePlayers()) {
					if (this.getConfig().getBoolean("BarAPIEnable.ChatClear") && Bukkit.getServer().getPluginManager().getPlugin("BarAPI") != null) {BarAPI.setMessage(player, colorize(this.getConfig().getString("clearchat-barapimessage") + " " + sender.getName()), 5);}
					}
				return true;
			}else{
			sender.sendMessage(colorize(this.getConfig().getString("nopermission-message")));
			return true;
			}
		}
		// Lifts both kinds of mute: it empties worlds and clears Deactivate, so Talk stops
		// cancelling messages, then announces who enabled chat.
		if (cmd.getName().equalsIgnoreCase("chatenable")) {
		if(sender.hasPermission("clearchat.chatenable")||sender.hasPermission("clearchat.*")){
			worlds.removeAll(worlds);
			Deactivate = false;
	          Bukkit.getServer().broadcastMessage(colorize(this.getConfig().getString("chatenabledby-message")) + " " + sender.getName() + " !");
	      	  for(Player player : getServer().getOnlinePlayers()) {
	          if (this.getConfig().getBoolean("BarAPIEnable.ChatEnable") && Bukkit.getServer().getPluginManager().getPlugin("BarAPI") != null) {BarAPI.setMessage(player, colorize(this.getConfig().getString("chatenabled-barapimessage") + " " + sender.getName()), 5);}
	          }
	          return true;
		}else{
		sender.sendMessage(colorize(this.getConfig().getString("nopermission-message")));
		return true;
		}
		}
		// Mutes chat in every world by setting Deactivate. Players holding chat.talk can still
		// talk.
		if (cmd.getName().equalsIgnoreCase("chatmute")) {
		if(sender.hasPermission("clearchat.chatmute")||sender.hasPermission("clearchat.*")){
			Deactivate = true;
	          Bukkit.getServer().broadcastMessage(colorize(this.getConfig().getString("chatmutedby-message")) + " " + sender.getName() + " !");
	          for(Player player : getServer().getOnlinePlayers()) {
	          // This setMessage call passes no duration, unlike the other bar notices.
	          if (this.getConfig().getBoolean("BarAPIEnable.ChatMute") && Bukkit.getServer().getPluginManager().getPlugin("BarAPI") != null) {BarAPI.setMessage(player, colorize(this.getConfig().getString("chatmuted-barapimessage") + " " + sender.getName()));}
	          }
	          return true;
		}else{
		sender.sendMessage(colorize(this.getConfig().getString("nopermission-message")));
		return true;
		}
		}
		return false;
	}
	
	// Unregisters this plugin from the plugin manager by reflection, then loads it again from its jar
	public void reload(CommandSender sender) {
		// Held as a Plugin reference so the anonymous task below can refer to this instance.
		Plugin plugin = this;
        try {
            // The work runs as a task 10 ticks later on the main server thread, so the command
            // that triggered it has already returned.
            new BukkitRunnable() {

                @Override
                public void run() {
                    try {
                        long start_time = System.currentTimeMillis();
                        final PluginManager pluginManager = Bukkit.getPluginManager();
                        SimpleCommandMap commandMap = null;
                        List<Plugin> plugins = null;
                        Map<String, Plugin> names = null;
                        Map<String, Command> commands = null;
                        Map<Event, SortedSet<RegisteredListener>> listeners = null;
                        boolean reloadlisteners = true;
                        // onDisable is called directly first, which saves getConfig() and prints
                        // the disable message.
                        plugin.onDisable();
                        if (pluginManager != null) {
                            try {
                                // The plugins, lookupNames and commandMap fields are required: a
                                // missing field or denied access prints the trace and abandons the
                                // reload. Only listeners is optional, and its failure just turns
                                // off listener cleanup.
                                Field pluginsField = Bukkit.getPluginManager().getClass().getDeclaredField("plugins");
                                pluginsField.setAccessible(true);
                                plugins = (List<Plugin>) pluginsField.get(pluginManager);

                                Field lookupNamesField = Bukkit.getPluginManager().getClass().getDeclaredField("lookupNames");
                                lookupNamesField.setAccessible(true);
                                names = (Map<String, Plugin>) lookupNamesField.get(pluginManager);
                                try {
                                    Field listenersField = Bukkit.getPluginManager().getClass().getDeclaredField("listeners");
                                    listenersField.setAccessible(true);
                                    listeners = (Map<Event, SortedSet<RegisteredListener>>) listenersField.get(pluginManager);
                                } catch (Exception e) {
                                    reloadlisteners = false;
                                }

                                Field commandMapField = Bukkit.getPluginManager().getClass().getDeclaredField("commandMap");
                                commandMapField.setAccessible(true);
                                commandMap = (SimpleCommandMap) commandMapField.get(pluginManager);

                                // knownCommands is read from SimpleCommandMap itself and maps
                                // every registered label to its Command.
                                Field knownCommandsField = SimpleCommandMap.class.getDeclaredField("knownCommands");
                                knownCommandsField.setAccessible(true);
                                commands = (Map<String, Command>) knownCommandsField.get(commandMap);
                            } catch (NoSuchFieldException e) {
                                e.printStackTrace();
                                return;
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                                return;
                            }
                        }

                        // After the normal disable path, the old instance is dropped from the
                        // manager's plugin list and name lookup, so the manager no longer lists it
                        // when the new instance is added.
                        pluginManager.disablePlugin(plugin);
                        if (plugins != null && plugins.contains(plugin)) {
                            plugins.remove(plugin);
                        }

                        if (names != null && names.containsKey(plugin.getName())) {
                            names.remove(plugin.getName());
                        }

                        // Removes every listener registration owned by this instance across all
                        // event types. Removal goes through the iterator so the sets can be
                        // changed during the walk.
                        if (listeners != null && reloadlisteners) {
                            for (SortedSet<RegisteredListener> set : listeners.values()) {
                                for (Iterator<RegisteredListener> it = set.iterator(); it.hasNext();) {
                                    RegisteredListener value = it.next();
                                    if (value.getPlugin() == plugin) {
                                        it.remove();
                                    }
                                }
                            }
                        }

                        // Unregisters and removes each PluginCommand owned by this instance.
                        // Commands of other plugins and non-plugin commands are left in place.
                        if (commandMap != null) {
                            for (Iterator<Map.Entry<String, Command>> it = commands.entrySet().iterator(); it.hasNext();) {
                                Map.Entry<String, Command> entry = it.next();
                                if (entry.getValue() instanceof PluginCommand) {
                        			PluginCommand c = (PluginCommand) entry.getValue();
                                    if (c.getPlugin() == plugin) {
                                        c.unregister(commandMap);
                                        it.remove();
                                    }
                                }
                            }
                        }

                        // Closing the URLClassLoader releases its open jar before the same file is
                        // loaded again. An IOException is logged and the reload continues.
                        ClassLoader cl = plugin.getClass().getClassLoader();
                        if (cl instanceof URLClassLoader) {
                            try {
                                ((URLClassLoader) cl).close();
                            } catch (IOException ex) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        System.gc();

                        Plugin target = null;
                        try {
                            // getFile() is the jar this plugin was loaded from. The new instance
                            // gets onLoad and then enablePlugin, the same order the server uses at
                            // startup.
                            target = Bukkit.getPluginManager().loadPlugin(getFile());
                        } catch (InvalidDescriptionException e) {
                            e.printStackTrace();
                            return;
                        } catch (InvalidPluginException e) {
                            e.printStackTrace();
                            return;
                        }
                        target.onLoad();
                        Bukkit.getPluginManager().enablePlugin(target);
                        // The elapsed time covers only the task's own work, not the 10-tick wait
                        // before it.
                        final long final_time = System.currentTimeMillis() - start_time;
                        sender.sendMessage(ChatColor.GREEN + "ClearChat sucessfuly reloaded ! (Done in " + final_time + "ms) !");
                    }catch (Exception e){
                    	sender.sendMessage(ChatColor.RED + "Couldn't reload ClearChat !");
                    }
                }
            }.runTaskLater(this, 10);
        } catch (Exception ex) {
        	// This catch covers only exceptions thrown while scheduling the task. Failures inside
        	// the task are handled by its own catch.
        	sender.sendMessage(ChatColor.RED + "Couldn't reload ClearChat !");
        }
	}

}
