/*
 * Checks the refusals for missing permission, disabled banks and a second session by
 * right-clicking bank signs as players with given permissions.
 */
package com.talrizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Who may use which bank, and the messages of refusal. */
public class AccessTest extends StandInTest {

	@Test
	public void permissionsAndOffPermisions() throws Exception {
		bank("Money", 10);
		// bob holds only the loan permission, so the money bank refuses him.
		assertEquals("bob < &9[AllBanks] &cYou do not have permission to use this bank.\n", run("join bob a.bankloan.sign.use", "right bob 10 64 5"));
		assertTrue(run("join carol a.bankmoney.sign.use", "right carol 10 64 5").contains("Type an amount"));
		// With permission checks off, bob passes them, but carol's open session still holds the
		// sign.
		plugin.getConfig().set("Plugin.off-permisions", true);
		assertTrue(run("right bob 10 64 5").contains("Another player is using this bank."));
	}

	@Test
	public void disabledBanks() throws Exception {
		bank("XP", 10);
		trade("Sell", 20);
		bank("Time", 30);
		run("join bob allbanks.sign.use", "join sam a.banksell.sign.use");
		plugin.getConfig().set("BankXP.enable-bank", false);
		assertEquals("bob < &9[AllBanks]&cYou can't use this bank! &lBankXP&c disabled\n", run("right bob 10 64 5"));
		plugin.getConfig().set("BankBuy-Item.enable-bank", false);
		// Disabling the buy bank leaves the sell sign at 20 working.
		assertTrue(run("right sam 20 64 5").contains("Sell 16 x DIAMOND"));
		plugin.getConfig().set("BankSell-Item.enable-bank", false);
		assertEquals("sam < &9[AllBanks]&cYou can't use this bank! &lBank Sell-Item&c disabled\n", run("join sam a.banksell.sign.use", "right sam 20 64 5"));
		// With every bank off, the sell sign and the time sign give the same refusal.
		plugin.getConfig().set("Plugin.disable-all-banks", true);
		assertEquals("bob < &9[AllBanks] &cAll banks are disabled.\n", run("right bob 20 64 5"));
		assertEquals("bob < &9[AllBanks] &cAll banks are disabled.\n", run("right bob 30 64 5"));
	}

	@Test
	public void oneSessionAPlayerAndASign() throws Exception {
		bank("Loan", 10);
		bank("Time", 20);
		run("join bob allbanks.sign.use", "join sam allbanks.sign.use", "right bob 10 64 5");
		assertEquals("sam < &9[AllBanks] &cAnother player is using this bank.\n", run("right sam 10 64 5"));
		// bob's open loan session stops him from opening the time bank.
		assertEquals("bob < &9[AllBanks] &cYou have a bank open already.\n", run("right bob 20 64 5"));
	}
}
