// Stand-in for Bukkit's Sign block state: a copy of the block's lines that update() writes back.
package org.bukkit.block;

import org.bukkit.Location;

public class Sign {
	private final Block block;
	private final String[] lines;

	Sign(Block block) {
		this.block = block;
		this.lines = block.lines.clone();
	}

	public String getLine(int index) {
		return lines[index];
	}

	public void setLine(int index, String line) {
		lines[index] = line;
	}

	public String[] getLines() {
		return lines.clone();
	}

	public Location getLocation() {
		return block.getLocation();
	}

	public org.bukkit.material.Sign getData() {
		return new org.bukkit.material.Sign(block.attachedFace);
	}

	public boolean update() {
		block.lines = lines.clone();
		return true;
	}

	public boolean update(boolean force) {
		return update();
	}
}
