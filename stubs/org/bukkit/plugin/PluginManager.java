// Stand-in for the Bukkit API, the host program: only the members this project calls.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private static final Logger logger = Logger.getLogger("Server");
	private final Map<Plugin, List<Listener>> listeners = new HashMap<>();

	/**
	 * Registers even while the plugin is not enabled, unlike Bukkit, which throws
	 * IllegalPluginAccessException then.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.computeIfAbsent(plugin, key -> new ArrayList<>()).add(listener);
	}

	public List<Listener> getListeners(Plugin plugin) {
		return listeners.getOrDefault(plugin, List.of());
	}

	public void callEvent(Event event) throws ReflectiveOperationException {
		for (List<Listener> registered : listeners.values()) {
			for (Listener listener : registered) {
				for (Method method : listener.getClass().getMethods()) {
					if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
						method.invoke(listener, event);
					}
				}
			}
		}
	}

	public void enablePlugin(Plugin plugin) {
		logger.info("Enabling " + plugin.getName());
		try {
			((JavaPlugin) plugin).setEnabled(true);
		} catch (Throwable thrown) {
			logger.log(Level.SEVERE, "Could not enable " + plugin.getName(), thrown);
		}
	}

	/**
	 * Leaves the plugin's listeners registered, unlike Bukkit, which unregisters them on disable.
	 */
	public void disablePlugin(Plugin plugin) {
		logger.info("Disabling " + plugin.getName());
		((JavaPlugin) plugin).setEnabled(false);
	}
}
