// Stand-in for Bukkit's PlayerInventory: one stack for each kind of item, of any size.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class PlayerInventory {
	private final List<ItemStack> stacks = new ArrayList<ItemStack>();

	private ItemStack find(ItemStack item) {
		for (ItemStack stack : stacks)
			if (stack.isSimilar(item))
				return stack;
		return null;
	}

	public void addItem(ItemStack item) {
		ItemStack stack = find(item);
		if (stack == null)
			stacks.add(new ItemStack(item));
		else
			stack.setAmount(stack.getAmount() + item.getAmount());
	}

	public boolean containsAtLeast(ItemStack item, int amount) {
		ItemStack stack = find(item);
		return stack != null && stack.getAmount() >= amount;
	}

	/** Takes up to the item's amount; the stack goes when it is empty. */
	public void removeItem(ItemStack item) {
		ItemStack stack = find(item);
		if (stack == null)
			return;
		stack.setAmount(stack.getAmount() - item.getAmount());
		if (stack.getAmount() <= 0)
			stacks.remove(stack);
	}

	public ItemStack[] getContents() {
		return stacks.toArray(new ItemStack[0]);
	}
}
