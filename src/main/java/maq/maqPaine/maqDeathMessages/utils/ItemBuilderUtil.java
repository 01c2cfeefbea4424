/*
 * Builds one item of a material given by name and sets its display name on the item's meta.
 */
package maq.maqPaine.maqDeathMessages.utils;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemBuilderUtil {
	private ItemStack item;

	public ItemBuilderUtil(String name, String material) {
		// Material.valueOf needs the exact enum constant name: an unknown name throws
		// IllegalArgumentException and null throws NullPointerException.
		item = new ItemStack(Material.valueOf(material));
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(name);
		// Bukkit's getItemMeta returns a copy, so the name only sticks once the meta is written
		// back.
		item.setItemMeta(meta);
	}
}
