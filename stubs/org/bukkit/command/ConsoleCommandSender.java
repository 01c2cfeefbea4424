// Stand-in for the Bukkit API, the host program: only the members this project calls.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
