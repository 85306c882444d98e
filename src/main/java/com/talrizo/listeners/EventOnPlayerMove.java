package com.talrizo.listeners;

import com.talrizo.main.GlobalFunctions;
import com.talrizo.main.MainAllBank;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * A player with a session who goes to another world, or more than 3 blocks from the sign, has the
 * session closed.
 */
public class EventOnPlayerMove implements Listener {
	
	MainAllBank plugin;
	
	public EventOnPlayerMove(MainAllBank plugin){
		this.plugin = plugin;
	}
	
	@EventHandler
	public void OnPlayerMove(PlayerMoveEvent event){
		Player player = event.getPlayer();
		Location sign = plugin.moveCheck.get(player.getName());
		Location to = event.getTo();
		if (sign == null || (to.getWorld().equals(sign.getWorld()) && to.distance(sign) <= 3))
			return;
		plugin.Gfunctions.closeBank(plugin.Gfunctions.bankPlayerForPlayer(player));
		player.sendMessage(GlobalFunctions.PREFIX + plugin.Gfunctions.langCF("bank-closed-move"));
	}
}
