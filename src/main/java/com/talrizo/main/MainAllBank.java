package com.talrizo.main;

import com.talrizo.listeners.EventOnPlayerChat;
import com.talrizo.listeners.EventOnPlayerInteract;
import com.talrizo.listeners.EventOnPlayerMove;

import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class MainAllBank extends JavaPlugin {
	
	public GlobalFunctions Gfunctions;
	public Database database;
	// Player name -> the buy or sell sign that the player is setting up.
	public HashMap<String, Sign> bankBuyConfiguration = new HashMap<String, Sign>();
	public HashMap<String, Sign> bankSellConfiguration = new HashMap<String, Sign>();
	// Open sessions, and player name -> the location of the session's sign.
	public HashMap<BankPlayer, Sign> bankUsers = new HashMap<BankPlayer, Sign>();
	public HashMap<String, Location> moveCheck = new HashMap<String, Location>();
	
	@Override
	public void onEnable(){
		saveDefaultConfig();
		saveResource("lang.yml", false);
		database = new Database(this);
		Gfunctions = new GlobalFunctions(this);
		// The economy must be registered before EventOnPlayerInteract is built.
		getServer().getPluginManager().registerEvents(new EventOnPlayerInteract(this), this);
		getServer().getPluginManager().registerEvents(new EventOnPlayerChat(this), this);
		getServer().getPluginManager().registerEvents(new EventOnPlayerMove(this), this);
		// The item watcher every second, the time counter every minute.
		getServer().getScheduler().runTaskTimer(this, () -> Gfunctions.ITEMWATCHER_checkItems(), 20, 20);
		getServer().getScheduler().runTaskTimer(this, () -> {
			for (Player player : getServer().getOnlinePlayers())
				Gfunctions.addPlayerData(player, "banktime.time", 1);
		}, 1200, 1200);
	}
	
	@Override
	public void onDisable(){
		database.close();
	}
}
