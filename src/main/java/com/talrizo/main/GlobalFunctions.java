package com.talrizo.main;

import com.talrizo.listeners.EventOnPlayerInteract;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class GlobalFunctions {
	
	// Line 0 of each bank sign, in the order of the MagicTool names below.
	public static final String LOAN = ChatColor.AQUA+"Bank -> Loan", BUY = ChatColor.YELLOW+"Bank BuyItem",
			SELL = ChatColor.YELLOW+"Bank SellItem", XP = ChatColor.GREEN+"Bank -> XP",
			TIME = ChatColor.WHITE+"Bank -> Time", MONEY = ChatColor.WHITE+"Bank -> Money";
	private static final List<String> TITLES = Arrays.asList(LOAN, BUY, SELL, XP, TIME, MONEY);
	private static final List<String> MAGICTOOLS = Arrays.asList("Loan", "Buy", "Sell", "XP", "Time", "Money");
	// The player data key of the figure that loan, money, XP and time signs keep.
	private static final List<String> AMOUNT_BANKS = Arrays.asList(LOAN, MONEY, XP, TIME);
	private static final List<String> AMOUNT_KEYS = Arrays.asList("bankloan.loan", "bankmoney.save-money", "bankxp.xp-save-exp", "banktime.time");
	public static final String PREFIX = ChatColor.BLUE + "[AllBanks] ";
	
	MainAllBank plugin;
	private YamlConfiguration lang;
	// Sign location -> the item on show below that sign.
	private Map<Location, Item> displayItems = new HashMap<Location, Item>();
	
	public GlobalFunctions(MainAllBank plugin){
		this.plugin = plugin;
		lang = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "lang.yml"));
	}
	
	/**
	 * The message under key in the data folder's lang.yml, with & colour codes; the key itself where
	 * lang.yml lacks it.
	 */
	public String langCF(String key){
		String text = lang.getString(key);
		return ChatColor.translateAlternateColorCodes('&', text == null ? key : text);
	}
	
	public boolean UTIL_theSignIsABank(Sign sign){
		return TITLES.contains(sign.getLine(0));
	}
	
	/** The title of the bank that the MagicTool of that display name makes, or null. */
	public String MAGICTOOL_getType(String displayName){
		for (int i = 0; i < MAGICTOOLS.size(); i++)
			if (displayName.equalsIgnoreCase(ChatColor.DARK_PURPLE+"MagicTool AB "+MAGICTOOLS.get(i)))
				return TITLES.get(i);
		return null;
	}
	
	/** False where a stored buy or sell setup stands at the sign's location. */
	public boolean MAGICTOOL_newSign(String title, Sign sign){
		if (BANK_row(sign.getLocation()) != null)
			return false;
		sign.setLine(0, title);
		sign.setLine(1, title.equals(BUY) || title.equals(SELL) ? ChatColor.RED+"---" : "");
		sign.setLine(2, "");
		sign.setLine(3, "");
		sign.update();
		return true;
	}
	
	/** Binds x, y, z and world of the location after the given values. */
	private PreparedStatement prepare(String sql, Location location, int... values) throws SQLException {
		PreparedStatement stm = plugin.database.getConnection().prepareStatement(sql);
		for (int i = 0; i < values.length; i++)
			stm.setInt(i + 1, values[i]);
		stm.setInt(values.length + 1, (int) location.getX());
		stm.setInt(values.length + 2, (int) location.getY());
		stm.setInt(values.length + 3, (int) location.getZ());
		stm.setString(values.length + 4, location.getWorld().getName());
		return stm;
	}
	
	/** Item, durability, amount and price of the signbanks row at the location, or null. */
	private Object[] BANK_row(Location location){
		try (PreparedStatement stm = prepare("SELECT item, durability, amount, price FROM signbanks WHERE x = ? AND y = ? AND z = ? AND world = ?", location)) {
			ResultSet result = stm.executeQuery();
			return result.next() ? new Object[] { result.getString(1), result.getString(2), result.getInt(3), result.getInt(4) } : null;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/** Stores the amount and price of the setup at the location; false where that fails. */
	public boolean BANK_bankBuySellSetAmmountPrice(Location location, int amount, int price){
		try (PreparedStatement stm = prepare("UPDATE signbanks SET amount = ?, price = ? WHERE x = ? AND y = ? AND z = ? AND world = ?", location, amount, price)) {
			return stm.executeUpdate() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public ItemStack BANK_bankBuySellGetDropItem(Location location){
		Object[] row = BANK_row(location);
		return new ItemStack(Material.valueOf((String) row[0]), 1, Short.parseShort((String) row[1]));
	}
	
	public int BANK_bankBuySellGetAmmount(Location location){
		return (Integer) BANK_row(location)[2];
	}
	
	public int BANK_bankBuySellGetPrice(Location location){
		return (Integer) BANK_row(location)[3];
	}
	
	public void ITEMWATCHER_registerNewItem(Item item, Sign sign){
		displayItems.put(sign.getLocation(), item);
		ITEMWATCHER_checkItems();
	}
	
	/** Each display item that is gone is dropped again, held still on the same spot. */
	public void ITEMWATCHER_checkItems(){
		for (Map.Entry<Location, Item> entry : displayItems.entrySet()) {
			Item old = entry.getValue();
			if (!old.isDead())
				continue;
			Item item = old.getLocation().getWorld().dropItem(old.getLocation(), old.getItemStack());
			item.teleport(old.getLocation());
			item.setVelocity(new Vector(0, 0, 0));
			item.setPickupDelay(Integer.MAX_VALUE);
			entry.setValue(item);
		}
	}
	
	public BankPlayer bankPlayerForPlayer(Player player){
		for (BankPlayer bankPlayer : plugin.bankUsers.keySet())
			if (bankPlayer.getPlayer().getName().equals(player.getName()))
				return bankPlayer;
		return null;
	}
	
	public BankPlayer bankPlayerForSign(Sign sign){
		for (BankPlayer bankPlayer : plugin.bankUsers.keySet())
			if (bankPlayer.getSign().getLocation().equals(sign.getLocation()))
				return bankPlayer;
		return null;
	}
	
	public boolean isOpenBank(Sign sign){
		return bankPlayerForSign(sign) == null;
	}
	
	/** The experience that it takes to reach the level from level 0. */
	public int convertLevelToExp(int level){
		if (level <= 16)
			return level * level + 6 * level;
		if (level <= 31)
			return (int) (2.5 * level * level - 40.5 * level + 360);
		return (int) (4.5 * level * level - 162.5 * level + 2220);
	}
	
	/** The player data key of the figure that a loan, money, XP or time sign keeps, else null. */
	public String BANK_dataKey(Sign sign){
		int i = AMOUNT_BANKS.indexOf(sign.getLine(0));
		return i < 0 ? null : AMOUNT_KEYS.get(i);
	}
	
	public int getPlayerData(Player player, String key){
		return YamlConfiguration.loadConfiguration(playerFile(player)).getInt(key);
	}
	
	/** Adds delta to the figure under key in pdata/<name>.yml and returns the new figure. */
	public int addPlayerData(Player player, String key, int delta){
		File file = playerFile(player);
		YamlConfiguration FPlayer = YamlConfiguration.loadConfiguration(file);
		FPlayer.set(key, FPlayer.getInt(key) + delta);
		try {
			FPlayer.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return FPlayer.getInt(key);
	}
	
	private File playerFile(Player player){
		return new File(plugin.getDataFolder() + File.separator + "pdata" + File.separator + player.getName() + ".yml");
	}
	
	/** Line 2 of the session's sign shows the figure. */
	public void showFigure(BankPlayer bankPlayer, int figure){
		bankPlayer.getSign().setLine(2, ChatColor.WHITE+""+figure);
		bankPlayer.getSign().update();
	}
	
	public void switchBankStateBankLoan(BankPlayer bankPlayer){
		switchBankState(bankPlayer, bankPlayer.getState() == 1 ? 2 : 1);
	}
	
	public void switchBankStateBankMoney(BankPlayer bankPlayer){
		switchBankState(bankPlayer, bankPlayer.getState() == 1 ? 2 : 1);
	}
	
	public void switchBankStateBankXP(BankPlayer bankPlayer){
		switchBankState(bankPlayer, bankPlayer.getState() == 1 ? 2 : 1);
	}
	
	public void switchBankStateBankTime(BankPlayer bankPlayer){
		switchBankState(bankPlayer, 1);
	}
	
	/** Line 1 shows the option of the state, line 2 the player's figure; the player is asked for an amount. */
	private void switchBankState(BankPlayer bankPlayer, int state){
		String key = BANK_dataKey(bankPlayer.getSign());
		bankPlayer.setState(state);
		bankPlayer.getSign().setLine(1, langCF(key.substring(0, key.indexOf('.'))+"-option-"+state));
		showFigure(bankPlayer, getPlayerData(bankPlayer.getPlayer(), key));
		bankPlayer.getPlayer().sendMessage(PREFIX + langCF("chat-type-amount"));
	}
	
	public void switchBankStateBankBuy(BankPlayer bankPlayer){
		switchBankStateTrade(bankPlayer, true);
	}
	
	public void switchBankStateBankSell(BankPlayer bankPlayer){
		switchBankStateTrade(bankPlayer, false);
	}
	
	/**
	 * From state 0 the offer is told and the state becomes 1; from state 1 the trade is made, or
	 * refused, and the session closes.
	 */
	private void switchBankStateTrade(BankPlayer bankPlayer, boolean buy){
		Player player = bankPlayer.getPlayer();
		Location location = bankPlayer.getSign().getLocation();
		int amount = BANK_bankBuySellGetAmmount(location), price = BANK_bankBuySellGetPrice(location);
		ItemStack item = BANK_bankBuySellGetDropItem(location);
		item.setAmount(amount);
		String key;
		if (bankPlayer.getState() == 0) {
			bankPlayer.setState(1);
			key = buy ? "bankbuy-offer" : "banksell-offer";
		} else {
			Economy econ = EventOnPlayerInteract.econ;
			if (buy && econ.has(player, price)) {
				econ.withdrawPlayer(player, price);
				player.getInventory().addItem(item);
				key = "bankbuy-success";
			} else if (!buy && player.getInventory().containsAtLeast(item, amount)) {
				player.getInventory().removeItem(item);
				econ.depositPlayer(player, price);
				key = "banksell-success";
			} else {
				key = buy ? "bankbuy-error-money" : "banksell-error-items";
			}
			closeBank(bankPlayer);
		}
		player.sendMessage(PREFIX + langCF(key).replace("%1%", ""+amount).replace("%2%", item.getType().toString()).replace("%3%", ""+price));
	}
	
	/** Ends the session; a loan, money, XP or time sign is left with lines 1 to 3 blank. */
	public void closeBank(BankPlayer bankPlayer){
		plugin.bankUsers.remove(bankPlayer);
		plugin.moveCheck.remove(bankPlayer.getPlayer().getName());
		Sign sign = bankPlayer.getSign();
		if (BANK_dataKey(sign) != null) {
			for (int i = 1; i <= 3; i++)
				sign.setLine(i, "");
			sign.update();
		}
	}
}
