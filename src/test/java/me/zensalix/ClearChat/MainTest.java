/*
 * Drives the ClearChat jar end to end. Each test copies target/ClearChat.jar into a temporary
 * folder, starts a Server on it, feeds it the lines a console user would type, and compares what
 * was printed. Players and the console both print to System.out, so start redirects it into out
 * and restoreOutput puts it back after each test. start must run first in every test, because
 * type, printed and clearChat all use the server it creates. The plug-in's classes come from their
 * own class loader, so the tests reach its methods and fields by reflection.
 */
package me.zensalix.ClearChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs target/ClearChat.jar on the stand-in server and reads what the players and the console receive. */
public class MainTest {
	/**
	 * Expected content of the data folder's config.yml whenever the plug-in writes its defaults,
	 * compared as whole file text.
	 */
	private static final Path BUNDLED_CONFIG = Paths.get("src/main/resources/config.yml");
	private static final String NO_PERMISSION = "§cYou do not have permission to do that.";
	private static final String MUTED = "§7[ClearChat] §cThe chat is muted.";

	/**
	 * Gives each test an empty folder, so Files.copy in start never meets an existing jar and no
	 * config.yml is left over from another test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final PrintStream stdout = System.out;
	/**
	 * Collects every line printed by players, the console and bar messages until the next reset.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	/** Starts the server with a fresh copy of the jar (its data folder holding config, when given) and the other plug-ins; returns the data folder. */
	private File start(String config, String... otherPlugins) throws Exception {
		// The data folder is the jar's folder plus the plug-in's name, so copying the jar here
		// puts the data folder inside the temporary folder too.
		File jar = new File(folder.getRoot(), "ClearChat.jar");
		Files.copy(Paths.get("target/ClearChat.jar"), jar.toPath());
		File data = new File(folder.getRoot(), "ClearChat");
		// The config is written before the server starts, so the plug-in finds an existing file
		// when it is enabled.
		if (config != null) {
			data.mkdirs();
			Files.writeString(new File(data, "config.yml").toPath(), config);
		}
		// Redirected before the server is built so the enable message printed during construction
		// is captured.
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		// ClearChat comes first, so it is loaded and enabled before any other plug-in.
		List<String> plugins = new ArrayList<>(List.of(jar.getPath()));
		plugins.addAll(List.of(otherPlugins));
		server = new Server(plugins.toArray(new String[0]));
		return data;
	}

	/** Types each line at the server, waiting for the tasks it schedules, and returns the lines printed. */
	private List<String> type(String... lines) throws Exception {
		out.reset();
		for (String line : lines) {
			server.handle(line);
			// Blocks, checking every 50 ms, until no scheduled task is left, so delayed output
			// lands in the same result and in a fixed order.
			server.runTasks(true);
		}
		return printed();
	}

	private List<String> printed() {
		// No output gives a list holding one empty string.
		return List.of(out.toString(StandardCharsets.UTF_8).split("\n"));
	}

	private Plugin clearChat() {
		// Looked up by name each time, so after a reload it returns the new instance.
		return server.getPluginManager().getPlugin("ClearChat");
	}

	@After
	public void restoreOutput() {
		System.setOut(stdout);
	}

	@Test
	public void startShowsVersionAndInfoThenStopLeavesTheBundledConfig() throws Exception {
		File data = start(null);
		// No reset has happened yet, so this is everything printed while starting.
		assertEquals(List.of("ClearChat plugin enabled. Plugin created by exampledev"), printed());
		assertEquals(List.of("§aThe actual version of ClearChat is: §l1.0", "§aPlugin's Version: §o1.0", "§aPlugin's Author: §oexampledev",
				"§aWebsite: §ohttp://clearchat.example/"), type("/clearchatplugin version", "/clearchatplugin info"));
		// Reset so only the disable message is read.
		out.reset();
		server.stop();
		assertEquals(List.of("ClearChat plugin disabled. Plugin created by exampledev"), printed());
		// Whole-file equality shows the defaults were saved on first start and left as they were
		// when disabled.
		assertEquals(Files.readString(BUNDLED_CONFIG), Files.readString(new File(data, "config.yml").toPath()));
	}

	@Test
	public void anExistingConfigIsKeptUnlessReplacingIsForced() throws Exception {
		Path config = new File(start("Name: '[Mine] '\n"), "config.yml").toPath();
		// The given file survives enabling unchanged.
		assertEquals("Name: '[Mine] '\n", Files.readString(config));
		// With true, loadConfiguration replaces the existing file with the bundled one.
		clearChat().getClass().getMethod("loadConfiguration", boolean.class).invoke(clearChat(), true);
		assertEquals(Files.readString(BUNDLED_CONFIG), Files.readString(config));
	}

	@Test
	public void helpShowsEachLineOnlyToHoldersOfItsPermission() throws Exception {
		start(null);
		List<String> lines = type("join bob", "join carol clearchat.clearchat.player", "join dave clearchat.*",
				"bob: /clearchatplugin", "carol: /clearchatplugin help", "dave: /clearchatplugin help");
		// bob holds no permission, so he gets only these four lines; carol gets five and dave ten,
		// giving 4 + 5 + 10 = 19.
		assertEquals(List.of("[bob] §7--=[§9ClearChat§7]=--", "[bob] §9/clearchatplugin§8 - §7Shows this help",
				"[bob] §9/clearchatplugin info§8 - §7Shows the version, author and website", "[bob] §7ClearChat plugin created by exampledev!"),
				lines.subList(0, 4));
		// Index 7 is carol's fourth line, after bob's four lines at 0 to 3.
		assertEquals("[carol] §9/playerclearchat <player>§8 - §7Clears the chat of one player", lines.get(7));
		assertEquals(4 + 5 + 10, lines.size());
	}

	@Test
	public void clearChatBlanksEveryChatAndNamesTheSender() throws Exception {
		start(null);
		// Player permissions match by exact name, so bob holds only the literal string
		// clearchat.clearchat.*.
		List<String> lines = type("join alice clearchat.clearchat", "join bob clearchat.clearchat.*", "join carol",
				"alice: /clearchat", "bob: /cc", "/clearchat", "/cc", "carol: /cc");
		// Four clears (alice, bob, the console twice) each send carol 100 empty lines, so 4 × 100
		// = 400.
		assertEquals(400, Collections.frequency(lines, "[carol] "));
		assertTrue(lines.containsAll(List.of("[carol] §aThe chat was cleared by alice !", "[carol] §aThe chat was cleared by bob !",
				"[carol] §aThe chat was cleared by CONSOLE !")));
		// The console's own copies print without a prefix.
		assertEquals(2, Collections.frequency(lines, "§aThe chat was cleared by CONSOLE !"));
		assertEquals("[carol] " + NO_PERMISSION, lines.get(lines.size() - 1));
		// BarAPI is not loaded here, so no bar line appears.
		assertFalse(lines.stream().anyMatch(line -> line.contains(" bar] ")));
	}

	@Test
	public void playerClearChatFindsThePlayerByTheStartOfTheName() throws Exception {
		start(null);
		List<String> lines = type("join alice clearchat.clearchat.player", "join bob", "alice: /playerclearchat", "alice: /pcc zed",
				"alice: /pcc bo", "bob: /pcc alice");
		assertEquals(List.of("[alice] §cPlease name a player.", "[alice] §cCan't find the player §czed"), lines.subList(0, 2));
		// This command blanks with a single space, unlike /clearchat's empty lines.
		assertEquals(Collections.nCopies(100, "[bob]  "), lines.subList(2, 102));
		assertEquals(List.of("[alice] §cYou cleared §cbob§c's chat!", "[bob] §calice §ccleared your chat.", "[bob] " + NO_PERMISSION),
				lines.subList(102, 105));
	}

	@Test
	public void clearMyChatBlanksOnlyTheSendersChat() throws Exception {
		start(null);
		List<String> lines = type("join alice clearchat.clearmychat", "join bob", "alice: /cmc", "bob: /clearmychat", "/cmc");
		assertEquals(Collections.nCopies(100, "[alice]  "), lines.subList(0, 100));
		assertEquals(List.of("[alice] §aYou cleared your own chat.", "[bob] " + NO_PERMISSION), lines.subList(100, 102));
		// Indices 0 to 101 hold alice's 100 blanks, her confirmation and bob's refusal; the
		// console's 100 blanks fill 102 to 201, so 201 is its last blank.
		assertEquals(List.of(" ", "§aYou cleared your own chat."), lines.subList(201, lines.size()));
	}

	@Test
	public void chatMuteAndChatEnableAnnounceWhoDidIt() throws Exception {
		start(null);
		// Each broadcast reaches players in join order, then the console, and each player is
		// refused the command whose permission they lack.
		assertEquals(List.of("[alice] §cThe chat was muted by alice !", "[bob] §cThe chat was muted by alice !", "§cThe chat was muted by alice !",
				"[alice] §aThe chat was enabled by bob !", "[bob] §aThe chat was enabled by bob !", "§aThe chat was enabled by bob !",
				"[alice] " + NO_PERMISSION, "[bob] " + NO_PERMISSION, "[alice] §cThe chat was muted by CONSOLE !", "[bob] §cThe chat was muted by CONSOLE !",
				"§cThe chat was muted by CONSOLE !", "[alice] §aThe chat was enabled by CONSOLE !", "[bob] §aThe chat was enabled by CONSOLE !",
				"§aThe chat was enabled by CONSOLE !"), type("join alice clearchat.chatmute", "join bob clearchat.chatenable", "alice: /chatmute",
				"bob: /chatenable", "alice: /chatenable", "bob: /chatmute", "/chatmute", "/chatenable"));
	}

	@Test
	public void chatMuteStopsPlayersWithoutChatTalkUntilChatEnable() throws Exception {
		start(null);
		type("join alice clearchat.* chat.talk", "join bob", "alice: /chatmute");
		// Only the blocked sender sees the muted message, as the cancelled event is never
		// broadcast.
		assertEquals(List.of("[bob] " + MUTED), type("bob: hello"));
		// alice holds chat.talk, so her chat passes while the chat is muted.
		assertEquals(List.of("[alice] <alice> hi", "[bob] <alice> hi", "<alice> hi"), type("alice: hi"));
		type("alice: /chatenable");
		assertEquals(List.of("[alice] <bob> hello", "[bob] <bob> hello", "<bob> hello"), type("bob: hello"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aListedWorldIsMutedForPlayersWithoutChatTalk() throws Exception {
		start(null);
		type("join alice clearchat.chatenable chat.talk", "join bob");
		// The public worlds list is the plug-in's live list, so adding to it mutes that world at
		// once.
		List<String> worlds = (List<String>) clearChat().getClass().getField("worlds").get(clearChat());
		// Both players share the server's one world, whose text form is the entry the plug-in
		// compares.
		worlds.add(server.getPlayer("bob").getWorld().toString());
		assertEquals(List.of("[bob] " + MUTED), type("bob: hello"));
		// Three lines: alice's, bob's and the console's copy, since alice holds chat.talk.
		assertEquals(3, type("alice: hi").size());
		type("alice: /chatenable");
		// /chatenable also empties the worlds list.
		assertTrue(worlds.isEmpty());
		assertEquals(3, type("bob: hello").size());
	}

	@Test
	public void confFileCreatesOrReadsAFileInTheDataFolderAndColorizeReplacesEveryAmpersand() throws Exception {
		File data = start(null);
		// Removing config.yml and then the folder makes conffile create both.
		Files.delete(new File(data, "config.yml").toPath());
		Files.delete(data.toPath());
		Method conffile = clearChat().getClass().getMethod("conffile", String.class);
		Path file = new File(data, "players.yml").toPath();
		assertNull(((FileConfiguration) conffile.invoke(clearChat(), "players.yml")).getString("alice"));
		// A missing file is created empty and gives a configuration without keys.
		assertEquals("", Files.readString(file));
		Files.writeString(file, "alice:\n  muted: true\n");
		// The file is read again on each call, so the new content shows.
		assertTrue(((FileConfiguration) conffile.invoke(clearChat(), "players.yml")).getBoolean("alice.muted"));
		Files.writeString(file, "alice: [");
		// Malformed YAML gives null instead of a configuration.
		assertNull(conffile.invoke(clearChat(), "players.yml"));
		// Every ampersand becomes a section sign, even one not followed by a code: "a&b&&" gives
		// "a§b§§".
		assertEquals("a§b§§", clearChat().getClass().getMethod("colorize", String.class).invoke(clearChat(), "a&b&&"));
	}

	@Test
	public void reloadRunsAFreshMainFromTheJar() throws Exception {
		start(null);
		Plugin old = clearChat();
		assertEquals(List.of("[bob] " + NO_PERMISSION), type("join alice clearchat.*", "join bob", "bob: /clearchatplugin reload"));
		List<String> lines = type("alice: /clearchatplugin reload");
		assertEquals(List.of("[alice] §7Reloading...", "ClearChat plugin disabled. Plugin created by exampledev",
				"ClearChat plugin disabled. Plugin created by exampledev", "ClearChat plugin enabled. Plugin created by exampledev"),
				lines.subList(0, 4));
		// The line is also the failure message, so a mismatch shows what was printed.
		assertTrue(lines.get(4), lines.get(4).matches("\\[alice\\] §aClearChat sucessfuly reloaded ! \\(Done in \\d+ms\\) !"));
		// A different class loader shows the plug-in was loaded afresh from the jar.
		assertNotSame(old.getClass().getClassLoader(), clearChat().getClass().getClassLoader());
		type("alice: /chatmute");
		// The reloaded instance handles chat events, so muting still blocks bob.
		assertEquals(List.of("[bob] " + MUTED), type("bob: hi"));
	}

	@Test
	public void barMessagesShowWhenBarApiIsLoadedAndTheirKindIsEnabled() throws Exception {
		// Turns off the chat-enable bar message by text replacement, and loads the BarAPI plug-in
		// folder after ClearChat.
		start(Files.readString(BUNDLED_CONFIG).replace("ChatEnable: true", "ChatEnable: false"), "stubs/BarAPI");
		// Only bar lines are kept; bar messages print as "[NAME bar] TEXT".
		List<String> bars = type("join alice clearchat.*", "join bob", "alice: /clearchat", "alice: /cmc", "alice: /chatmute", "alice: /chatenable")
				.stream().filter(line -> line.contains(" bar] ")).collect(Collectors.toList());
		// Timed bar messages end with their seconds, here "(5s)"; the mute message has none, and
		// /chatenable shows no bar because its kind is turned off.
		assertEquals(List.of("[alice bar] §aChat cleared by alice (5s)", "[bob bar] §aChat cleared by alice (5s)",
				"[alice bar] §aYour chat was cleared by alice (5s)", "[bob bar] §aYour chat was cleared by alice (5s)",
				"[alice bar] §cChat muted by alice", "[bob bar] §cChat muted by alice"), bars);
	}
}
