// Stand-in for the Bukkit API.
package org.bukkit.scoreboard;

import java.util.HashSet;
import java.util.Set;

public class Team {

    private final Scoreboard board;
    final Set<String> entries = new HashSet<>();
    String prefix = "";
    String suffix = "";

    Team(Scoreboard board) {
        this.board = board;
    }

    public void addEntry(String entry) {
        // Bukkit moves the entry out of its old team; this does not.
        entries.add(entry);
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void unregister() {
        board.teams.values().remove(this);
    }
}
