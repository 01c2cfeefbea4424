// Stand-in for the Bukkit API, the host program: only the members this project calls.
package org.bukkit.inventory;

public interface Inventory {
	void setItem(int index, ItemStack item);
}
