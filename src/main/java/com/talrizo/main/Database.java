/*
 * Opens the SQLite file database.db in the data folder once and makes sure the signbanks table
 * exists. Every query goes through getConnection, and close ends the connection on disable.
 */
package com.talrizo.main;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * One SQLite connection to database.db in the data folder, with the signbanks table.
 */
public class Database {
	
	private Connection connection;
	
	public Database(MainAllBank plugin){
		try {
			// The folders are made first because SQLite creates the file but not missing folders.
			plugin.getDataFolder().mkdirs();
			connection = DriverManager.getConnection("jdbc:sqlite:" + new File(plugin.getDataFolder(), "database.db"));
			connection.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS signbanks (owner, banktype, item, durability,"
					+ " x INTEGER, y INTEGER, z INTEGER, world, amount INTEGER, price INTEGER)");
		} catch (SQLException e) {
			// A failure is only printed, so the connection can stay null.
			e.printStackTrace();
		}
	}
	
	public Connection getConnection(){
		return connection;
	}
	
	public void close(){
		try {
			connection.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
