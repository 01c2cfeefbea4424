// Stand-in for the Bukkit API, the host program: only the members this project calls.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
	Server getServer();

	File getDataFolder();

	void saveResource(String resourcePath, boolean replace);

	Logger getLogger();

	String getName();
}
