// Stand-in for the Bukkit API over the one running stand-in server.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {

    static Server server;

    public static Collection<Player> getOnlinePlayers() {
        // Returns a snapshot copy of the players, unlike Bukkit, whose returned collection is a
        // view of the online players.
        return List.copyOf(server.players.values());
    }

    public static ScoreboardManager getScoreboardManager() {
        return server.scoreboardManager;
    }

    public static Player getPlayer(UUID id) {
        return server.players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public static Player getPlayerExact(String name) {
        return server.players.get(name.toLowerCase());
    }
}
