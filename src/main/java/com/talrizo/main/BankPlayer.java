package com.talrizo.main;

import org.bukkit.block.Sign;
import org.bukkit.entity.Player;

/**
 * A player's session at a bank sign. The state picks the bank's option: 0 before the first switch.
 */
public class BankPlayer {
	
	private Player player;
	private Sign sign;
	private int state = 0;
	
	public BankPlayer(Player player, Sign sign){
		this.player = player;
		this.sign = sign;
	}
	
	public Player getPlayer(){
		return player;
	}
	
	public Sign getSign(){
		return sign;
	}
	
	public int getState(){
		return state;
	}
	
	public void setState(int state){
		this.state = state;
	}
}
