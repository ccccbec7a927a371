/*
 * Gives each player a private sidebar scoreboard whose title and lines come from per-world
 * settings in the config, with an optional animated title that steps through a list of frames.
 * loadConfig fills worldConfigs and frameIndices; two repeating main-thread tasks then redraw
 * every toggled-on player through updateScoreboard, and the animation task first advances each
 * animated world's frame index. Join, toggle, reload and preview all go through applyScoreboard,
 * which creates a fresh Scoreboard kept in scoreboards under the player's id. A preview entry
 * makes updateScoreboard draw another player's world and placeholder values onto the admin's own
 * board.
 */
package com.dravinia.scoreboardmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class ScoreboardManager extends JavaPlugin implements Listener {

    /**
     * Task handles are kept so onDisable and reload can cancel them before new timers start.
     */
    private BukkitRunnable updateTask;
    private BukkitRunnable animationTask;

    /**
     * A missing entry counts as on (see isToggledOn); entries are not removed on quit, so a
     * player's choice lasts across reconnects while the plugin runs.
     */
    private final Map<UUID, Boolean> toggled = new HashMap<>();
    /**
     * Removed on quit, on toggle off and when the shown world has no config, so the next draw
     * builds a new board.
     */
    private final Map<UUID, Scoreboard> scoreboards = new HashMap<>();
    /**
     * Viewer entries are dropped when the viewer quits, or by updateScoreboard once the target is
     * no longer online.
     */
    private final Map<UUID, UUID> previewing = new HashMap<>(); // sender -> target
    /**
     * Keyed by the section names under "worlds", matched against the exact world name.
     */
    private final Map<String, WorldConfig> worldConfigs = new HashMap<>();
    /**
     * One frame index per world, shared by every player drawn from that world, so their titles
     * animate in step.
     */
    private final Map<String, Integer> frameIndices = new HashMap<>();

    /**
     * Timer period in ticks for the line refresh, read with getInt, so a missing key yields 0.
     */
    private int updateInterval;

    private static class WorldConfig {
        String title;
        boolean animated;
        List<String> frames;
        int frameInterval;
        List<String> lines;
    }

    @Override
    public void onEnable() {
        DraviniaAdminNotice.register(this);
        saveDefaultConfig();
        // Must run before startTasks, which uses updateInterval as the timer period.
        loadConfig();

        getServer().getPluginManager().registerEvents(this, this);
        startTasks();

        // Players already online when the plugin is enabled get no join event, so they are set up
        // here.
        for (Player player : Bukkit.getOnlinePlayers()) {
            toggled.putIfAbsent(player.getUniqueId(), true);
            applyScoreboard(player);
        }
    }

    @Override
    public void onDisable() {
        if (updateTask != null) updateTask.cancel();
        if (animationTask != null) animationTask.cancel();

        for (Player player : Bukkit.getOnlinePlayers()) {
            // Hands everyone back the server's main scoreboard so the per-player boards stop
            // showing.
            player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
        }
    }

    private void loadConfig() {
        // Rereads the file from disk, so /sb reload picks up edits.
        reloadConfig();
        updateInterval = getConfig().getInt("update-interval");

        // Cleared first so worlds deleted from the config stop being displayed.
        worldConfigs.clear();
        frameIndices.clear();

        ConfigurationSection worldsSection = getConfig().getConfigurationSection("worlds");
        if (worldsSection == null) return;

        for (String worldName : worldsSection.getKeys(false)) {
            ConfigurationSection section = worldsSection.getConfigurationSection(worldName);
            // Keys whose value is not a section are skipped.
            if (section == null) continue;

            WorldConfig wc = new WorldConfig();
            // Missing keys read as "", false, 0 and empty lists; frames step at most once a tick.
            wc.title = section.getString("title", "");
            wc.animated = section.getBoolean("animated");
            wc.frames = section.getStringList("frames");
            wc.frameInterval = Math.max(1, section.getInt("frame-interval"));
            wc.lines = section.getStringList("lines");

            worldConfigs.put(worldName, wc);
            // Every world starts on its first frame.
            frameIndices.put(worldName, 0);
        }
    }

    private void startTasks() {
        // Update scoreboard lines based on update interval
        updateTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (isToggledOn(player)) {
                        updateScoreboard(player);
                    }
                }
            }
        };
        updateTask.runTaskTimer(this, 0, updateInterval);

        // Animation frames progress every tick (for animation frame interval)
        animationTask = new BukkitRunnable() {
            // Counter belongs to this runnable, so it starts again at 0 after each reload. With
            // frame-interval 5 and 3 frames, the index moves on ticks 5, 10, 15, cycling 0, 1, 2,
            // 0.
            long tick = 0;

            @Override
            public void run() {
                tick++;
                for (Map.Entry<String, WorldConfig> entry : worldConfigs.entrySet()) {
                    WorldConfig wc = entry.getValue();
                    if (!wc.animated) continue;
                    // The emptiness check prevents a modulo by zero frames.
                    if (tick % wc.frameInterval == 0 && !wc.frames.isEmpty()) {
                        int idx = frameIndices.getOrDefault(entry.getKey(), 0);
                        idx = (idx + 1) % wc.frames.size();
                        frameIndices.put(entry.getKey(), idx);
                    }
                }
                // Update all shown scoreboards for title changes every tick
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (isToggledOn(player)) {
                        updateScoreboard(player);
                    }
                }
            }
        };
        animationTask.runTaskTimer(this, 0, 1);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // putIfAbsent keeps a toggle chosen earlier in the session.
        toggled.putIfAbsent(player.getUniqueId(), true);
        applyScoreboard(player);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        scoreboards.remove(player.getUniqueId());
        previewing.remove(player.getUniqueId());
    }

    private boolean isToggledOn(Player player) {
        // Players with no stored choice default to on.
        return toggled.getOrDefault(player.getUniqueId(), true);
    }

    /**
     * Each call replaces any earlier board with a new one, then draws it at once so the sidebar is
     * not empty until the next tick.
     */
    private void applyScoreboard(Player player) {
        if (!isToggledOn(player)) {
            player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
            return;
        }
        Scoreboard sb = Bukkit.getScoreboardManager().getNewScoreboard();
        scoreboards.put(player.getUniqueId(), sb);
        player.setScoreboard(sb);
        updateScoreboard(player);
    }

    private void updateScoreboard(Player player) {
        // target supplies the world config and placeholder values; player is whose board gets
        // drawn.
        Player target = player;
        UUID previewId = previewing.get(player.getUniqueId());
        if (previewId != null) {
            Player p = Bukkit.getPlayer(previewId);
            if (p != null) {
                target = p;
            } else {
                // A stale preview falls back to the player's own view.
                previewing.remove(player.getUniqueId());
            }
        }

        WorldConfig wc = worldConfigs.get(target.getWorld().getName());
        // Removing the stored board means moving into a configured world later creates a new one
        // below.
        if (wc == null) {
            // No config for this world, reset scoreboard
            player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
            scoreboards.remove(player.getUniqueId());
            return;
        }

        Scoreboard sb = scoreboards.get(player.getUniqueId());
        // Recreates the board after it was dropped, for example after time spent in an
        // unconfigured world.
        if (sb == null) {
            sb = Bukkit.getScoreboardManager().getNewScoreboard();
            scoreboards.put(player.getUniqueId(), sb);
            player.setScoreboard(sb);
        }

        // Title, allow animation or static
        String title;
        if (wc.animated && !wc.frames.isEmpty()) {
            // The frame comes from the target's world, not the viewer's.
            int idx = frameIndices.getOrDefault(target.getWorld().getName(), 0);
            title = wc.frames.get(idx);
        } else {
            title = wc.title;
        }
        title = colorize(title);

        // The objective is registered once per board; later passes only change its display name.
        Objective objective = sb.getObjective("sb");
        if (objective == null) {
            objective = sb.registerNewObjective("sb", "dummy", title);
            objective.setDisplaySlot(DisplaySlot.SIDEBAR);
        } else {
            objective.setDisplayName(title);
        }

        // Prepare lines
        List<String> lines = new ArrayList<>();
        for (String line : wc.lines) {
            lines.add(colorize(replacePlaceholders(line, target)));
        }

        // Update scoreboard lines using teams, splitting long text into prefix/suffix
        for (int i = 0; i < 15; i++) { // 15 lines max
            // For index 0 to 14 this yields the reset code followed by the section sign and one
            // hex digit, giving a distinct entry per row that shows no text.
            String entry = getEntry(i);
            Team team = sb.getTeam("line" + i);

            if (i < lines.size()) {
                // The entry is added only when the team is first created.
                if (team == null) {
                    team = sb.registerNewTeam("line" + i);
                    team.addEntry(entry);
                }
                String text = lines.get(i);
                // Empty config lines become a single space.
                if (text.isEmpty()) text = " ";

                int maxLength = 64;
                String prefix = text;
                String suffix = "";
                // Text longer than 64 characters is split: the first 64 go to the prefix and the
                // rest to the suffix, capped at 64. A 150-character line keeps characters 0 to 127
                // and drops the last 22.
                if (text.length() > maxLength) {
                    prefix = text.substring(0, maxLength);
                    suffix = text.substring(maxLength);
                    if (suffix.length() > maxLength) suffix = suffix.substring(0, maxLength);
                }
                team.setPrefix(prefix);
                team.setSuffix(suffix);

                // Scores descend so the first configured line sits on top: with 4 lines, row 0
                // scores 4 and row 3 scores 1.
                objective.getScore(entry).setScore(lines.size() - i);
            } else {
                // Rows past the current line count are removed, clearing leftovers when a world
                // has fewer lines.
                if (team != null) team.unregister();
                sb.resetScores(entry);
            }
        }
    }

    private String getEntry(int index) {
        return ChatColor.RESET.toString() + "§" + Integer.toHexString(index);
    }

    private String replacePlaceholders(String text, Player player) {
        // Values come from the target player; %online% counts all online players.
        return text.replace("%player%", player.getName())
                   .replace("%online%", String.valueOf(Bukkit.getOnlinePlayers().size()))
                   .replace("%world%", player.getWorld().getName());
    }

    private String colorize(String text) {
        // Turns & codes into the section-sign colour codes the client shows.
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!command.getName().equalsIgnoreCase("sb")) return false;

        if (args.length == 0) {
            sender.sendMessage(colorize("&cUsage: /sb <toggle|reload|admin>"));
            return true;
        }

        String sub = args[0].toLowerCase();

        switch (sub) {
            case "toggle":
                // The pattern variable binds player only when the sender is a Player.
                if (!(sender instanceof Player player)) {
                    sender.sendMessage(colorize("&cOnly players can use this command."));
                    return true;
                }
                boolean current = isToggledOn(player);
                toggled.put(player.getUniqueId(), !current);
                if (!current) {
                    applyScoreboard(player);
                    player.sendMessage(colorize("&aScoreboard enabled."));
                } else {
                    // Dropping the board makes the next enable build a fresh one.
                    scoreboards.remove(player.getUniqueId());
                    player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
                    player.sendMessage(colorize("&cScoreboard disabled."));
                }
                return true;

            case "reload":
                if (!sender.hasPermission("scoreboardmanager.admin")) {
                    sender.sendMessage(colorize("&cYou do not have permission."));
                    return true;
                }
                // Old timers are cancelled first so a new update-interval takes effect and no two
                // sets of timers run together.
                if (updateTask != null) updateTask.cancel();
                if (animationTask != null) animationTask.cancel();
                loadConfig();
                // Boards and previews are wiped, then rebuilt below for players who are toggled
                // on.
                scoreboards.clear();
                previewing.clear();
                startTasks();
                for (Player p : Bukkit.getOnlinePlayers()) {
                    toggled.putIfAbsent(p.getUniqueId(), true);
                    if (isToggledOn(p)) {
                        applyScoreboard(p);
                    } else {
                        p.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
                    }
                }
                sender.sendMessage(colorize("&aScoreboardManager config reloaded."));
                return true;

            case "admin":
                if (!sender.hasPermission("scoreboardmanager.admin")) {
                    sender.sendMessage(colorize("&cYou do not have permission."));
                    return true;
                }
                // Needs both "preview" and a name; every other admin form falls through to the
                // usage message.
                if (args.length >= 3 && args[1].equalsIgnoreCase("preview")) {
                    if (!(sender instanceof Player admin)) {
                        sender.sendMessage(colorize("&cOnly players can preview."));
                        return true;
                    }
                    // Only an exact, online player name matches.
                    Player target = Bukkit.getPlayerExact(args[2]);
                    if (target == null) {
                        sender.sendMessage(colorize("&cPlayer not found."));
                        return true;
                    }
                    previewing.put(admin.getUniqueId(), target.getUniqueId());
                    // Force scoreboard ON
                    toggled.put(admin.getUniqueId(), true);
                    // Draws the target's view right away; the mapping stays until the admin quits,
                    // a reload, or the target going offline.
                    applyScoreboard(admin);
                    admin.sendMessage(colorize("&aNow previewing &f" + target.getName() + "&a's scoreboard."));
                    return true;
                }
                sender.sendMessage(colorize("&cUsage: /sb admin preview <player>"));
                return true;

            default:
                sender.sendMessage(colorize("&cUnknown subcommand."));
                return true;
        }
    }
}
