/*
 * Adds a join listener to the given plug-in's plugin manager that sends each joining holder of
 * scoreboardmanager.admin one line naming the plug-in and its admin commands, with & codes turned
 * into colour codes.
 */
package com.dravinia.scoreboardmanager;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/** Tells each admin who joins which admin commands the plug-in offers. */
public class DraviniaAdminNotice {

    /**
     * Each call adds another listener, so calling this twice would send admins the notice twice.
     */
    public static void register(JavaPlugin plugin) {
        plugin.getServer().getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onPlayerJoin(PlayerJoinEvent event) {
                if (!event.getPlayer().hasPermission("scoreboardmanager.admin")) return;
                event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', "&6" + plugin.getName()
                        + " &7admin commands: &f/sb reload&7, &f/sb admin preview <player>"));
            }
        }, plugin);
    }
}
