/*
 * Abstract hologram API that keeps the plugin instance: subclasses create a hologram at a
 * location, add text or item lines, move it and delete it.
 */
package maq.maqPaine.maqDeathMessages.utils;

import maq.maqPaine.maqDeathMessages.Main;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public abstract class Holograms {
	Main plugin;
	public Holograms(Main p) {plugin=p;}
	
	public abstract void create(Location l);
	public abstract void addLine(String s);
	public abstract void addItemLine(ItemStack i);
	public abstract void delete();
	public abstract void teleport(Location l);
}
