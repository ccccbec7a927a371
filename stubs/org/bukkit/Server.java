// Stand-in for the Bukkit API and a Minecraft server: loads the plug-in from plugin.yml and runs a console.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

// As a CommandSender it is the console, which may run every command.
public class Server implements CommandSender {

    final Map<String, Player> players = new LinkedHashMap<>();
    final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final PluginManager pluginManager = new PluginManager();
    private final List<BukkitRunnable> tasks = new ArrayList<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final File folder;
    private final PrintStream out;
    private JavaPlugin plugin;

    /** The folder holds plugins/. */
    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(System.getProperty("server.dir", ".")), System.out);
        server.start();
        Scanner console = new Scanner(System.in);
        for (String line; console.hasNextLine() && !(line = console.nextLine()).trim().equals("stop");) {
            try {
                server.run(line);
            } catch (RuntimeException e) {
                System.out.println("Could not run '" + line + "': " + e);
            }
        }
        server.stop();
    }

    public void start() throws ReflectiveOperationException {
        Map<?, ?> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        ((Map<?, ?>) description.get("commands")).forEach((name, properties) -> commands.put((String) name,
                new Command((String) name, (String) ((Map<?, ?>) properties).get("usage"))));
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name));
        plugin.onEnable();
    }

    public void stop() {
        // Only calls onDisable; Bukkit disabling a plug-in also cancels its tasks and unregisters
        // its listeners, which here keep running.
        plugin.onDisable();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public void schedule(BukkitRunnable task) {
        tasks.add(task);
    }

    public void run(String line) {
        if (line.isBlank()) return;
        String[] words = line.trim().split("\\s+");
        Player player = words.length > 1 ? Bukkit.getPlayerExact(words[1]) : null;
        switch (words[0]) {
            case "join" -> {
                player = new Player(words[1], new World(words[2]), words.length > 3 && words[3].equals("op"), out);
                player.setScoreboard(scoreboardManager.getMainScoreboard());
                players.put(words[1].toLowerCase(), player);
                pluginManager.callEvent(new PlayerJoinEvent(player));
            }
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(player));
                players.remove(words[1].toLowerCase());
            }
            // The world changes with no event, where Bukkit fires PlayerChangedWorldEvent on a
            // world change.
            case "move" -> player.setWorld(new World(words[2]));
            case "tick" -> {
                for (int i = Integer.parseInt(words[1]); i > 0; i--) tasks.removeIf(task -> !task.tick());
            }
            case "as" -> dispatch(player, Arrays.copyOfRange(words, 2, words.length));
            case "show" -> {
                List<String> sidebar = player.getScoreboard().getSidebar();
                if (player.getScoreboard() == scoreboardManager.getMainScoreboard()) {
                    out.println(player.getName() + " has the main scoreboard.");
                }
                for (int i = 0; i < sidebar.size(); i++) {
                    out.println((i == 0 ? "" : "  ") + ChatColor.stripColor(sidebar.get(i)));
                }
            }
            default -> dispatch(this, words);
        }
    }

    private void dispatch(CommandSender sender, String[] words) {
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else if (!plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            // The usage is sent as is; Bukkit replaces <command> with the label and sends each
            // line separately.
            sender.sendMessage(command.getUsage());
        }
    }

    @Override
    public void sendMessage(String message) {
        out.println(ChatColor.stripColor(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}
