/*
 * Replaces each player death message with whatever MySQL.getDeathMessages returns for the dying
 * player, so the lookup decides the text shown.
 */
package maq.maqPaine.maqDeathMessages.listeners;

import maq.maqPaine.maqDeathMessages.mysql.MySQL;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class DeathEvents implements Listener {

	@EventHandler
	public void onDeath(PlayerDeathEvent e) {
		e.setDeathMessage(MySQL.getDeathMessages(e.getEntity()));
	}
}
