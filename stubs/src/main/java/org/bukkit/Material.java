// Stand-in for Bukkit's Material.
package org.bukkit;

public enum Material {
	AIR, COBBLESTONE, COAL, IRON_INGOT, GOLD_INGOT, DIAMOND, EMERALD
}
