// Stand-in for the Minecraft server and Bukkit's Server: one world, players made by commands, the
// in-memory economy registered for Vault, and the plug-in loaded through plugin.yml. main() reads one
// command a line from standard input (see README) and runs one tick after each.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.MemoryEconomy;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final PrintStream out;
	private final World world = new World("world");
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final MemoryEconomy economy = new MemoryEconomy();
	private final ServicesManager servicesManager = new ServicesManager();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private JavaPlugin plugin;

	public Server(PrintStream out) {
		this.out = out;
		Bukkit.server = this;
		// The economy is registered without the owning plug-in and priority that Bukkit's
		// ServicesManager.register takes.
		servicesManager.register(Economy.class, economy);
	}

	/** Creates plugin.yml's main class with the data folder pluginsFolder/name, and enables it. */
	public JavaPlugin load(File pluginsFolder) throws ReflectiveOperationException {
		YamlConfiguration description = YamlConfiguration.loadConfiguration(
				new InputStreamReader(Server.class.getResourceAsStream("/plugin.yml"), StandardCharsets.UTF_8));
		plugin = (JavaPlugin) Class.forName(description.getString("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(pluginsFolder, description.getString("name")));
		// Only onEnable is called here, whereas Bukkit calls the plug-in's onLoad before enabling
		// it.
		plugin.onEnable();
		return plugin;
	}

	public void stop() {
		plugin.onDisable();
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	/**
	 * Gives null for a UUID that no joined player has, unlike Bukkit, which returns an
	 * OfflinePlayer object even for players it has never seen.
	 */
	public OfflinePlayer getOfflinePlayer(UUID id) {
		for (Player player : players.values())
			if (player.getUniqueId().equals(id))
				return player;
		return null;
	}

	private Player player(String name) {
		Player player = players.get(name);
		if (player == null)
			throw new IllegalArgumentException("no player " + name);
		return player;
	}

	private Block block(String[] words, int from) {
		return world.getBlockAt(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
	}

	private PlayerEvent call(PlayerEvent event) {
		pluginManager.callEvent(event);
		return event;
	}

	/** Runs one command line, then the ticks that it asks for (one for every other command). */
	public void command(String line) {
		String[] words = line.trim().split(" +");
		int ticks = 1;
		try {
			switch (words[0]) {
			case "join":
				// No PlayerJoinEvent is called, unlike Bukkit when a player joins.
				players.put(words[1], new Player(words[1], new Location(world, 0, 64, 0), Arrays.asList(words).subList(2, words.length), out));
				break;
			case "money":
				economy.setBalance(player(words[1]).getName(), Double.parseDouble(words[2]));
				break;
			case "xp":
				player(words[1]).giveExp(Integer.parseInt(words[2]));
				break;
			case "hold":
				ItemStack hand = new ItemStack(Material.valueOf(words[2]), 1);
				if (words.length > 3)
					hand.getItemMeta().setDisplayName(ChatColor.translateAlternateColorCodes('&', line.trim().split(" +", 4)[3]));
				player(words[1]).setItemInHand(hand);
				break;
			case "give":
				player(words[1]).getInventory().addItem(new ItemStack(Material.valueOf(words[2]), Integer.parseInt(words[3])));
				break;
			case "sign":
				BlockFace face = BlockFace.valueOf(words[4]);
				Block sign = block(words, 1);
				sign.setWallSign(face);
				sign.getRelative(face).setType(Material.STONE);
				break;
			case "left":
			case "right":
				call(new PlayerInteractEvent(player(words[1]), words[0].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK, block(words, 2)));
				break;
			case "chat":
				String text = line.trim().split(" +", 3)[2];
				// The chat event runs here on the command thread before the line is printed,
				// whereas Bukkit fires AsyncPlayerChatEvent for player chat off the main server
				// thread.
				if (!call(new AsyncPlayerChatEvent(player(words[1]), text)).isCancelled())
					out.println(words[1] + ": " + text);
				break;
			case "move":
				Location to = block(words, 2).getLocation();
				if (!call(new PlayerMoveEvent(player(words[1]), to)).isCancelled())
					player(words[1]).teleport(to);
				break;
			case "tick":
				ticks = Integer.parseInt(words[1]);
				break;
			case "show":
				show(block(words, 1));
				break;
			case "status":
				Player player = player(words[1]);
				out.println(player.getName() + ": " + economy.format(economy.getBalance(player)) + ", " + player.getTotalExperience() + " xp, hand "
						+ player.getItemInHand() + ", inventory " + Arrays.toString(player.getInventory().getContents()));
				break;
			default:
				out.println("unknown command: " + line);
			}
		} catch (RuntimeException e) {
			out.println("error: " + e);
		}
		for (int i = 0; i < ticks; i++)
			scheduler.tick();
	}

	private void show(Block block) {
		StringBuilder text = new StringBuilder(block.getType().toString());
		if (block.getType() == Material.WALL_SIGN || block.getType() == Material.SIGN_POST)
			for (String signLine : block.getState().getLines())
				text.append(" | ").append(signLine.replace('\u00a7', '&'));
		for (Item item : world.getEntities())
			if (item.getLocation().getBlock() == block)
				text.append(" | ").append(item);
		out.println(text);
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(System.out);
		JavaPlugin plugin = server.load(new File("target/server/plugins"));
		System.out.println("enabled " + plugin.getClass().getSimpleName() + "; data folder " + plugin.getDataFolder() + "; type commands, one a line");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine())
			if (!line.trim().isEmpty())
				server.command(line);
		server.stop();
	}
}
