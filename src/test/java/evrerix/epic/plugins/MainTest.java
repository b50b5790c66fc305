/*
 * Runs the plugin end to end through ConsoleServer.main and checks what it prints. run feeds the
 * given lines to System.in as one script, captures System.out as UTF-8 and returns it. has then
 * asserts that each expected message ends a printed line. Each test sets up its own players,
 * permissions, money and items with console commands before it sends any /loot line, and every run
 * starts a new server.
 */
package evrerix.epic.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.junit.jupiter.api.Test;

import stubs.ConsoleServer;

// Each test runs the stand-in server on console lines and reads what it printed.
class MainTest {
	static final String A = "[A] §e[§5Evrerix§e] ", B = "[B] §e[§5Evrerix§e] ", BAG = " opened §9Lootbag: [";
	
	/**
	 * System.out is put back in finally, so a failing main still leaves JUnit its console. The
	 * script has no trailing newline, but readLine still returns the last line.
	 */
	static String run(String... lines) throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes("UTF-8")));
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try{
			ConsoleServer.main(null);
		} finally {
			System.setOut(console);
		}
		return out.toString("UTF-8");
	}
	
	static void has(String out, String... lines){
		for(String line : lines){
			// The added newline means each expected text must end a printed line, so "A has 6"
			// would not match "A has 60.0".
			assertTrue(out.contains(line + "\n"), line + " missing from:\n" + out);
		}
	}
	
	@Test
	void enablesAndDisables() throws Exception {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
		// The handler goes on the logger named Lootbag, which is the logger getLogger returns when
		// plugin.yml names the plugin Lootbag. flush pushes StreamHandler's buffered records into
		// log. The double space after INFO: means both messages begin with a space.
		Logger.getLogger("Lootbag").addHandler(handler);
		run();
		handler.flush();
		assertTrue(log.toString().matches("(?s).*INFO:  enabled\n.*INFO:  disabled\n"), log.toString());
	}
	
	@Test
	void listsCommands() throws Exception {
		String out = run("join A world", "A /loot");
		// join prints nothing, so all seven printed lines are replies to /loot.
		assertEquals(7, out.split("\n").length);
		has(out, A + "§9Commands List", "[A] §9/loot item §7-Opens the item bag");
	}
	
	@Test
	void balanceNeedsPermission() throws Exception {
		has(run("join A world", "A /loot balance", "op A", "A /loot balance"), A + "§cYou don't have permission!", A + "§5Balance: §enone");
	}
	
	@Test
	void inspectsOnlinePlayer() throws Exception {
		has(run("join A world", "op A", "join B world", "op B", "A /loot inspect B", "B /loot incentive 25", "A /loot inspect B", "A /loot inspect"),
				"[A] §9Statistics of §bB", "[A] §2Money in Lootbag:0.0", "[A] §2Percent reduced on kills:0.0", "[A] §2Percent reduced on kills:25.0",
				"[A] §c/loot inspect (player)", "[A] §bShows player's lootbag statistics");
	}
	
	@Test
	void setsIncentiveInRange() throws Exception {
		// The last bare incentive still reports 25.0, so the rejected 150 and abc changed nothing.
		has(run("join A world", "op A", "A /loot incentive", "A /loot incentive 25", "A /loot incentive 150", "A /loot incentive abc", "A /loot incentive"),
				A + "§aCurrent percent is §e0.0", A + "§aSet percent to 25.0", A + "§cPercent must be between 0 and 100!",
				A + "§cAmount must be a number!", A + "§aCurrent percent is §e25.0");
	}
	
	@Test
	void depositsFromAccount() throws Exception {
		String out = run("join A world", "op A", "pay A 100", "A /loot deposit 40", "A /loot balance", "money A", "A /loot deposit abc", "A /loot deposit -5", "A /loot deposit NaN", "A /loot deposit 61", "A /loot deposit");
		has(out, A + "§5Deposited §e40.0§5. New balance is §a40.0", A + "§5Balance: §e40.0", "A has 60.0", A + "§cAmount must be a number!", A + "§cNot enough money!", A + "/loot deposit [amount]");
		// -5 and NaN both get the positive-number reply. Depositing 61 fails because only 60 of
		// the 100 is left after depositing 40. Each match is followed by a newline, so split gives
		// one more part than there are matches.
		assertEquals(2, out.split("positive number!").length - 1);
	}
	
	@Test
	void withdrawsToAccount() throws Exception {
		String out = run("join A world", "op A", "A /loot withdraw 1", "pay A 100", "A /loot deposit 40", "A /loot withdraw 10", "money A", "A /loot withdraw 31", "A /loot withdraw");
		has(out, A + "§5Withdrew §e10.0§5. New balance is §a30.0", "A has 70.0", A + "/loot withdraw [amount]");
		// Two withdrawals fail: 1 from an empty bag, and 31 from the 30 left after withdrawing 10
		// of 40.
		assertEquals(2, out.split("Not enough in lootbag!").length - 1);
	}
	
	@Test
	void opensItemBagInListedWorlds() throws Exception {
		has(run("join A world", "op A", "A /loot item", "put A DIAMOND 2", "close A", "A /loot item", "join B nether", "op B", "B /loot item", "join C world", "C /loot item"),
				"A" + BAG + "null, null, null, null, null]", "[A] §4Note: §cWill not be saved on restarts or reloads! Not a valid storage space",
				"A" + BAG + "DIAMOND x 2, null, null, null, null]", "[B] §4You cannot use this command in this world", "[C] §4No permission!");
	}
	
	@Test
	void killTakesMoneyAndItems() throws Exception {
		// A kills B with bags of 100 and 40. The smaller bag, 40, less the 25 percent from A's
		// incentive, is 30, which leaves 130 and 10. For items, B gives min(5,2)=2 diamonds and
		// min(1,3)=1 coal.
		has(run("join A world", "join B world", "op A", "op B", "A /loot item", "put A DIAMOND 5", "put A COAL 1", "close A", "B /loot item", "put B DIAMOND 2", "put B COAL 3", "close B",
				"pay A 100", "pay B 100", "A /loot deposit 100", "B /loot deposit 40", "A /loot incentive 25", "kill A B", "A /loot balance", "B /loot balance", "A /loot item", "B /loot item"),
				B + "§cA killed you, you lost §430.0", A + "§aYou killed B, and got §230.0", A + "§5Balance: §e130.0", B + "§5Balance: §e10.0",
				"A" + BAG + "DIAMOND x 7, COAL x 2, null, null, null]", "B" + BAG + "null, COAL x 2, null, null, null]");
	}
	
	@Test
	void killMovesSmallerBalanceOnlyWhenBothHaveOne() throws Exception {
		// The first kill moves nothing because B's bag is empty. After B deposits 50, the second
		// kill moves A's smaller 20, giving 40 and 30.
		has(run("join A world", "join B world", "op A", "op B", "pay A 100", "pay B 100", "A /loot deposit 20", "kill A B", "B /loot deposit 50", "kill A B", "A /loot balance", "B /loot balance"),
				A + "§5Balance: §e40.0", B + "§5Balance: §e30.0");
	}
}
