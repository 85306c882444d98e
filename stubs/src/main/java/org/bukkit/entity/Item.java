// Stand-in for Bukkit's dropped Item entity: a stack at a spot, until it is removed.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class Item {
	private Location location;
	private final ItemStack stack;
	private boolean dead;
	private Vector velocity;
	private int pickupDelay;

	public Item(Location location, ItemStack stack) {
		this.location = location;
		this.stack = stack;
	}

	public ItemStack getItemStack() {
		return stack;
	}

	public Location getLocation() {
		return location;
	}

	public void teleport(Location location) {
		this.location = location;
	}

	/**
	 * The velocity is only stored and printed, and the item never moves, unlike a Bukkit item.
	 */
	public void setVelocity(Vector velocity) {
		this.velocity = velocity;
	}

	public void setPickupDelay(int pickupDelay) {
		this.pickupDelay = pickupDelay;
	}

	public boolean isDead() {
		return dead;
	}

	public void remove() {
		dead = true;
		location.getWorld().getEntities().remove(this);
	}

	@Override
	public String toString() {
		return "item " + stack + (velocity == null ? "" : " velocity " + velocity) + " pickup delay " + pickupDelay;
	}
}
