// Stand-in for Bukkit's Player: permissions, a hand, an inventory and experience points; its chat
// messages are printed as "NAME < text" with the section sign shown as &.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player extends OfflinePlayer {
	private final PrintStream out;
	private final Collection<String> permissions;
	private final PlayerInventory inventory = new PlayerInventory();
	private Location location;
	private ItemStack itemInHand = new ItemStack(Material.AIR, 0);
	private int totalExperience;

	/** "*" among the permissions grants every permission. */
	public Player(String name, Location location, Collection<String> permissions, PrintStream out) {
		super(name);
		this.location = location;
		this.permissions = permissions;
		this.out = out;
	}

	public boolean hasPermission(String permission) {
		return permissions.contains("*") || permissions.contains(permission);
	}

	public void sendMessage(String message) {
		out.println(getName() + " < " + message.replace('\u00a7', '&'));
	}

	public ItemStack getItemInHand() {
		return itemInHand;
	}

	public void setItemInHand(ItemStack item) {
		itemInHand = item;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Location getLocation() {
		return location;
	}

	public void teleport(Location location) {
		this.location = location;
	}

	public int getTotalExperience() {
		return totalExperience;
	}

	public void setTotalExperience(int exp) {
		totalExperience = exp;
	}

	/**
	 * Only the total changes here, whereas Bukkit's giveExp also raises the level and the progress
	 * towards the next one.
	 */
	public void giveExp(int amount) {
		totalExperience += amount;
	}
}
