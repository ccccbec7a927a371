// Stand-in for the Bukkit API.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Scoreboard {

    private final Map<String, Objective> objectives = new HashMap<>();
    final Map<String, Team> teams = new HashMap<>();

    public Objective registerNewObjective(String name, String criteria, String displayName) {
        Objective objective = new Objective(displayName);
        // A taken name replaces the old objective; Bukkit throws IllegalArgumentException.
        objectives.put(name, objective);
        return objective;
    }

    public Objective getObjective(String name) {
        return objectives.get(name);
    }

    public Team registerNewTeam(String name) {
        Team team = new Team(this);
        // Likewise a taken team name is replaced, not rejected.
        teams.put(name, team);
        return team;
    }

    public Team getTeam(String name) {
        return teams.get(name);
    }

    public void resetScores(String entry) {
        objectives.values().forEach(objective -> objective.scores.remove(entry));
    }

    /** The sidebar's title, then its rows from the highest score down. */
    public List<String> getSidebar() {
        List<String> lines = new ArrayList<>();
        for (Objective objective : objectives.values()) {
            if (objective.slot != DisplaySlot.SIDEBAR) continue;
            lines.add(objective.displayName);
            objective.scores.entrySet().stream()
                    .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                    .forEach(score -> lines.add(row(score.getKey())));
        }
        return lines;
    }

    private String row(String entry) {
        for (Team team : teams.values()) {
            if (team.entries.contains(entry)) return team.prefix + entry + team.suffix;
        }
        return entry;
    }
}
