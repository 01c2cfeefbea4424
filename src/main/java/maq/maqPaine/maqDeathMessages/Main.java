/*
 * Bukkit plug-in entry point: enabling runs SetupManager steps in order (files from the data
 * folder, listeners, utilities, commands), and disabling calls MySQL.disconnect, which the test
 * shows closes the shared connection.
 */
package maq.maqPaine.maqDeathMessages;

import maq.maqPaine.maqDeathMessages.mysql.MySQL;
import maq.maqPaine.maqDeathMessages.utils.SetupManager;
import maq.maqPaine.maqDeathMessages.utils.files.FileManager;

import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	public void onEnable() {
		SetupManager.setupFiles(new FileManager(this));
		SetupManager.registerEvents(this);
		SetupManager.registerUtils();
		SetupManager.registerCommands();
	}

	public void onDisable() {
		MySQL.disconnect();
	}
}
