/*
 * Decides on the chat thread whether a message belongs to a bank, and if it does, cancels its
 * broadcast and hands the work to the main thread through the scheduler. A pending buy or sell
 * setup comes before an open session, and its message must be AMOUNT PRICE, which is stored in the
 * signbanks row and marked on the sign. Otherwise, a session past state 0 at a loan, money, XP or
 * time sign reads one whole number. That number moves between the player and the figure kept in
 * pdata, and the new figure is written on the sign. Buy and sell sessions never take chat, since
 * BANK_dataKey gives null for their titles.
 */
package com.talrizo.listeners;

import com.talrizo.main.BankPlayer;
import com.talrizo.main.GlobalFunctions;
import com.talrizo.main.MainAllBank;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Chat typed at a bank: AMOUNT PRICE while setting up a buy or sell sign, or an amount at an open
 * loan, money, XP or time bank. Such chat is not broadcast, and its work runs on the main thread.
 */
public class EventOnPlayerChat implements Listener {
	
	MainAllBank plugin;
	
	public EventOnPlayerChat(MainAllBank plugin){
		this.plugin = plugin;
	}
	
	@EventHandler
	public void OnPlayerChat(AsyncPlayerChatEvent event){
		Player player = event.getPlayer();
		String message = event.getMessage().trim();
		// The buy map is checked first, so a player found in both maps sets up the buy sign.
		Sign setupSign = plugin.bankBuyConfiguration.containsKey(player.getName()) ? plugin.bankBuyConfiguration.get(player.getName()) : plugin.bankSellConfiguration.get(player.getName());
		BankPlayer bankPlayer = plugin.Gfunctions.bankPlayerForPlayer(player);
		if (setupSign != null) {
			event.setCancelled(true);
			// The message and sign are captured now, and the sign and database work runs later on
			// the main thread.
			plugin.getServer().getScheduler().runTask(plugin, () -> setAmountPrice(player, setupSign, message));
		} else if (bankPlayer != null && bankPlayer.getState() > 0 && plugin.Gfunctions.BANK_dataKey(bankPlayer.getSign()) != null) {
			// State 0 means no option has been chosen yet, so chat then passes through unchanged.
			event.setCancelled(true);
			plugin.getServer().getScheduler().runTask(plugin, () -> useAmount(bankPlayer, message));
		}
	}
	
	/** A whole number above 0, else 0. */
	private static int positive(String text){
		try {
			// Math.max turns negatives into 0, so "-2" is refused just like "abc" or a number too
			// large for an int, which Integer.parseInt rejects.
			return Math.max(Integer.parseInt(text), 0);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	private void setAmountPrice(Player player, Sign sign, String message){
		// Splitting on runs of spaces accepts "16   250"; anything other than exactly two words
		// gives 0 and the format error.
		String[] words = message.split(" +");
		int amount = words.length == 2 ? positive(words[0]) : 0;
		int price = words.length == 2 ? positive(words[1]) : 0;
		if (amount == 0 || price == 0) {
			player.sendMessage(plugin.Gfunctions.langCF("bankbuysell-error-config-format"));
			return;
		}
		// This is false where no signbanks row stands at the sign, and then the sign is left as it
		// was, with no message.
		if (!plugin.Gfunctions.BANK_bankBuySellSetAmmountPrice(sign.getLocation(), amount, price))
			return;
		sign.setLine(1, ChatColor.GREEN+"++"+ChatColor.RED+"-");
		sign.update(true);
		player.sendMessage(plugin.Gfunctions.langCF("bankbuysell-success-config-2"));
	}
	
	/**
	 * State 1 asks for a loan, deposits money or experience, or exchanges minutes; state 2 pays a
	 * loan back or withdraws. The player's figure changes only where the whole amount can move.
	 */
	private void useAmount(BankPlayer bankPlayer, String message){
		Player player = bankPlayer.getPlayer();
		int amount = positive(message);
		if (amount == 0) {
			player.sendMessage(GlobalFunctions.PREFIX + plugin.Gfunctions.langCF("chat-error-number"));
			return;
		}
		String key = plugin.Gfunctions.BANK_dataKey(bankPlayer.getSign());
		// A key of "bankmoney.save-money" gives "bankmoney", the prefix of every message key
		// below.
		String bank = key.substring(0, key.indexOf('.'));
		int saved = plugin.Gfunctions.getPlayerData(player, key);
		boolean first = bankPlayer.getState() == 1;
		Economy econ = EventOnPlayerInteract.econ;
		String error = null;
		// State 1 raises the figure and state 2 lowers it; for example, saving 300 at a money bank
		// adds 300 to bankmoney.save-money.
		int change = first ? amount : -amount;
		if (bank.equals("bankloan")) {
			// A loan in state 1 pays money out and raises what is owed. In state 2 the owed check
			// comes before the money check, so with 2000 owed, paying 2001 reports "owed" even
			// without the money.
			if (first && saved + amount > plugin.getConfig().getInt("BankLoan.max-loan"))
				error = "max";
			else if (!first && amount > saved)
				error = "owed";
			else if (!first && !econ.has(player, amount))
				error = "money";
			else if (first)
				econ.depositPlayer(player, amount);
			else
				econ.withdrawPlayer(player, amount);
		} else if (bank.equals("bankmoney")) {
			if (first && !econ.has(player, amount))
				error = "money";
			else if (!first && amount > saved)
				error = "saved";
			else if (first)
				econ.withdrawPlayer(player, amount);
			else
				econ.depositPlayer(player, amount);
		} else if (bank.equals("bankxp")) {
			if (first && amount > player.getTotalExperience())
				error = "exp";
			else if (!first && amount > saved)
				error = "saved";
			else if (first)
				player.setTotalExperience(player.getTotalExperience() - amount);
			else
				player.giveExp(amount);
		} else {
			// A time bank has only option 1, and exchanging always takes minutes off the figure,
			// with each minute paying BankTime.money-per-minute.
			change = -amount;
			if (amount > saved)
				error = "saved";
			else
				econ.depositPlayer(player, amount * plugin.getConfig().getInt("BankTime.money-per-minute"));
		}
		// On error no money, experience or figure has changed yet; the message key is, for
		// example, "bankxp-error-exp".
		if (error != null) {
			player.sendMessage(GlobalFunctions.PREFIX + plugin.Gfunctions.langCF(bank+"-error-"+error));
			return;
		}
		plugin.Gfunctions.showFigure(bankPlayer, plugin.Gfunctions.addPlayerData(player, key, change));
		player.sendMessage(GlobalFunctions.PREFIX + plugin.Gfunctions.langCF(bank+"-success-"+bankPlayer.getState()).replace("%1%", ""+amount));
	}
}
