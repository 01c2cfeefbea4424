/*
 * Cancels any inventory click whose inventory equals the static Menu.inventory, so that menu
 * cannot be edited, while clicks in other inventories go through.
 */
package maq.maqPaine.maqDeathMessages.inventory.deathmessages;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public class MenuEvents implements Listener {

	@EventHandler
	public void onClick(InventoryClickEvent e) {
		if (e.getInventory().equals(Menu.inventory)) {
			e.setCancelled(true);
		}
	}
}
