/*
 * On every join, hands the player's UUID and account name (getName, not the display name) to
 * MySQL.registerPlayer.
 */
package maq.maqPaine.maqDeathMessages.listeners;

import maq.maqPaine.maqDeathMessages.mysql.MySQL;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinEvent implements Listener {

	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		MySQL.registerPlayer(e.getPlayer().getUniqueId(), e.getPlayer().getName());
	}
}
