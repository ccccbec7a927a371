// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

public class Player implements CommandSender {

    private final String name;
    // From the name, so it is the same after rejoining.
    private final UUID id;
    private final boolean op;
    private final PrintStream out;
    private World world;
    private Scoreboard scoreboard;

    public Player(String name, World world, boolean op, PrintStream out) {
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(name.getBytes());
        this.world = world;
        this.op = op;
        this.out = out;
    }

    public UUID getUniqueId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public World getWorld() {
        return world;
    }

    /**
     * Bukkit players have no setWorld; here the world changes with no event.
     */
    public void setWorld(World world) {
        this.world = world;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    @Override
    public void sendMessage(String message) {
        out.println("[to " + name + "] " + ChatColor.stripColor(message));
    }

    // plugin.yml gives the permission to ops.
    @Override
    public boolean hasPermission(String permission) {
        // Every permission follows op alone; Bukkit also applies attachments and defaults.
        return op;
    }
}
