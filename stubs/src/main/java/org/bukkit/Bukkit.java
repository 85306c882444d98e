// Stand-in for Bukkit's static entry point: the stand-in Server that is running.
package org.bukkit;

public final class Bukkit {
	static Server server;

	public static Server getServer() {
		return server;
	}
}
