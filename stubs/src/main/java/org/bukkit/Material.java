// Stand-in for Bukkit's Material (old names): the blocks the project places and a few items to trade.
package org.bukkit;

public enum Material {
	AIR, STONE, WALL_SIGN, SIGN_POST, LOG, DIRT, COBBLESTONE, WOOD, DIAMOND, EMERALD, GOLD_INGOT, IRON_INGOT, COAL, BREAD, APPLE, PAPER, STICK, BLAZE_ROD
}
