package com.talrizo;

import com.talrizo.main.MainAllBank;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.bukkit.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Loads the plug-in into the stand-in server, with a fresh data folder, and runs commands as players. */
public abstract class StandInTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	protected Server server;
	protected MainAllBank plugin;

	@Before
	public void start() throws Exception {
		server = new Server(new PrintStream(printed, true, "UTF-8"));
		plugin = (MainAllBank) server.load(folder.getRoot());
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Runs the commands and returns what they printed. */
	protected String run(String... commands) throws Exception {
		printed.reset();
		for (String command : commands)
			server.command(command);
		return printed.toString("UTF-8");
	}

	/** An admin makes a bank of the MagicTool's kind from a wall sign at X 64 5. */
	protected String bank(String kind, int x) throws Exception {
		return run("join admin *", "sign " + x + " 64 5 EAST", "hold admin BLAZE_ROD &5MagicTool AB " + kind, "left admin " + x + " 64 5");
	}

	/** An admin makes a buy or sell sign at X 64 5 trading 16 diamonds for $250. */
	protected String trade(String kind, int x) throws Exception {
		bank(kind, x);
		return run("hold admin DIAMOND", "left admin " + x + " 64 5", "chat admin 16 250", "left admin " + x + " 64 5");
	}
}
