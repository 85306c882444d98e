// Stand-in for Bukkit's Block: a type, and for a sign its four lines and the face it hangs on.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
	private final World world;
	private final int x, y, z;
	private Material type = Material.AIR;
	String[] lines = { "", "", "", "" };
	BlockFace attachedFace;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Material getType() {
		return type;
	}

	public void setType(Material type) {
		this.type = type;
	}

	/** Makes this a blank wall sign hanging on the given face of the block beside it. */
	public void setWallSign(BlockFace face) {
		type = Material.WALL_SIGN;
		attachedFace = face;
		lines = new String[] { "", "", "", "" };
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public World getWorld() {
		return world;
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public Block getRelative(BlockFace face) {
		return world.getBlockAt(x + face.modX, y, z + face.modZ);
	}

	/** A snapshot of the block: its lines change the block only on update. */
	public Sign getState() {
		return new Sign(this);
	}
}
