// Stand-in for Bukkit's Bukkit class.
package org.bukkit;

import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public final class Bukkit {
	private static Server server;
	
	public static Server getServer(){
		return server;
	}
	
	public static void setServer(Server server){
		Bukkit.server = server;
	}
	
	// HOPPER is the only type here: five slots, where items of one Material stack.
	public static Inventory createInventory(InventoryHolder owner, InventoryType type, final String title){
		final ItemStack[] slots = new ItemStack[5];
		return new Inventory(){
			public String getTitle(){
				return title;
			}
			
			public ItemStack[] getContents(){
				ItemStack[] copies = new ItemStack[5];
				for(int n = 0; n < 5; n++){
					copies[n] = slots[n] == null ? null : slots[n].clone();
				}
				return copies;
			}
			
			// The first slot holding type, or for null the first empty one; -1 if none.
			int find(Material type){
				for(int n = 0; n < 5; n++){
					if(slots[n] == null ? type == null : slots[n].getType() == type){
						return n;
					}
				}
				return -1;
			}
			
			public int firstEmpty(){
				return find(null);
			}
			
			public boolean containsAtLeast(ItemStack item, int amount){
				for(ItemStack slot : slots){
					if(slot != null && slot.getType() == item.getType()){
						amount -= slot.getAmount();
					}
				}
				return amount <= 0;
			}
			
			public HashMap<Integer, ItemStack> removeItem(ItemStack... items){
				HashMap<Integer, ItemStack> left = new HashMap<>();
				for(int k = 0; k < items.length; k++){
					int amount = items[k].getAmount();
					for(int n; amount > 0 && (n = find(items[k].getType())) != -1; ){
						int taken = Math.min(amount, slots[n].getAmount());
						amount -= taken;
						slots[n].setAmount(slots[n].getAmount() - taken);
						if(slots[n].getAmount() == 0){
							slots[n] = null;
						}
					}
					if(amount > 0){
						left.put(k, new ItemStack(items[k].getType(), amount));
					}
				}
				return left;
			}
			
			// Each item's full amount goes into one slot with no limit, unlike Bukkit, which caps
			// a slot at the material's max stack size and spills the rest into further slots.
			public HashMap<Integer, ItemStack> addItem(ItemStack... items){
				HashMap<Integer, ItemStack> left = new HashMap<>();
				for(int k = 0; k < items.length; k++){
					int n = find(items[k].getType());
					if(n == -1 && (n = firstEmpty()) != -1){
						slots[n] = new ItemStack(items[k].getType(), 0);
					}
					if(n == -1){
						left.put(k, items[k]);
					} else {
						slots[n].setAmount(slots[n].getAmount() + items[k].getAmount());
					}
				}
				return left;
			}
		};
	}
}
