/*
 * Types amounts at each kind of amount bank and checks the refusals, balances, sign lines and
 * pdata figures that follow.
 */
package com.talrizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Test;

/** Amounts typed at loan, money, XP and time banks, and walking away. */
public class AmountTest extends StandInTest {

	private YamlConfiguration pdata() {
		return YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "pdata/bob.yml"));
	}

	@Test
	public void loan() throws Exception {
		bank("Loan", 10);
		run("join bob allbanks.sign.use", "right bob 10 64 5");
		// Nothing is owed yet, so 6000 alone is over the loan limit.
		assertTrue(run("chat bob 6000").contains("over the loan limit"));
		// bob borrows 2000, then a second right-click switches the sign to paying back.
		run("chat bob 2000", "right bob 10 64 5");
		assertTrue(run("chat bob 2001").contains("You owe less than that."));
		assertTrue(run("chat bob 500", "status bob", "show 10 64 5").endsWith("bob: $1500.00, 0 xp, hand AIR x0, inventory []\nWALL_SIGN | &bBank -> Loan | &cPay back | &f1500 | \n"));
		assertTrue(run("money bob 0", "chat bob 100").contains("You do not have that much money."));
		assertEquals(2, pdata().getInt("info.use-last-bank"));
	}

	@Test
	public void money() throws Exception {
		bank("Money", 10);
		run("join bob allbanks.sign.use", "money bob 1000", "right bob 10 64 5");
		assertTrue(run("chat bob 1001").contains("You do not have that much money."));
		assertEquals("bob < &9[AllBanks] &aYou saved $300.\nbob: $700.00, 0 xp, hand AIR x0, inventory []\n", run("chat bob 300", "status bob"));
		run("right bob 10 64 5", "chat bob 100");
		// After saving 300 and withdrawing 100, 200 is saved, so 500 is refused and the money
		// stays at 800.
		assertTrue(run("chat bob 500", "status bob", "show 10 64 5").endsWith("less than that saved.\nbob: $800.00, 0 xp, hand AIR x0, inventory []\nWALL_SIGN | &fBank -> Money | &cWithdraw | &f200 | \n"));
		assertEquals("bob < &9[AllBanks] &cType a whole number above 0.\n", run("chat bob abc"));
		assertEquals(3, pdata().getInt("info.use-last-bank"));
	}

	@Test
	public void xpConvertsOldLevelsAndMovesPoints() throws Exception {
		bank("XP", 10);
		// An old file keeps levels under bankxp.xp-save; 17 levels count as 394 points, since
		// 2.5·17² − 40.5·17 + 360 = 394.
		YamlConfiguration old = new YamlConfiguration();
		old.set("bankxp.xp-save", 17);
		old.save(new File(plugin.getDataFolder(), "pdata/bob.yml"));
		run("join bob allbanks.sign.use", "xp bob 120", "right bob 10 64 5", "chat bob 50");
		// 120 points less the 50 saved leave 70, so 71 is refused.
		assertTrue(run("chat bob 71").contains("You do not have that much experience."));
		run("right bob 10 64 5", "chat bob 20");
		assertTrue(run("chat bob 1000", "status bob").endsWith("less experience than that saved.\nbob: $0.00, 90 xp, hand AIR x0, inventory []\n"));
		// This is 394, plus 50 saved, less 20 withdrawn.
		assertEquals(394 + 30, pdata().getInt("bankxp.xp-save-exp"));
	}

	@Test
	public void timeCountsMinutesAndExchangesThem() throws Exception {
		bank("Time", 10);
		// 2400 ticks are two runs of the per-minute counter, so bob has 2 minutes.
		run("join bob allbanks.sign.use", "tick 2400", "right bob 10 64 5");
		assertTrue(run("chat bob 3").contains("fewer minutes than that saved"));
		assertTrue(run("chat bob 2", "status bob", "show 10 64 5").endsWith("bob: $2.00, 0 xp, hand AIR x0, inventory []\nWALL_SIGN | &fBank -> Time | &aExchange time | &f0 | \n"));
	}

	@Test
	public void walkingAwayClosesTheSession() throws Exception {
		bank("Money", 10);
		bank("XP", 20);
		run("join bob allbanks.sign.use", "right bob 10 64 5");
		// 11 64 7 is about 2.2 blocks from the sign, within 3, so nothing happens.
		assertEquals("", run("move bob 11 64 7"));
		assertTrue(run("move bob 10 64 9", "show 10 64 5").endsWith("it is closed.\nWALL_SIGN | &fBank -> Money |  |  | \n"));
		// With the session gone, bob can open another bank.
		assertTrue(run("right bob 20 64 5").contains("Type an amount"));
	}
}
