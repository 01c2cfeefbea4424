/*
 * Tests the plug-in against the stub server: each test binds a fresh server and Main to a JUnit
 * temp folder, then checks listener registration order, that only menu clicks get cancelled, and
 * that disabling closes the connection.
 */
package maq.maqPaine.maqDeathMessages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import maq.maqPaine.maqDeathMessages.inventory.deathmessages.Menu;
import maq.maqPaine.maqDeathMessages.inventory.deathmessages.MenuEvents;
import maq.maqPaine.maqDeathMessages.listeners.DeathEvents;
import maq.maqPaine.maqDeathMessages.listeners.JoinEvent;
import maq.maqPaine.maqDeathMessages.mysql.MySQL;
import maq.maqPaine.maqDeathMessages.utils.SetupManager;

import org.bukkit.Server;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.plugin.PluginManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {
	private final Server server = new Server();
	private final Main plugin = new Main();

	/**
	 * JUnit builds a new instance for each test, so the server and plug-in are fresh, but
	 * Menu.inventory and MySQL.connection are static and carry over between tests.
	 */
	MainTest(@TempDir File dataFolder) {
		plugin.init(server, dataFolder, "DeathMessages");
	}

	@Test
	void registerEventsRegistersEachListenerOnceForThePlugin() {
		SetupManager.registerEvents(plugin);
		// Mapping each listener to its class compares by type and order, which the stub keeps as
		// insertion order for each plugin.
		List<Class<?>> registered = server.getPluginManager().getListeners(plugin).stream().<Class<?>>map(Object::getClass).toList();
		assertEquals(List.of(MenuEvents.class, DeathEvents.class, JoinEvent.class), registered);
	}

	@Test
	void aClickIsCancelledOnlyInTheMenu() throws ReflectiveOperationException {
		SetupManager.registerEvents(plugin);
		PluginManager manager = server.getPluginManager();
		Menu.inventory = (slot, item) -> {};
		InventoryClickEvent inMenu = new InventoryClickEvent(Menu.inventory);
		// Each lambda implements the one-method Inventory and is a distinct object, so this
		// inventory is not equal to the menu one.
		InventoryClickEvent elsewhere = new InventoryClickEvent((slot, item) -> {});
		manager.callEvent(inMenu);
		manager.callEvent(elsewhere);
		assertTrue(inMenu.isCancelled());
		assertFalse(elsewhere.isCancelled());
	}

	@Test
	void disablingThePluginClosesTheConnection() throws Exception {
		// An in-memory H2 database supplies a real JDBC connection in MySQL's static field, giving
		// onDisable something to close.
		Connection connection = DriverManager.getConnection("jdbc:h2:mem:deaths");
		MySQL.connection = connection;
		plugin.onDisable();
		assertTrue(connection.isClosed());
	}
}
