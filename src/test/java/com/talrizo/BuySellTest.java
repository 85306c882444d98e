/*
 * Walks buy and sell signs through MagicTool creation, setup by left-clicks and chat, and trading
 * by right-clicks. It checks the sign lines, the display item, balances and inventories.
 */
package com.talrizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talrizo.listeners.EventOnPlayerInteract;

import java.io.File;

import org.junit.Test;

/** Start, MagicTool, buy and sell setup, buying and selling. */
public class BuySellTest extends StandInTest {

	@Test
	public void startMakesFilesAndFindsTheEconomy() {
		for (String name : new String[] { "config.yml", "lang.yml", "database.db" })
			assertTrue(name, new File(plugin.getDataFolder(), name).exists());
		// The economy is found while the plug-in starts.
		assertNotNull(EventOnPlayerInteract.econ);
	}

	@Test
	public void magicToolMakesABankAndRefusesAStoredSetup() throws Exception {
		bank("Loan", 10);
		assertEquals("WALL_SIGN | &bBank -> Loan |  |  | \n", run("show 10 64 5"));
		trade("Sell", 20);
		// A new sign on the spot of the stored sell setup is refused by MAGICTOOL_newSign and
		// stays blank.
		assertTrue(run("sign 20 64 5 EAST", "hold admin BLAZE_ROD &5MagicTool AB Loan", "left admin 20 64 5", "show 20 64 5").contains("admin < &cThis sign has a stored setup already.\nWALL_SIGN |  |  |  | \n"));
	}

	@Test
	public void buySetupFinishesTheSign() throws Exception {
		assertTrue(bank("Buy", 10).isEmpty());
		assertEquals("WALL_SIGN | &eBank BuyItem | &c--- |  | \n", run("show 10 64 5"));
		// Left-clicking with the item held stores it, and "---" becomes "+--".
		assertTrue(run("hold admin DIAMOND", "left admin 10 64 5", "show 10 64 5").endsWith("| &a+&c-- |  | \n"));
		// The chat goes through setAmountPrice, which marks the sign "++-".
		assertTrue(run("chat admin 16 250", "show 10 64 5").endsWith("| &a++&c- |  | \n"));
		run("left admin 10 64 5");
		// The last left-click finishes the sign and drops one display item in the block below,
		// held still and with a pickup delay of Integer.MAX_VALUE.
		assertEquals("WALL_SIGN | &eBank BuyItem | &f16 x $250 | &aWelcome! | \nAIR | item DIAMOND x1 velocity 0.0,0.0,0.0 pickup delay 2147483647\nLOG\n",
				run("show 10 64 5", "show 10 63 5", "show 10 62 5"));
		// After the display item is removed, the item watcher drops it again within 20 ticks.
		server.getWorld("world").getEntities().get(0).remove();
		assertTrue(run("tick 20", "show 10 63 5").contains("item DIAMOND x1"));
	}

	@Test
	public void sellSetupFinishesTheSign() throws Exception {
		trade("Sell", 10);
		assertTrue(run("show 10 64 5").startsWith("WALL_SIGN | &eBank SellItem | &f16 x $250 | &aWelcome!"));
	}

	@Test
	public void setupRefusals() throws Exception {
		bank("Buy", 10);
		run("join bob a.bankbuy.use", "hold bob DIAMOND");
		assertEquals("bob < &cYou do not have permission to do that.\n", run("left bob 10 64 5"));
		run("hold admin AIR");
		assertEquals("admin < &cHold the item that the sign will trade.\n", run("left admin 10 64 5"));
		// The lower-case name still reads as a MagicTool, so the stick is refused as the traded
		// item.
		assertEquals("admin < &cA MagicTool cannot be traded.\n", run("hold admin STICK &5magictool ab xp", "left admin 10 64 5"));
		bank("Buy", 20);
		run("hold admin DIAMOND", "left admin 20 64 5");
		// -2 parses to 0, so the pair is refused.
		assertEquals("admin < &cType two whole numbers above 0: AMOUNT PRICE.\n", run("chat admin 16 -2"));
		bank("Sell", 30);
		// admin is still setting up the sign at 20.
		assertEquals("admin < &cYou are setting up a sign already.\n", run("hold admin DIAMOND", "left admin 30 64 5"));
		// +-- re-entry: another player takes up the setup of a sign whose item is stored.
		assertTrue(run("join carol a.bankbuy.sign.create", "left carol 20 64 5").startsWith("carol < &aItem stored: DIAMOND."));
	}

	@Test
	public void buyingTakesThePriceAndGivesTheItems() throws Exception {
		trade("Buy", 10);
		run("join bob a.bankbuy.sign.use", "money bob 1000");
		// The first right-click only tells the offer and moves the session to state 1.
		assertTrue(run("right bob 10 64 5").contains("Buy 16 x DIAMOND for $250"));
		// The second right-click buys and closes the session, leaving 1000 − 250 = 750 and 16
		// diamonds.
		run("right bob 10 64 5");
		assertEquals("bob: $750.00, 0 xp, hand AIR x0, inventory [DIAMOND x16]\n", run("status bob"));
		run("money bob 100", "right bob 10 64 5");
		// With only $100 the purchase is refused and nothing changes.
		assertTrue(run("right bob 10 64 5", "status bob").endsWith("bob < &9[AllBanks] &cYou need $250 to buy this.\nbob: $100.00, 0 xp, hand AIR x0, inventory [DIAMOND x16]\n"));
	}

	@Test
	public void sellingTakesTheItemsAndPays() throws Exception {
		trade("Sell", 10);
		run("join bob a.banksell.sign.use", "give bob DIAMOND 20", "right bob 10 64 5");
		// Selling 16 of 20 diamonds leaves 4 and pays $250.
		assertTrue(run("right bob 10 64 5", "status bob").endsWith("bob: $250.00, 0 xp, hand AIR x0, inventory [DIAMOND x4]\n"));
		run("right bob 10 64 5");
		// Four diamonds are too few for a second sale.
		assertTrue(run("right bob 10 64 5", "status bob").endsWith("You need 16 x DIAMOND to sell.\nbob: $250.00, 0 xp, hand AIR x0, inventory [DIAMOND x4]\n"));
	}
}
