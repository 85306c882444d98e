package com.talrizo.listeners;

import com.talrizo.main.BankPlayer;
import com.talrizo.main.MainAllBank;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.util.Vector;

public class EventOnPlayerInteract implements Listener {
	
	/**
	 * Vault economy provider found by setupEconomy. It is static, so every instance shares it and
	 * the most recent construction sets it. The loan branch reads it to show the player's balance.
	 */
	public static Economy econ = null;
	/**
	 * Owning plugin, used for its Gfunctions helper, database connection, config, data folder and
	 * the shared session and setup maps.
	 */
	MainAllBank plugin;
	
	/**
	 * Looks up the Economy service registered with the server's services manager and stores its
	 * provider in econ. Returns false when no registration exists or it has no provider.
	 */
	public boolean setupEconomy() {
        RegisteredServiceProvider<Economy> rsp = 
                plugin.getServer().getServicesManager().getRegistration(Economy.class);
        // Without a registration econ is left unchanged, which is null if no earlier lookup
        // succeeded.
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        return econ != null;
    }
	
	public EventOnPlayerInteract ( MainAllBank plugin){
		this.plugin = plugin;
		// The boolean result is dropped, so construction goes ahead even when no economy is found.
		setupEconomy();
	}
	
	/**
	 * Lets a player holding one of the six MagicTool items left-click a wall sign to hand it to
	 * Gfunctions.MAGICTOOL_newSign. Any other click, item or block is ignored without cancelling
	 * the event.
	 */
	@EventHandler
	public void OnPlayerUseMagicTools(PlayerInteractEvent event){
		Action action = event.getAction();
		if(action.equals(Action.LEFT_CLICK_BLOCK)){
			Player player = event.getPlayer();
			ItemStack itemHand = player.getItemInHand();
			ItemMeta itemMeta = itemHand.getItemMeta();
			
			// Returns when the held item has no meta, for example a plain block with no custom
			// name.
			if(itemMeta == null || itemHand == null)
				return;
			
			if(itemMeta.getDisplayName() == null)
				return;
			
			String displayName = itemMeta.getDisplayName();
			
			// The name must equal one of the six tool names, including the dark purple colour
			// prefix. Case is ignored, so "magictool ab buy" in dark purple also passes.
			if(!displayName.equalsIgnoreCase(ChatColor.DARK_PURPLE+"MagicTool AB Loan") &&
			   !displayName.equalsIgnoreCase(ChatColor.DARK_PURPLE+"MagicTool AB Buy") &&
			   !displayName.equalsIgnoreCase(ChatColor.DARK_PURPLE+"MagicTool AB Sell") &&
			   !displayName.equalsIgnoreCase(ChatColor.DARK_PURPLE+"MagicTool AB XP") &&
			   !displayName.equalsIgnoreCase(ChatColor.DARK_PURPLE+"MagicTool AB Time") &&
			   !displayName.equalsIgnoreCase(ChatColor.DARK_PURPLE+"MagicTool AB Money")
			    )
				return;
			
			Block block = event.getClickedBlock();
			
			if(block == null)
				return;
			
			// Only wall signs are handled here. A sign post hit with a tool falls through, and the
			// event is left uncancelled.
			if(block.getType().equals(Material.WALL_SIGN)){
				Sign sign = (Sign) block.getState();
				// MAGICTOOL_getType maps the display name to a tool type, and MAGICTOOL_newSign
				// applies that type to the sign. A false result only produces the conflict
				// message.
				boolean success = plugin.Gfunctions.MAGICTOOL_newSign(plugin.Gfunctions.MAGICTOOL_getType(displayName), sign);
				if(!success){
					player.sendMessage(plugin.Gfunctions.langCF("bankbuysell-error-config-conflict"));
				}
				// Cancelling keeps the left click from acting on the sign block, whether or not
				// the rewrite succeeded.
				event.setCancelled(true);
			}
		}
	}
	
	@EventHandler
	public void OnPlayerLeftClick(PlayerInteractEvent event){
		Action action = event.getAction();
		// No null check on the clicked block is made here; for LEFT_CLICK_BLOCK the event carries
		// the block that was hit.
		if(action.equals(Action.LEFT_CLICK_BLOCK)){
			Block block = event.getClickedBlock();
			Player player = event.getPlayer();
			
			// Only wall signs qualify, because the display placement below needs the face the sign
			// hangs on.
			if(block.getType().equals(Material.WALL_SIGN)){
				Sign sign = (Sign) block.getState();
				
				if(sign.getLine(0).equals(ChatColor.YELLOW+"Bank BuyItem")){
					// Stage "---": records the held item as the sign's trade item and puts the
					// player into buy setup mode.
					if(sign.getLine(1).equalsIgnoreCase(ChatColor.RED+"---")){
						if(!player.hasPermission("a.bankbuy.sign.create")){
							player.sendMessage(plugin.Gfunctions.langCF("others-no-perm"));
							event.setCancelled(true);
							return;
						}
						// An empty hand gives no item to record, so setup refuses to start.
						ItemStack itemHand = player.getItemInHand();
						if(itemHand == null || itemHand.getType().equals(Material.AIR)){
							player.sendMessage(plugin.Gfunctions.langCF("bankbuysell-error-itemhand"));
							event.setCancelled(true);
							return;
						}
						
						// Only the buy map is consulted here; an entry in it means this player is
						// already configuring a buy sign.
						if(plugin.bankBuyConfiguration.containsKey(player.getName())){
							player.sendMessage(plugin.Gfunctions.langCF("bankbuysell-error-already-in-config-mode"));
							event.setCancelled(true);
							return;
						}
						try {
							ItemMeta itemMeta = itemHand.getItemMeta();
							if(itemMeta != null && itemHand != null){
								if(itemMeta.getDisplayName() != null){
									String displayName = itemMeta.getDisplayName();
									// A MagicTool cannot become the traded item, because holding
									// one means the player meant to use it as a tool.
									if(displayName.equalsIgnoreCase(ChatColor.DARK_PURPLE+"MagicTool AB Loan") ||
									   displayName.equalsIgnoreCase(ChatColor.DARK_PURPLE+"MagicTool AB Buy") ||
									   displayName.equalsIgnoreCase(ChatColor.DARK_PURPLE+"MagicTool AB Sell") ||
									   displayName.equalsIgnoreCase(ChatColor.DARK_PURPLE+"MagicTool AB XP") ||
									   displayName.equalsIgnoreCase(ChatColor.DARK_PURPLE+"MagicTool AB Time") ||
									   displayName.equalsIgnoreCase(ChatColor.DARK_PURPLE+"MagicTool AB Money")
									  ){
										player.sendMessage(plugin.Gfunctions.langCF("bankbuysell-error-config-magictool"));
										event.setCancelled(true);
										return;
									}
								}
							}
							// Stores the sign as a 'buy' bank keyed by its world and block
							// coordinates. Every value, including durability and coordinates, is
							// bound as a string.
							PreparedStatement stm1 = plugin.database.getConnection().prepareStatement("INSERT INTO signbanks (owner, banktype, item, durability, x, y, z, world)"+
											   " VALUES (?,'buy',?,?,?,?,?,?)");
							stm1.setString(1, player.getName());
							stm1.setString(2, itemHand.getType().toString());
							// Durability is stored so items of the same material with different
							// damage values stay distinct.
							stm1.setString(3, String.valueOf(itemHand.getDurability()));
							stm1.setString(4, String.valueOf(block.getX()));
							stm1.setString(5, String.valueOf(block.getY()));
							stm1.setString(6, String.valueOf(block.getZ()));
							stm1.setString(7, block.getWorld().getName());
							// The sign text changes only after the row is written. If the insert
							// throws, the catch below leaves the sign at "---" with no map entry.
							stm1.executeUpdate();
							stm1.close();
							// Moves the sign to stage "+--" (green plus, then two red dashes) so
							// the next left click takes the resume branch.
							sign.setLine(1, ChatColor.GREEN+"+"+ChatColor.RED+"--");
							player.sendMessage(plugin.Gfunctions.langCF("bankbuysell-success-config-1").replace("%1%", itemHand.getType().toString()));
							player.sendMessage(plugin.Gfunctions.langCF("bankbuysell-success-config-1-1"));
							// Maps the player name to this sign so other parts of the plugin can
							// find the sign this player is configuring.
							plugin.bankBuyConfiguration.put(player.getName(), sign);
							// update(true) forces the new text onto the block even if its type
							// changed in the meantime.
							sign.update(true);
							event.setCancelled(true);
							return;
						} catch (SQLException e) {
							// On a database error the event stays uncancelled, and the player gets
							// no message.
							e.printStackTrace();
							return;
						}
					}
					else if(sign.getLine(1).equalsIgnoreCase(ChatColor.GREEN+"+"+ChatColor.RED+"--")){
						if(!player.hasPermission("a.bankbuy.sign.create")){
							player.sendMessage(plugin.Gfunctions.langCF("others-no-perm"));
							event.setCancelled(true);
							return;
						}
						event.setCancelled(true);
						// A player already in setup mode gets nothing more; the event is still
						// cancelled above.
						if(plugin.bankBuyConfiguration.containsKey(player.getName()))
							return;
						// The item name comes from the stored row, looked up by sign location, not
						// from the player's hand.
						player.sendMessage(plugin.Gfunctions.langCF("bankbuysell-success-config-1").replace("%1%", plugin.Gfunctions.BANK_bankBuySellGetDropItem(sign.getLocation()).getType().toString()));
						player.sendMessage(plugin.Gfunctions.langCF("bankbuysell-success-config-1-1"));
						plugin.bankBuyConfiguration.put(player.getName(), sign);
					}
					else if(sign.getLine(1).equalsIgnoreCase(ChatColor.GREEN+"++"+ChatColor.RED+"-")){
						if(!player.hasPermission("a.bankbuy.sign.create")){
							player.sendMessage(plugin.Gfunctions.langCF("others-no-perm"));
							event.setCancelled(true);
							return;
						}
						event.setCancelled(true);
						sign.setLine(2, plugin.Gfunctions.langCF("signwelcome"));
						sign.setLine(1, ChatColor.WHITE+""+plugin.Gfunctions.BANK_bankBuySellGetAmmount(block.getLocation())+" x $"+plugin.Gfunctions.BANK_bankBuySellGetPrice(block.getLocation()));
						sign.setLine(3, "");
						// A plain update without force, unlike the stage-one write.
						sign.update();
						
						player.sendMessage(plugin.Gfunctions.langCF("bankbuysell-success-config-3"));
						
						// Display spot: the sign's column, one block down, with a log underneath
						Location dropitem = null;
						Location setblockexhibitor = null;
						// attachedBlock is the block the sign hangs on. With the sign at (10, 64, 5)
						// attached EAST, it is (11, 64, 5). x2-1 steps back to x 10, and +0.5 centres
						// the spot, giving (10.5, 64, 5.5).
						Block attachedBlock = event.getClickedBlock().getRelative(((org.bukkit.material.Sign) event.getClickedBlock().getState().getData()).getAttachedFace());
						// Block locations hold whole numbers, so these casts are exact even for
						// negative coordinates.
						int x2 = (int) attachedBlock.getLocation().getX();
						int y2 = (int) attachedBlock.getLocation().getY();
						int z2 = (int) attachedBlock.getLocation().getZ();
						// Each branch steps one block from attachedBlock back toward the sign,
						// opposite the attached face. Only the four horizontal faces are tested.
						if(((org.bukkit.material.Sign) event.getClickedBlock().getState().getData()).getAttachedFace() == BlockFace.EAST){
							dropitem = new Location(event.getClickedBlock().getWorld(), (x2-1)+0.5, y2, z2+0.5);
							setblockexhibitor = new Location(event.getClickedBlock().getWorld(), (x2-1)+0.5, y2-2, z2+0.5);
						}else if(((org.bukkit.material.Sign) event.getClickedBlock().getState().getData()).getAttachedFace() == BlockFace.WEST){
							dropitem = new Location(event.getClickedBlock().getWorld(), (x2+1)+0.5, y2, z2+0.5);
							setblockexhibitor = new Location(event.getClickedBlock().getWorld(), (x2+1)+0.5, y2-2, z2+0.5);
						}else if(((org.bukkit.material.Sign) event.getClickedBlock().getState().getData()).getAttachedFace() == BlockFace.NORTH){
							dropitem = new Location(event.getClickedBlock().getWorld(), x2+0.5, y2, (z2+1)+0.5);
							setblockexhibitor = new Location(event.getClickedBlock().getWorld(), x2+0.5, y2-2, (z2+1)+0.5);
						}else if(((org.bukkit.material.Sign) event.getClickedBlock().getState().getData()).getAttachedFace() == BlockFace.SOUTH){
							dropitem = new Location(event.getClickedBlock().getWorld(), x2+0.5, y2, (z2-1)+0.5);
							setblockexhibitor = new Location(event.getClickedBlock().getWorld(), x2+0.5, y2-2, (z2-1)+0.5);
						}
						// Location.subtract changes dropitem itself, so from here on dropitem is
						// one block lower, at y2-1. That block is cleared to air to make room for
						// the display item.
						dropitem.subtract(0, 1, 0).getBlock().setType(Material.AIR);
						// The display item is a fresh stack of the stored material dropped at the
						// lowered spot. It is then pinned there by the teleport and zero velocity.
						Item item = block.getWorld().dropItem(dropitem, new ItemStack(plugin.Gfunctions.BANK_bankBuySellGetDropItem(sign.getLocation())));
						item.teleport(dropitem);
						item.setVelocity(new Vector(0, 0, 0));
						item.remove();
						
						// Links the dropped item entity to this sign in the item watcher.
						plugin.Gfunctions.ITEMWATCHER_registerNewItem(item, sign);
						// setblockexhibitor is at y2-2, directly under the cleared block, so the
						// log sits below the display spot.
						setblockexhibitor.getBlock().setType(Material.LOG);
						
						// Ends buy setup mode for this player; removing a missing key does
						// nothing.
						plugin.bankBuyConfiguration.remove(player.getName());
					}else{
						// A finished sign: a left click with the use permission opens a buy
						// session directly, the same as a right click would.
						if(!player.hasPermission("a.bankbuy.sign.use")){
							player.sendMessage(plugin.Gfunctions.langCF("others-no-perm"));
							event.setCancelled(true);
							return;
						}
						// A session opens only if the player has none and the sign is free. It starts
						// at state 0 before switchBankStateBankBuy is called on it.
						if (plugin.Gfunctions.bankPlayerForPlayer(player) == null) {
							if (plugin.Gfunctions.bankPlayerForSign(sign) != null) return;
							BankPlayer bPlayer = new BankPlayer(player, sign);
							bPlayer.setState(0);
							plugin.bankUsers.put(bPlayer, sign);
						}else{
							return;
						}
						// The lookup finds the BankPlayer stored just above, so the state switch
						// runs on that new state-0 session. Unlike the right-click path, no
						// moveCheck entry is stored here.
						plugin.Gfunctions.switchBankStateBankBuy(plugin.Gfunctions.bankPlayerForPlayer(player));
						// Per-player YAML file under the plugin's data folder in pdata, named
						// after the player. A missing file loads as an empty configuration.
						File fileplayer = new File(plugin.getDataFolder() + File.separator + "pdata" + File.separator + player.getName() + ".yml");
						YamlConfiguration FPlayer = YamlConfiguration.loadConfiguration(fileplayer);
						// 7 marks Bank BuyItem as the last bank used, matching the right-click buy
						// path. This numbering is separate from bank_id in OnPlayerInteract, where
						// BuyItem is 6.
						FPlayer.set("info.use-last-bank", 7);
						try {
							FPlayer.save(fileplayer);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}else if(sign.getLine(0).equals(ChatColor.YELLOW+"Bank SellItem")){
					// Sell stage "---": the same steps as the buy branch, but with banktype 'sell'
					// and the sell map.
					if(sign.getLine(1).equalsIgnoreCase(ChatColor.RED+"---")){
						if(!player.hasPermission("a.banksell.sign.create")){
							player.sendMessage(plugin.Gfunctions.langCF("others-no-perm"));
							event.setCancelled(true);
							return;
						}
						ItemStack itemHand = player.getItemInHand();
						if(itemHand == null || itemHand.getType().equals(Material.AIR)){
							player.sendMessage(plugin.Gfunctions.langCF("bankbuysell-error-itemhand"));
							event.setCancelled(true);
							return;
						}
						
						// Either map blocks a new sell setup, so a player cannot configure a buy
						// and a sell sign at once from here.
						if(plugin.bankSellConfiguration.containsKey(player.getName()) || plugin.bankBuyConfiguration.containsKey(player.getName())){
							player.sendMessage(plugin.Gfunctions.langCF("bankbuysell-error-already-in-config-mode"));
							event.setCancelled(true);
							return;
						}
						try {
							ItemMeta itemMeta = itemHand.getItemMeta();
							if(itemMeta != null && itemHand != null){
								if(itemMeta.getDisplayName() != null){
									String displayName = itemMeta.getDisplayName();
									if(displayName.equalsIgnoreCase(ChatColor.DARK_PURPLE+"MagicTool AB Loan") ||
									   displayName.equalsIgnoreCase(ChatColor.DARK_PURPLE+"MagicTool AB Buy") ||
									   displayName.equalsIgnoreCase(ChatColor.DARK_PURPLE+"MagicTool AB Sell") ||
									   displayName.equalsIgnoreCase(ChatColor.DARK_PURPLE+"MagicTool AB XP") ||
									   displayName.equalsIgnoreCase(ChatColor.DARK_PURPLE+"MagicTool AB Time") ||
									   displayName.equalsIgnoreCase(ChatColor.DARK_PURPLE+"MagicTool AB Money")
									  ){
										player.sendMessage(plugin.Gfunctions.langCF("bankbuysell-error-config-magictool"));
										event.setCancelled(true);
										return;
									}
								}
							}
							// Same row layout as the buy insert; only the banktype literal
							// differs.
							PreparedStatement stm1 = plugin.database.getConnection().prepareStatement("INSERT INTO signbanks (owner, banktype, item, durability, x, y, z, world)"+
											   " VALUES (?,'sell',?,?,?,?,?,?)");
							stm1.setString(1, player.getName());
							stm1.setString(2, itemHand.getType().toString());
							stm1.setString(3, String.valueOf(itemHand.getDurability()));
							stm1.setString(4, String.valueOf(block.getX()));
							stm1.setString(5, String.valueOf(block.getY()));
							stm1.setString(6, String.valueOf(block.getZ()));
							stm1.setString(7, block.getWorld().getName());
							stm1.executeUpdate();
							stm1.close();
							// Moves the sign to stage "+--", exactly as on a buy sign.
							sign.setLine(1, ChatColor.GREEN+"+"+ChatColor.RED+"--");
							player.sendMessage(plugin.Gfunctions.langCF("bankbuysell-success-config-1").replace("%1%", itemHand.getType().toString()));
							player.sendMessage(plugin.Gfunctions.langCF("bankbuysell-success-config-1-1"));
							plugin.bankSellConfiguration.put(player.getName(), sign);
							sign.update(true);
							event.setCancelled(true);
							return;
						} catch (SQLException e) {
							e.printStackTrace();
							return;
						}
					}
					else if(sign.getLine(1).equalsIgnoreCase(ChatColor.GREEN+"+"+ChatColor.RED+"--")){
						// Sell stage "+--": resumes sell setup mode for a player not already in
						// it, using the stored item name.
						if(!player.hasPermission("a.banksell.sign.create")){
							player.sendMessage(plugin.Gfunctions.langCF("others-no-perm"));
							event.setCancelled(true);
							return;
						}
						event.setCancelled(true);
						if(plugin.bankSellConfiguration.containsKey(player.getName()))
							return;
						player.sendMessage(plugin.Gfunctions.langCF("bankbuysell-success-config-1").replace("%1%", plugin.Gfunctions.BANK_bankBuySellGetDropItem(sign.getLocation()).getType().toString()));
						player.sendMessage(plugin.Gfunctions.langCF("bankbuysell-success-config-1-1"));
						plugin.bankSellConfiguration.put(player.getName(), sign);
					}
					else if(sign.getLine(1).equalsIgnoreCase(ChatColor.GREEN+"++"+ChatColor.RED+"-")){
						if(!player.hasPermission("a.banksell.sign.create")){
							player.sendMessage(plugin.Gfunctions.langCF("others-no-perm"));
							event.setCancelled(true);
							return;
						}
						event.setCancelled(true);
						sign.setLine(2, plugin.Gfunctions.langCF("signwelcome"));
						sign.setLine(1, ChatColor.WHITE+""+plugin.Gfunctions.BANK_bankBuySellGetAmmount(block.getLocation())+" x $"+plugin.Gfunctions.BANK_bankBuySellGetPrice(block.getLocation()));
						sign.setLine(3, "");
						sign.update();
						
						player.sendMessage(plugin.Gfunctions.langCF("bankbuysell-success-config-3"));
						
						// Display spot: the sign's column, one block down, with a log underneath
						Location dropitem = null;
						Location setblockexhibitor = null;
						// Same placement as the buy finish. The sign at (10, 64, 5) attached EAST
						// gives a display spot at (10.5, 63, 5.5) and a log at y 62.
						Block attachedBlock = event.getClickedBlock().getRelative(((org.bukkit.material.Sign) event.getClickedBlock().getState().getData()).getAttachedFace());
						int x2 = (int) attachedBlock.getLocation().getX();
						int y2 = (int) attachedBlock.getLocation().getY();
						int z2 = (int) attachedBlock.getLocation().getZ();
						if(((org.bukkit.material.Sign) event.getClickedBlock().getState().getData()).getAttachedFace() == BlockFace.EAST){
							dropitem = new Location(event.getClickedBlock().getWorld(), (x2-1)+0.5, y2, z2+0.5);
							setblockexhibitor = new Location(event.getClickedBlock().getWorld(), (x2-1)+0.5, y2-2, z2+0.5);
						}else if(((org.bukkit.material.Sign) event.getClickedBlock().getState().getData()).getAttachedFace() == BlockFace.WEST){
							dropitem = new Location(event.getClickedBlock().getWorld(), (x2+1)+0.5, y2, z2+0.5);
							setblockexhibitor = new Location(event.getClickedBlock().getWorld(), (x2+1)+0.5, y2-2, z2+0.5);
						}else if(((org.bukkit.material.Sign) event.getClickedBlock().getState().getData()).getAttachedFace() == BlockFace.NORTH){
							dropitem = new Location(event.getClickedBlock().getWorld(), x2+0.5, y2, (z2+1)+0.5);
							setblockexhibitor = new Location(event.getClickedBlock().getWorld(), x2+0.5, y2-2, (z2+1)+0.5);
						}else if(((org.bukkit.material.Sign) event.getClickedBlock().getState().getData()).getAttachedFace() == BlockFace.SOUTH){
							dropitem = new Location(event.getClickedBlock().getWorld(), x2+0.5, y2, (z2-1)+0.5);
							setblockexhibitor = new Location(event.getClickedBlock().getWorld(), x2+0.5, y2-2, (z2-1)+0.5);
						}
						dropitem.subtract(0, 1, 0).getBlock().setType(Material.AIR);
						Item item = block.getWorld().dropItem(dropitem, new ItemStack(plugin.Gfunctions.BANK_bankBuySellGetDropItem(sign.getLocation())));
						item.teleport(dropitem);
						item.setVelocity(new Vector(0, 0, 0));
						item.remove();
						
						plugin.Gfunctions.ITEMWATCHER_registerNewItem(item, sign);
						setblockexhibitor.getBlock().setType(Material.LOG);
						
						// Ends sell setup mode for this player.
						plugin.bankSellConfiguration.remove(player.getName());
					}else{
						// A finished sell sign: a left click with the use permission opens a sell
						// session.
						if(!player.hasPermission("a.banksell.sign.use")){
							player.sendMessage(plugin.Gfunctions.langCF("others-no-perm"));
							event.setCancelled(true);
							return;
						}
						// A session opens only if the player has none and the sign is free. It starts
						// at state 0 before switchBankStateBankSell is called on it.
						if (plugin.Gfunctions.bankPlayerForPlayer(player) == null) {
							if (plugin.Gfunctions.bankPlayerForSign(sign) != null) return;
							BankPlayer bPlayer = new BankPlayer(player, sign);
							bPlayer.setState(0);
							plugin.bankUsers.put(bPlayer, sign);
						}else{
							return;
						}
						// Runs the sell state switch on the session just stored in bankUsers.
						plugin.Gfunctions.switchBankStateBankSell(plugin.Gfunctions.bankPlayerForPlayer(player));
						File fileplayer = new File(plugin.getDataFolder() + File.separator + "pdata" + File.separator + player.getName() + ".yml");
						YamlConfiguration FPlayer = YamlConfiguration.loadConfiguration(fileplayer);
						// 6 marks Bank SellItem as the last bank used, matching the right-click
						// sell path.
						FPlayer.set("info.use-last-bank", 6);
						try {
							FPlayer.save(fileplayer);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	@EventHandler
	public void OnPlayerInteract(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		// The offline-player handle is what the loan branch passes to econ.getBalance.
		OfflinePlayer playerOff = Bukkit.getServer().getOfflinePlayer(player.getUniqueId());
		Block clickedBlock = event.getClickedBlock();

		// Clicks in the air carry no block and are ignored.
		if (clickedBlock == null) {
			return;
		}

		Block signBlock = clickedBlock;

		// Sign posts are accepted here as well as wall signs, unlike the left-click handlers.
		if (!signBlock.getType().equals(Material.SIGN_POST)
				&& !signBlock.getType().equals(Material.WALL_SIGN))
			return;

		Sign sign = (Sign) signBlock.getState();

		Action action = event.getAction();

		// Signs that Gfunctions does not recognise as a bank pass through untouched, whatever the
		// click.
		if (!plugin.Gfunctions.UTIL_theSignIsABank(sign))
			return;

		// Left clicks on bank signs return here uncancelled, leaving them to the other handlers.
		if (action != Action.RIGHT_CLICK_BLOCK)
			return;
		
		// Cancelled before any check, so every early return below still blocks the normal sign
		// interaction.
		event.setCancelled(true);

		BankPlayer bPlayer = null;
				
		boolean can_use = false;
		
		// can_use is true when the player may use the sign. It is set here when
		// Plugin.off-permisions turns permission checks off, or below when a permission branch
		// matches.
		if(plugin.getConfig().getBoolean("Plugin.off-permisions")){
			can_use = true;
		}
		
		// disabled_bank records that the matching bank is switched off in config. bank_id picks
		// its message: 1 Loan, 2 Money, 3 XP, 4 or 7 SellItem, 5 Time, 6 BuyItem.
		boolean disabled_bank = false;
		int bank_id = 0;
		
		if (player.hasPermission("allbanks.sign.use")) {
			can_use = true;
			if(!plugin.getConfig().getBoolean("BankLoan.enable-bank") && sign.getLine(0).equals(ChatColor.AQUA+"Bank -> Loan")){
				disabled_bank = true;
				bank_id = 1;
			}
			if(!plugin.getConfig().getBoolean("BankMoney.enable-bank") && sign.getLine(0).equals(ChatColor.WHITE+"Bank -> Money")){
				disabled_bank = true;
				bank_id = 2;
			}
			if(!plugin.getConfig().getBoolean("BankXP.enable-bank") && sign.getLine(0).equals(ChatColor.GREEN+"Bank -> XP")){
				disabled_bank = true;
				bank_id = 3;
			}
			if(!plugin.getConfig().getBoolean("BankSell-Item.enable-bank") && sign.getLine(0).equals(ChatColor.YELLOW+"Bank SellItem")){
				disabled_bank = true;
				bank_id = 4;
			}
			if(!plugin.getConfig().getBoolean("BankTime.enable-bank") && sign.getLine(0).equals(ChatColor.WHITE+"Bank -> Time")){
				disabled_bank = true;
				bank_id = 5;
			}
			if(!plugin.getConfig().getBoolean("BankBuy-Item.enable-bank") && sign.getLine(0).equals(ChatColor.YELLOW+"Bank BuyItem")){
				disabled_bank = true;
				bank_id = 6;
			}
		}else if(player.hasPermission("a.bankloan.sign.use") && sign.getLine(0).equals(ChatColor.AQUA+"Bank -> Loan")){
			// With off-permisions on and no permission branch matched, disabled_bank stays false,
			// so the enable-bank flags are not consulted.
			can_use = true;
			if(!plugin.getConfig().getBoolean("BankLoan.enable-bank")){
				disabled_bank = true;
				bank_id = 1;
			}
		}else if(player.hasPermission("a.bankmoney.sign.use") && sign.getLine(0).equals(ChatColor.WHITE+"Bank -> Money")){
			can_use = true;
			if(!plugin.getConfig().getBoolean("BankMoney.enable-bank")){
				disabled_bank = true;
				bank_id = 2;
			}
		}else if(player.hasPermission("a.bankxp.sign.use") && sign.getLine(0).equals(ChatColor.GREEN+"Bank -> XP")){
			can_use = true;
			if(!plugin.getConfig().getBoolean("BankXP.enable-bank")){
				disabled_bank = true;
				bank_id = 3;
			}
		}else if(player.hasPermission("a.banksellitem.sign.use") && sign.getLine(0).equals(ChatColor.YELLOW+"Bank SellItem")){
			can_use = true;
			if(!plugin.getConfig().getBoolean("BankSell-Item.enable-bank")){
				disabled_bank = true;
				bank_id = 4;
			}
		}else if(player.hasPermission("a.banktime.sign.use") && sign.getLine(0).equals(ChatColor.WHITE+"Bank -> Time")){
			can_use = true;
			if(!plugin.getConfig().getBoolean("BankTime.enable-bank")){
				disabled_bank = true;
				bank_id = 5;
			}
		}else if(player.hasPermission("a.bankbuy.sign.use") && sign.getLine(0).equals(ChatColor.YELLOW+"Bank BuyItem")){
			can_use = true;
			if(!plugin.getConfig().getBoolean("BankBuy-Item.enable-bank")){
				disabled_bank = true;
				bank_id = 6;
			}
		}
		else if(player.hasPermission("a.banksell.sign.use") && sign.getLine(0).equals(ChatColor.YELLOW+"Bank SellItem")){
			// Reached only without a.banksellitem.sign.use. A disabled bank here sets bank_id 7,
			// while the same bank via the branches above sets 4.
			can_use = true;
			if(!plugin.getConfig().getBoolean("BankSell-Item.enable-bank")){
				disabled_bank = true;
				bank_id = 7;
			}
		}

		// can_use is still false only when Plugin.off-permisions is off and no permission branch
		// matched. Every known bank title is then refused here.
		if(!can_use){
			if (event.getClickedBlock().getType() == Material.WALL_SIGN || event.getClickedBlock().getType() == Material.SIGN_POST) {
				String[] lines = sign.getLines();
				if (lines[0].equals(ChatColor.YELLOW+"Bank SellItem") ||  lines[0].equals(ChatColor.YELLOW+"Bank BuyItem")
						|| lines[0].equals(ChatColor.AQUA+"Bank -> Loan") || lines[0].equals(ChatColor.WHITE+"Bank -> Money")
						|| lines[0].equals(ChatColor.GREEN+"Bank -> XP") || lines[0].equals(ChatColor.WHITE+"Bank -> Time")) {
					player.sendMessage(ChatColor.BLUE + "[AllBanks] " + plugin.Gfunctions.langCF("nopermusechest"));
					event.setCancelled(true);
					return;
				}
			}
		}
	
		// The global switch also covers the "Bank Esmerald" title, which no other check in this
		// handler names.
		if (plugin.getConfig().getBoolean("Plugin.disable-all-banks")) {
			if (sign.getLine(0).equals(ChatColor.YELLOW+"Bank BuyItem") || sign.getLine(0).equals(ChatColor.YELLOW+"Bank SellItem") || sign.getLine(0).equals(ChatColor.AQUA+"Bank -> Loan")
					|| sign.getLine(0).equals(ChatColor.GREEN+"Bank -> XP") || sign.getLine(0).equals(ChatColor.YELLOW+"Bank Esmerald") || sign.getLine(0).equals(ChatColor.WHITE+"Bank -> Money")
					|| sign.getLine(0).equals(ChatColor.WHITE+"Bank -> Time")){
				player.sendMessage(ChatColor.BLUE + "[AllBanks] " + plugin.Gfunctions.langCF("cant-use-all-banks-disabled"));
				return;
			}
		}
		
		// bank_id 4 matches none of the numbered branches and gets the generic message; 0 does
		// too.
		if(disabled_bank){
			if(bank_id == 1){
				player.sendMessage(ChatColor.BLUE + "[AllBanks]" + ChatColor.RED + "You can't use this bank! " + ChatColor.BOLD + "BankLoan" + ChatColor.RED +" disabled");
				return;
			}else if(bank_id == 2){
				player.sendMessage(ChatColor.BLUE + "[AllBanks]" + ChatColor.RED + "You can't use this bank! " + ChatColor.BOLD + "BankMoney"+ ChatColor.RED +" disabled");
				return;
			}else if(bank_id == 3){
				player.sendMessage(ChatColor.BLUE + "[AllBanks]" + ChatColor.RED + "You can't use this bank! " + ChatColor.BOLD + "BankXP" + ChatColor.RED + " disabled");
				return;
			}else if(bank_id == 5){
				player.sendMessage(ChatColor.BLUE + "[AllBanks]" + ChatColor.RED + "You can't use this bank! " + ChatColor.BOLD + "BankTime" + ChatColor.RED + " disabled");
				return;
			}else if(bank_id == 6){
				player.sendMessage(ChatColor.BLUE + "[AllBanks]" + ChatColor.RED + "You can't use this bank! " + ChatColor.BOLD + "Bank Buy-Item" + ChatColor.RED + " disabled");
				return;
			}else if(bank_id == 7){
				player.sendMessage(ChatColor.BLUE + "[AllBanks]" + ChatColor.RED + "You can't use this bank! " + ChatColor.BOLD + "Bank Sell-Item" + ChatColor.RED + " disabled");
				return;
			}else{
				player.sendMessage(ChatColor.BLUE + "[AllBanks]" + ChatColor.RED + "You can't use this bank! ");
				return;
			}
			
		}

		if (sign.getLine(0).equals(ChatColor.AQUA+"Bank -> Loan")) {
			// isOpenBank decides whether this sign is free for a new session. When it is not, the
			// else branch looks for this player's own session on it.
			if (plugin.Gfunctions.isOpenBank(sign)) {
				
				// A player may hold only one session at a time, even on a different sign.
				if (plugin.Gfunctions.bankPlayerForPlayer(player) != null) {
					player.sendMessage(ChatColor.BLUE + "[AllBanks] "	+ plugin.Gfunctions.langCF("signalreadyopen"));
					return;
				} else {
					// A new loan session: greet the player, show the Vault balance, then register
					// the session and the sign location for movement checks.
					bPlayer = new BankPlayer(player, sign);
					player.sendMessage(ChatColor.BLUE + "[AllBanks] " + ChatColor.YELLOW + "-----------------------");
					player.sendMessage(ChatColor.BLUE + "[AllBanks] " + plugin.Gfunctions.langCF("welcomechat1") + player.getName() + "!");
					// econ.format renders the balance in the economy's own currency style.
					player.sendMessage(ChatColor.BLUE + "[AllBanks] " + plugin.Gfunctions.langCF("dispmoneychat1") + ": " + econ.format(econ.getBalance(playerOff)));
					player.sendMessage(ChatColor.BLUE + "[AllBanks] " + ChatColor.YELLOW + "-----------------------");
					plugin.bankUsers.put(bPlayer, sign);
					// Keyed by player name; stores the block location of the sign being used.
					plugin.moveCheck.put(player.getName(), signBlock.getLocation());
					File fileplayer = new File(plugin.getDataFolder() + File.separator + "pdata" + File.separator + player.getName() + ".yml");
					YamlConfiguration FPlayer = YamlConfiguration.loadConfiguration(fileplayer);
					// 2 marks Bank Loan as the last bank used.
					FPlayer.set("info.use-last-bank", 2);
					try {
						FPlayer.save(fileplayer);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			} else {
				// The sign is busy, so the session on it is resumed only if it belongs to this
				// player. Otherwise bPlayer stays null.
				BankPlayer _bPlayer = plugin.Gfunctions.bankPlayerForSign(sign);
				if (_bPlayer.getPlayer().equals(player)) {
					bPlayer = _bPlayer;
				}
			}
		
			// Either a new session or this player's resumed one advances through the loan states.
			// Someone else's session yields the misuse message.
			if (bPlayer != null) {
				plugin.Gfunctions.switchBankStateBankLoan(bPlayer);
			} else {
				player.sendMessage(ChatColor.BLUE + "[AllBanks] " + plugin.Gfunctions.langCF("atmisused"));
			}
		}
		
		// XP bank: the same open, resume or refuse flow as the loan block, plus folding saved
		// levels into saved experience when a session opens.
		if (sign.getLine(0).equals(ChatColor.GREEN+"Bank -> XP")) {
			if (plugin.Gfunctions.isOpenBank(sign)) {

				if (plugin.Gfunctions.bankPlayerForPlayer(player) != null) {
					player.sendMessage(ChatColor.BLUE + "[AllBanks] "	+ plugin.Gfunctions.langCF("signalreadyopen"));
					return;
				} else {
					// No welcome lines are sent here, unlike the loan block.
					bPlayer = new BankPlayer(player, sign);
					plugin.bankUsers.put(bPlayer, sign);
					plugin.moveCheck.put(player.getName(), signBlock.getLocation());
					File fileplayer = new File(plugin.getDataFolder() + File.separator + "pdata" + File.separator + player.getName() + ".yml");
					YamlConfiguration FPlayer = YamlConfiguration.loadConfiguration(fileplayer);
					FPlayer.set("info.use-last-bank", 1);
					// Missing keys read as 0, so a first visit changes nothing.
					int xpplayer_save = FPlayer.getInt("bankxp.xp-save");
					int xpplayer_save_exp = FPlayer.getInt("bankxp.xp-save-exp");
					// Saved levels are converted and added to the saved exp, then the level count
					// is cleared. For example, xp-save 3 and xp-save-exp 40 with
					// convertLevelToExp(3) returning 27 store 67 and 0.
					FPlayer.set("bankxp.xp-save-exp", plugin.Gfunctions.convertLevelToExp(xpplayer_save)+xpplayer_save_exp);
					FPlayer.set("bankxp.xp-save", 0);
					try {
						FPlayer.save(fileplayer);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			} else {
				BankPlayer _bPlayer = plugin.Gfunctions.bankPlayerForSign(sign);
				if (_bPlayer.getPlayer().equals(player)) {
					bPlayer = _bPlayer;
				}
			}

			if (bPlayer != null) {
				plugin.Gfunctions.switchBankStateBankXP(bPlayer);
			} else {
				player.sendMessage(ChatColor.BLUE + "[AllBanks] " + plugin.Gfunctions.langCF("atmisused"));
			}
		}
		
		// Money bank: the same open, resume or refuse flow, last bank code 3.
		if (sign.getLine(0).equals(ChatColor.WHITE+"Bank -> Money")) {
			if (plugin.Gfunctions.isOpenBank(sign)) {

				if (plugin.Gfunctions.bankPlayerForPlayer(player) != null) {
					player.sendMessage(ChatColor.BLUE + "[AllBanks] " + plugin.Gfunctions.langCF("signalreadyopen"));
					return;
				} else {
					bPlayer = new BankPlayer(player, sign);
					plugin.bankUsers.put(bPlayer, sign);
					plugin.moveCheck.put(player.getName(), signBlock.getLocation());
					File fileplayer = new File(plugin.getDataFolder() + File.separator + "pdata" + File.separator + player.getName() + ".yml");
					YamlConfiguration FPlayer = YamlConfiguration.loadConfiguration(fileplayer);
					FPlayer.set("info.use-last-bank", 3);
					try {
						FPlayer.save(fileplayer);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			} else {
				BankPlayer _bPlayer = plugin.Gfunctions.bankPlayerForSign(sign);
				if (_bPlayer.getPlayer().equals(player)) {
					bPlayer = _bPlayer;
				}
			}
			
			if (bPlayer != null) {
				plugin.Gfunctions.switchBankStateBankMoney(bPlayer);
			} else {
				player.sendMessage(ChatColor.BLUE + "[AllBanks] " + plugin.Gfunctions.langCF("atmisused"));
			}
		}

		// Time bank: the same open, resume or refuse flow, last bank code 5.
		if (sign.getLine(0).equals(ChatColor.WHITE+"Bank -> Time")) {
			if (plugin.Gfunctions.isOpenBank(sign)) {

				if (plugin.Gfunctions.bankPlayerForPlayer(player) != null) {
					player.sendMessage(ChatColor.BLUE + "[AllBanks] " + plugin.Gfunctions.langCF("signalreadyopen"));
					return;
				} else {
					bPlayer = new BankPlayer(player, sign);
					plugin.bankUsers.put(bPlayer, sign);
					plugin.moveCheck.put(player.getName(), signBlock.getLocation());
					File fileplayer = new File(plugin.getDataFolder() + File.separator + "pdata" + File.separator + player.getName() + ".yml");
					YamlConfiguration FPlayer = YamlConfiguration.loadConfiguration(fileplayer);
					FPlayer.set("info.use-last-bank", 5);
					try {
						FPlayer.save(fileplayer);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			} else {
				BankPlayer _bPlayer = plugin.Gfunctions.bankPlayerForSign(sign);
				if (_bPlayer.getPlayer().equals(player)) {
					bPlayer = _bPlayer;
				}
			}
		
			if (bPlayer != null) {
				plugin.Gfunctions.switchBankStateBankTime(bPlayer);
			} else {
				player.sendMessage(ChatColor.BLUE + "[AllBanks] " + plugin.Gfunctions.langCF("atmisused"));
			}
		}
		
		// Right-click use of a finished buy sign; the stage markers below send setup-stage signs
		// back to the left-click handler.
		if (sign.getLine(0).equals(ChatColor.YELLOW+"Bank BuyItem")) {
			if(sign.getLine(1).equalsIgnoreCase(ChatColor.RED+"---") || sign.getLine(1).equalsIgnoreCase(ChatColor.GREEN+"+"+ChatColor.RED+"--") || sign.getLine(1).equalsIgnoreCase(ChatColor.GREEN+"++"+ChatColor.RED+"-"))
				return;
			// Checked again here, because reaching this point may have come through
			// allbanks.sign.use or off-permisions instead.
			if(!player.hasPermission("a.bankbuy.sign.use")){
				player.sendMessage(plugin.Gfunctions.langCF("others-no-perm"));
				event.setCancelled(true);
				return;
			}
			if (plugin.Gfunctions.isOpenBank(sign)) {

				if (plugin.Gfunctions.bankPlayerForPlayer(player) != null) {
					player.sendMessage(ChatColor.BLUE + "[AllBanks] " + plugin.Gfunctions.langCF("signalreadyopen"));
					return;
				} else {
					bPlayer = new BankPlayer(player, sign);
					plugin.bankUsers.put(bPlayer, sign);
					plugin.moveCheck.put(player.getName(), signBlock.getLocation());
					File fileplayer = new File(plugin.getDataFolder() + File.separator + "pdata" + File.separator + player.getName() + ".yml");
					YamlConfiguration FPlayer = YamlConfiguration.loadConfiguration(fileplayer);
					// 7 marks Bank BuyItem, the same code the left-click use path writes.
					FPlayer.set("info.use-last-bank", 7);
					try {
						FPlayer.save(fileplayer);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			} else {
				BankPlayer _bPlayer = plugin.Gfunctions.bankPlayerForSign(sign);
				if (_bPlayer.getPlayer().equals(player)) {
					bPlayer = _bPlayer;
				}
			}
		
			if (bPlayer != null) {
				plugin.Gfunctions.switchBankStateBankBuy(bPlayer);
			} else {
				player.sendMessage(ChatColor.BLUE + "[AllBanks] " + plugin.Gfunctions.langCF("atmisused"));
			}
		}
		
		// Right-click use of a finished sell sign; setup-stage signs return early, as with buy
		// signs.
		if (sign.getLine(0).equals(ChatColor.YELLOW+"Bank SellItem")) {
			if(sign.getLine(1).equalsIgnoreCase(ChatColor.RED+"---") || sign.getLine(1).equalsIgnoreCase(ChatColor.GREEN+"+"+ChatColor.RED+"--") || sign.getLine(1).equalsIgnoreCase(ChatColor.GREEN+"++"+ChatColor.RED+"-"))
				return;
			if(!player.hasPermission("a.banksell.sign.use")){
				player.sendMessage(plugin.Gfunctions.langCF("others-no-perm"));
				event.setCancelled(true);
				return;
			}
			if (plugin.Gfunctions.isOpenBank(sign)) {

				if (plugin.Gfunctions.bankPlayerForPlayer(player) != null) {
					player.sendMessage(ChatColor.BLUE + "[AllBanks] " + plugin.Gfunctions.langCF("signalreadyopen"));
					return;
				} else {
					bPlayer = new BankPlayer(player, sign);
					plugin.bankUsers.put(bPlayer, sign);
					plugin.moveCheck.put(player.getName(), signBlock.getLocation());
					File fileplayer = new File(plugin.getDataFolder() + File.separator + "pdata" + File.separator + player.getName() + ".yml");
					YamlConfiguration FPlayer = YamlConfiguration.loadConfiguration(fileplayer);
					// 6 marks Bank SellItem, the same code the left-click use path writes.
					FPlayer.set("info.use-last-bank", 6);
					try {
						FPlayer.save(fileplayer);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			} else {
				BankPlayer _bPlayer = plugin.Gfunctions.bankPlayerForSign(sign);
				if (_bPlayer.getPlayer().equals(player)) {
					bPlayer = _bPlayer;
				}
			}
		
			if (bPlayer != null) {
				plugin.Gfunctions.switchBankStateBankSell(bPlayer);
			} else {
				player.sendMessage(ChatColor.BLUE + "[AllBanks] " + plugin.Gfunctions.langCF("atmisused"));
			}
		}

	}
}
