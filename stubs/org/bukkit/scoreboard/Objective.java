// Stand-in for the Bukkit API.
package org.bukkit.scoreboard;

import java.util.HashMap;
import java.util.Map;

public class Objective {

    String displayName;
    DisplaySlot slot;
    final Map<String, Integer> scores = new HashMap<>();

    Objective(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Bukkit clears the slot's previous objective; this does not.
     */
    public void setDisplaySlot(DisplaySlot slot) {
        this.slot = slot;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Score getScore(String entry) {
        return score -> scores.put(entry, score);
    }
}
