// Stand-in for the Bukkit API, the host program: only the members this project calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public interface Player extends CommandSender {
	UUID getUniqueId();

	String getName();

	String getDisplayName();

	boolean hasPermission(String permission);

	void openInventory(Inventory inventory);
}
