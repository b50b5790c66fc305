// Stand-in for Bukkit's Inventory.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
	String getTitle();
	ItemStack[] getContents();
	int firstEmpty();
	boolean containsAtLeast(ItemStack item, int amount);
	HashMap<Integer, ItemStack> removeItem(ItemStack... items);
	HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
