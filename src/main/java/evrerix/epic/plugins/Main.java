/*
 * Keeps an in-memory money "lootbag" balance for each player, keyed by UUID string, and a
 * five-slot item bag for each player, keyed by the Player object. The /loot command moves money
 * between the Vault economy and the balance map, sets a kill-reduction percent, and opens the item
 * bag. On a player-versus-player death, matching items and part of the balances move from the
 * killed player to the killer. Closing a bag inventory stores it so that later commands and kills
 * see its contents. None of the three maps is saved, and econ must be set in onEnable before
 * deposit or withdraw use it.
 */
package evrerix.epic.plugins;

import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public final class Main extends JavaPlugin implements Listener {
	
	/**
	 * Loot money per player UUID string; a missing entry is shown as "none" and counts as no
	 * balance.
	 */
	public Map<String, Double> Balance = new HashMap<String, Double>();
	/**
	 * Kill-reduction percent per player UUID string, limited to 0 to 100 when set by /loot
	 * incentive.
	 */
	public Map<String, Double> Reduction = new HashMap<String, Double>();
	/**
	 * Bag inventories keyed by Player, filled when a bag is closed and reused by /loot item.
	 */
	public Map<Player, Inventory> StoredInventories = new HashMap<Player, Inventory>();
	public static Economy econ = null;
	
	public void onEnable(){
		getLogger().info(" enabled");
		getServer().getPluginManager().registerEvents(this, this);
		// Takes the provider of the registered Vault Economy service, so one must be registered
		// when the plugin enables.
		econ = getServer().getServicesManager().getRegistration(Economy.class).getProvider();
		
	}
	
	
	@EventHandler
	public void onKill(PlayerDeathEvent e){
	    // Only kills by another player are handled.
	    if(e.getEntity().getKiller() instanceof Player){
	    	final Player killed = e.getEntity();
	    	final Player killer = e.getEntity().getKiller();
	    	String killeduuid = killed.getUniqueId().toString();
	    	String killeruuid = killer.getUniqueId().toString();
	    	
	    	// Move items the killer already holds out of the killed player's bag into the killer's bag
	    	if(StoredInventories.containsKey(killed) && StoredInventories.containsKey(killer)){
				Inventory killedInventory = StoredInventories.get(killed);
				Inventory killerInventory = StoredInventories.get(killer);
				
				for(ItemStack i : killerInventory.getContents()){
					if(i != null && i.getType() != Material.AIR){
						// Items move only while the killer's bag still has a free slot, so addItem
						// has room for at least one stack.
						if(killerInventory.firstEmpty() != -1){
							if(killedInventory.containsAtLeast(i, 1)){
							   ItemStack taken = i.clone();
							   // removeItem takes up to the stack's amount and returns what it
							   // could not remove, so taken ends up as the amount actually
							   // removed. Example: the killer holds 10 dirt and the killed bag
							   // holds 4, so the leftover is 6 and taken becomes 4.
							   for(ItemStack left : killedInventory.removeItem(i).values()){
							   	taken.setAmount(taken.getAmount() - left.getAmount());
							   }
							   killerInventory.addItem(taken);
						    }
						}
					}
					// These puts store the same inventory objects again on each pass of the loop.
					StoredInventories.put(killed, killedInventory);
					StoredInventories.put(killer, killerInventory);
				}
			}
	    	// Transfer the smaller of both balances, reduced by the killer's incentive percent
	    	if(Balance.containsKey(killeduuid) && Balance.get(killeduuid) > 0){
		    	if(Balance.containsKey(killeruuid) && Balance.get(killeruuid) > 0){
		    		double percentreduced = 0;
		    		double multiplier = 1;
		    		if(Reduction.get(killeruuid) != null){
		    			percentreduced = Reduction.get(killeruuid);
		    			// A percent of 20 gives a multiplier of 0.8, and a percent of 0 or no
		    			// entry leaves it at 1.
		    			multiplier = (100-percentreduced)/100;
		    		}
		    		double killedbal = Balance.get(killeduuid);
		    		double killerbal = Balance.get(killeruuid);
		    		// The transfer is based on the smaller balance, and the multiplier is at most
		    		// 1, so the killed balance never drops below zero. Example: killed 200, killer
		    		// 50, reduction 20 gives an amount of 40, leaving the killed player with 160
		    		// and the killer with 90.
		    		if(killedbal <= killerbal){
		    			double amount = killedbal*multiplier;
		    			Balance.put(killeduuid, killedbal-amount);
		    			Balance.put(killeruuid, killerbal+amount);
		    			killed.sendMessage("§e[§5Evrerix§e] §c" + killer.getName() + " killed you, you lost §4" + amount);
		    			killer.sendMessage("§e[§5Evrerix§e] §aYou killed " + killed.getName() + ", and got §2" + amount);
		    		} else {
		    			double amount = killerbal*multiplier;
		    			Balance.put(killeduuid, killedbal-amount);
		    			Balance.put(killeruuid, killerbal+amount);
		    			killed.sendMessage("§e[§5Evrerix§e] §c" + killer.getName() + " killed you, you lost §4" + amount);
		    			killer.sendMessage("§e[§5Evrerix§e] §aYou killed " + killed.getName() + ", and got §2" + amount);
		    		}
		    		
		    	}
	    	}
	    }
	}


	@EventHandler
	public void onInventoryClose(InventoryCloseEvent e){
	   // Bags are recognised only by this title, which itemInventory sets.
	   String name = e.getInventory().getTitle();
	   if(name.equals("§9Lootbag")){
		   // Casts the closing entity to Player and stores the closed inventory as that player's
		   // bag.
		   StoredInventories.put((Player)e.getPlayer(), e.getInventory());
	   }
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if(cmd.getName().equalsIgnoreCase("loot")){
			if(sender instanceof Player){
				Player p = (Player) sender;
				if(args.length > 0){
					if(args[0].equals("balance")){
						if(p.hasPermission("evrerix.balance")){
							String uuid = p.getUniqueId().toString();
							String bal = "none";
							if(Balance.containsKey(uuid)){
								bal = "" + Balance.get(uuid);
							}
							p.sendMessage("§e[§5Evrerix§e] §5Balance: §e" + bal);
						}else{
							p.sendMessage("§e[§5Evrerix§e] §cYou don't have permission!");
						}
					}
					if(args[0].equals("deposit")){
						if(p.hasPermission("evrerix.deposit")){
							if(args.length > 1){
								String uuid = p.getUniqueId().toString();
								double lootbal = 0;
								double deposit = 0;
								boolean failed = false;
								if(Balance.containsKey(uuid)){
									lootbal = Balance.get(uuid);
								}
								try{
									deposit = Double.parseDouble(args[1]);
								} catch (NumberFormatException e){
									p.sendMessage("§e[§5Evrerix§e] §cAmount must be a number!");
									failed = true;
								}
								// The negated test also rejects NaN, and the infinity check
								// rejects "Infinity". Zero is accepted.
								if(failed != true && (!(deposit >= 0) || Double.isInfinite(deposit))){
									p.sendMessage("§e[§5Evrerix§e] §cAmount must be a positive number!");
									failed = true;
								}
								if(failed != true){
									double econbal = econ.getBalance(p);
									// The economy balance is checked before withdrawing, and the
									// loot balance changes only when that check passes.
									if(econbal >= deposit){
										econ.withdrawPlayer(p, deposit);
										lootbal += deposit;
										p.sendMessage("§e[§5Evrerix§e] §5Deposited §e" + deposit + "§5. New balance is §a" + lootbal);
										Balance.put(uuid, lootbal);
									} else {
										p.sendMessage("§e[§5Evrerix§e] §cNot enough money!");
									}
								}
							}else{
								p.sendMessage("§e[§5Evrerix§e] /loot deposit [amount]");
							}
						}else{
							p.sendMessage("§e[§5Evrerix§e] §cYou don't have permission!");
						}
					}
					if(args[0].equals("withdraw")){
						if(p.hasPermission("evrerix.withdraw")){
							if(args.length > 1){
								String uuid = p.getUniqueId().toString();
								double lootbal = 0;
								double withdraw = 0;
								boolean failed = false;
								if(Balance.containsKey(uuid)){
									lootbal = Balance.get(uuid);
								} else {
									failed = true;
									p.sendMessage("§e[§5Evrerix§e] §cNot enough in lootbag!");
								}
								try{
									withdraw = Double.parseDouble(args[1]);
								} catch (NumberFormatException e){
									p.sendMessage("§e[§5Evrerix§e] §cAmount must be a number!");
									failed = true;
								}
								if(failed != true && (!(withdraw >= 0) || Double.isInfinite(withdraw))){
									p.sendMessage("§e[§5Evrerix§e] §cAmount must be a positive number!");
									failed = true;
								}
								if(failed != true){
									// The loot balance is reduced and stored before the economy
									// deposit is made.
									if(lootbal >= withdraw){
										lootbal -= withdraw;
										Balance.put(uuid, lootbal);
										p.sendMessage("§e[§5Evrerix§e] §5Withdrew §e" + withdraw + "§5. New balance is §a" + lootbal);
										Balance.put(uuid, lootbal);
										econ.depositPlayer(p, withdraw);
									} else {
										p.sendMessage("§e[§5Evrerix§e] §cNot enough in lootbag!");
									}
								}
							}else{
								p.sendMessage("§e[§5Evrerix§e] /loot withdraw [amount]");
							}
						}else{
							p.sendMessage("§e[§5Evrerix§e] §cYou don't have permission!");
						}
					}
					if(args[0].equalsIgnoreCase("inspect")){
						if(p.hasPermission("evrerix.inspect")){
							if(args.length > 1){
								// Matches online players by exact name only, so an unmatched name
								// produces no reply.
								for(Player player : Bukkit.getServer().getOnlinePlayers()){
									if(player.getName().equals(args[1])){
										double bal = 0;
										double percent = 0;
										if(Balance.get(player.getUniqueId().toString()) != null){
											bal = Balance.get(player.getUniqueId().toString());
										}
										if(Reduction.get(player.getUniqueId().toString()) != null){
											percent = Reduction.get(player.getUniqueId().toString());
										}
										p.sendMessage("§9Statistics of §b" + player.getName());
										p.sendMessage("§2Money in Lootbag:" + bal);
										p.sendMessage("§2Percent reduced on kills:" + percent);
									}
								}
							}else{
								p.sendMessage("§c/loot inspect (player)");
								p.sendMessage("§bShows player's lootbag statistics");
							}
						}else{
							p.sendMessage("§cNo permission!");
						}
					}
					if(args[0].equalsIgnoreCase("incentive")){
						if(p.hasPermission("evrerix.incentive")){
							if(args.length > 1){
								double percent = 0;
								boolean failed = false;
								try{
									percent = Double.parseDouble(args[1]);
								} catch (NumberFormatException e){
									p.sendMessage("§e[§5Evrerix§e] §cAmount must be a number!");
									failed = true;
								}
								// Accepts 0 to 100 inclusive, and the negated form also rejects
								// NaN.
								if(failed != true && !(percent >= 0 && percent <= 100)){
									p.sendMessage("§e[§5Evrerix§e] §cPercent must be between 0 and 100!");
									failed = true;
								}
								if(failed != true){
									Reduction.put(p.getUniqueId().toString(), percent);
									p.sendMessage("§e[§5Evrerix§e] §aSet percent to " + percent);
								}
							}else{
								if(Reduction.get(p.getUniqueId().toString()) == null){
									// Viewing the percent without an argument stores 0.0 for a
									// player who has none.
									Reduction.put(p.getUniqueId().toString(), 0.0);
								}
								p.sendMessage("§e[§5Evrerix§e] §aCurrent percent is §e" + Reduction.get(p.getUniqueId().toString()));
								p.sendMessage("§bWhen you get a kill, you will get (100 - reduction)% of the normal amount gained");
							}
						}else{
							p.sendMessage("§cNo permission!");
						}
					}
					if(args[0].equalsIgnoreCase("item")){
						// The command works only in worlds listed under "worlds" in the plugin
						// config.
						if(getConfig().getStringList("worlds").contains(p.getWorld().getName())){
							if(p.hasPermission("evrerix.item")){
								Inventory inv;
								// Reopens the stored bag so its contents persist between uses
								// until the server stops.
								if(StoredInventories.containsKey(p)){
									inv = StoredInventories.get(p);
								} else {
									inv = itemInventory(p);
								}
							    p.openInventory(inv);
							    p.sendMessage("§4Note: §cWill not be saved on restarts or reloads! Not a valid storage space");
							} else {
								p.sendMessage("§4No permission!");
							}
						} else {
							p.sendMessage("§4You cannot use this command in this world");
						}
					}
				}else{
					p.sendMessage("§e[§5Evrerix§e] §9Commands List");
					p.sendMessage("§9/loot balance §7-Shows how much is in your lootbag");
					p.sendMessage("§9/loot deposit §7-Deposit money in your lootbag");
					p.sendMessage("§9/loot withdraw §7-Take money from your lootbag");
					p.sendMessage("§9/loot inspect §7-View a player's loot stats");
					p.sendMessage("§9/loot incentive §7-Give an incentive for others to fight you");
					p.sendMessage("§9/loot item §7-Opens the item bag");
				}
			}
		}
		return true;
	}
	
	/**
	 * Creates a hopper-type inventory of five slots, whose title is the marker onInventoryClose
	 * looks for.
	 */
	public Inventory itemInventory(Player p){
		return Bukkit.createInventory(p, InventoryType.HOPPER, "§9Lootbag");
	}
	
	public void onDisable(){
		// Maps are not written out here, so balances, percents and bags are lost when the plugin
		// disables.
		getLogger().info(" disabled");
	}
	
}
