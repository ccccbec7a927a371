/*
 * Runs the plug-in end to end on the test Server: each test gets a fresh server over a temporary
 * folder, may write config.yml, starts the server to enable the plug-in, then feeds console lines
 * through run and compares all that is printed. 'join', 'quit', 'move' and 'tick' drive players
 * and time, 'as <name>' issues a command as that player, and 'show' prints the sidebar title flush
 * left and each row indented two spaces, with colour codes stripped.
 */
package com.dravinia.scoreboardmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plug-in as the stand-in server loads it, driven by console lines. */
class ScoreboardManagerTest {

    /**
     * Default board for Alice alone in world; the blank row prints as three spaces, two of indent
     * plus one from the row, and its only '1' is the online count.
     */
    private static final String BOARD = "* Welcome *\n  Player: Alice\n  Online: 1\n  World: world\n   \n  Have fun!\n";
    private static final String MAIN = "Alice has the main scoreboard.\n";

    @TempDir
    private Path folder;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void createServer() {
        // The constructor also makes this server the one behind the static Bukkit calls.
        server = new Server(folder.toFile(), new PrintStream(output, true));
    }

    /** Returns what the server printed for these console lines. */
    private String run(String... lines) {
        output.reset();
        for (String line : lines) server.run(line);
        return output.toString();
    }

    private void writeConfig(String yaml) throws Exception {
        // Server.start names the data folder after plugin.yml's name, and the plug-in reads
        // config.yml there.
        Path config = folder.resolve("plugins/ScoreboardManager/config.yml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, yaml);
    }

    @Test
    void enableWritesDefaultConfigAndBoardsOnlinePlayersAndDisableRestoresMainBoard() throws Exception {
        // Alice is online before start, so her board must come from enable, and stop must put her
        // back on the main scoreboard.
        run("join Alice world");
        server.start();
        assertEquals(BOARD, run("show Alice"));
        server.stop();
        assertEquals(MAIN, run("show Alice"));
    }

    @Test
    void joiningShowsTheWorldsBoardAndOtherWorldsKeepTheMainBoard() throws Exception {
        server.start();
        assertEquals(BOARD, run("join Alice world", "show Alice"));
        assertEquals("Bob has the main scoreboard.\n", run("join Bob nether", "show Bob"));
        // A move fires no event, so Bob's board comes on the next tick; two players online turn
        // 'Online: 1' into 'Online: 2'.
        assertEquals(BOARD.replace("Alice", "Bob").replace('1', '2'), run("move Bob world", "tick 1", "show Bob"));
    }

    @Test
    void timersRefreshLinesAndStepTheTitleThroughItsFrames() throws Exception {
        server.start();
        run("join Alice world", "join Bob world");
        assertTrue(run("tick 9", "show Alice").startsWith("* Welcome *\n  Player: Alice\n  Online: 2"));
        // Tick ten: both boards show the second frame, each followed by rows without asterisks.
        assertTrue(run("tick 1", "show Alice", "show Bob").matches("(\\*\\* Welcome \\*\\*\n[^*]*){2}"));
        assertTrue(run("tick 20", "show Alice").startsWith("* Welcome *"));
    }

    @Test
    void longLinesAreSplitAndCutEmptyLinesBlankAndExtraLinesDropped() throws Exception {
        // 134 characters: the board shows only the first 128, 64 a's then 64 b's.
        String line = "a".repeat(64) + "b".repeat(70);
        // world has 17 lines but shows 15 rows: the cut line, a blank row and 13 x's; bare gives
        // no title, so its title line is empty.
        writeConfig("worlds:\n  small: {title: S, lines: [one]}\n  world: {title: T, lines: ['"
                + line + "', ''" + ", x".repeat(15) + "]}\n  bare: {animated: true, lines: [b]}\n");
        server.start();
        assertEquals("T\n  " + line.substring(0, 128) + "\n   \n" + "  x\n".repeat(13), run("join Alice world", "show Alice"));
        // Moving to a world with fewer lines, as after a reload, leaves no old rows.
        assertEquals("S\n  one\n", run("move Alice small", "tick 1", "show Alice"));
        assertEquals("\n  b\n", run("move Alice bare", "tick 1", "show Alice"));
    }

    @Test
    void toggleSwitchesTheBoardOffAndOnAndSurvivesRejoining() throws Exception {
        server.start();
        run("join Alice world");
        assertEquals("[to Alice] Scoreboard disabled.\n" + MAIN, run("as Alice sb toggle", "show Alice"));
        // The off setting survives quitting and rejoining, even after a tick.
        assertEquals(MAIN, run("quit Alice", "join Alice world", "tick 1", "show Alice"));
        assertEquals("[to Alice] Scoreboard enabled.\n" + BOARD, run("as Alice sb toggle", "show Alice"));
        // The console sender is the Server, whose messages have no [to ...] prefix.
        assertEquals("Only players can use this command.\n", run("sb toggle"));
    }

    @Test
    void reloadReadsTheEditedConfigForAdminsOnly() throws Exception {
        writeConfig("worlds:\n  world: {title: Old, lines: [old]}\n");
        server.start();
        run("join Alice world op", "join Bob world");
        writeConfig("worlds:\n  world: {title: New, lines: ['%player% new']}\n");
        // A denied reload leaves the old board even after a tick.
        assertEquals("[to Bob] You do not have permission.\nOld\n  old\n", run("as Bob sb reload", "tick 1", "show Bob"));
        // One reload redraws every board at once, filling %player% per viewer.
        assertEquals("[to Alice] ScoreboardManager config reloaded.\nNew\n  Bob new\nNew\n  Alice new\n",
                run("as Alice sb reload", "show Bob", "show Alice"));
    }

    @Test
    void adminPreviewShowsTheTargetsBoardUntilTheTargetQuits() throws Exception {
        writeConfig("worlds:\n  world: {title: Main, lines: ['%player% in %world%']}\n"
                + "  nether: {title: Nether, lines: ['%player% burns']}\n");
        server.start();
        run("join Alice world op", "join Bob nether");
        assertEquals("[to Alice] Now previewing Bob's scoreboard.\nNether\n  Bob burns\n",
                run("as Alice sb admin preview Bob", "show Alice"));
        assertEquals("[to Alice] Player not found.\n", run("as Alice sb admin preview Nobody"));
        assertEquals("[to Alice] Usage: /sb admin preview <player>\n", run("as Alice sb admin preview"));
        assertEquals("Only players can preview.\n", run("sb admin preview Bob"));
        assertEquals("[to Bob] You do not have permission.\n", run("as Bob sb admin preview Alice"));
        // Once Bob quits, a tick later Alice is back on her own world's board.
        assertEquals("Main\n  Alice in world\n", run("quit Bob", "tick 1", "show Alice"));
    }

    @Test
    void sbWithoutOrWithAnUnknownSubcommandSaysSo() throws Exception {
        server.start();
        run("join Alice world");
        assertEquals("[to Alice] Usage: /sb <toggle|reload|admin>\n[to Alice] Unknown subcommand.\n",
                run("as Alice sb", "as Alice sb foo"));
    }

    @Test
    void adminNoticeGoesToOpsOnly() throws Exception {
        server.start();
        assertEquals("[to Alice] ScoreboardManager admin commands: /sb reload, /sb admin preview <player>\n",
                run("join Alice world op"));
        assertEquals("", run("join Bob world"));
    }
}
