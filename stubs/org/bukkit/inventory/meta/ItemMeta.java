// Stand-in for the Bukkit API, the host program: only the members this project calls.
package org.bukkit.inventory.meta;

public class ItemMeta {
	private String displayName;

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
