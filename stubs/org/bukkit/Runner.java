// Stand-in for the host's part of a start: loads the plug-in named by plugin.yml, enables it, then disables it.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;

import org.bukkit.plugin.java.JavaPlugin;

public class Runner {
	public static void main(String[] args) throws Exception {
		File jar = new File(args[0]);
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, Runner.class.getClassLoader());
		Properties description = new Properties();
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			// Parsed as Properties, not YAML, so only flat key: value lines are read.
			description.load(in);
		}
		String name = description.getProperty("name");
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getProperty("main")).getDeclaredConstructor().newInstance();
		Server server = new Server();
		plugin.init(server, new File(jar.getParentFile(), name), name);
		server.getPluginManager().enablePlugin(plugin);
		server.getPluginManager().disablePlugin(plugin);
	}
}
