// Stand-in for Bukkit's World: blocks by coordinates (AIR until set) and the dropped items.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {
	private final String name;
	private final Map<String, Block> blocks = new HashMap<String, Block>();
	private final List<Item> entities = new ArrayList<Item>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Block getBlockAt(int x, int y, int z) {
		return blocks.computeIfAbsent(x + " " + y + " " + z, key -> new Block(this, x, y, z));
	}

	public Item dropItem(Location location, ItemStack stack) {
		Item item = new Item(location, new ItemStack(stack));
		entities.add(item);
		return item;
	}

	/** The live list of items in the world; a removed item leaves it. */
	public List<Item> getEntities() {
		return entities;
	}
}
