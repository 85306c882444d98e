// Stand-in for Bukkit's ItemStack: type, amount, durability and a display name.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
	private final Material type;
	private int amount;
	private final short durability;
	private final ItemMeta meta = new ItemMeta();

	public ItemStack(Material type, int amount) {
		this(type, amount, (short) 0);
	}

	public ItemStack(Material type, int amount, short durability) {
		this.type = type;
		this.amount = amount;
		this.durability = durability;
	}

	public ItemStack(ItemStack stack) {
		this(stack.type, stack.amount, stack.durability);
		meta.setDisplayName(stack.meta.getDisplayName());
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public short getDurability() {
		return durability;
	}

	/** The stack's own meta, or null for AIR. */
	public ItemMeta getItemMeta() {
		return type == Material.AIR ? null : meta;
	}

	/** Same type, durability and display name; the amount may differ. */
	public boolean isSimilar(ItemStack stack) {
		return stack.type == type && stack.durability == durability && Objects.equals(stack.meta.getDisplayName(), meta.getDisplayName());
	}

	@Override
	public String toString() {
		return type + (meta.getDisplayName() == null ? "" : " '" + meta.getDisplayName().replace('\u00a7', '&') + "'") + " x" + amount;
	}
}
