// Stand-in for the Bukkit API: a task that the stand-in server ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    private long ticksLeft;
    private long period;
    private boolean cancelled;

    // A delay of 0 runs on the next tick.
    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        this.ticksLeft = Math.max(1, delay);
        this.period = Math.max(1, period);
        plugin.getServer().schedule(this);
    }

    public void cancel() {
        cancelled = true;
    }

    /** Called by the stand-in server each tick; false once cancelled. */
    public boolean tick() {
        if (!cancelled && --ticksLeft == 0) {
            ticksLeft = period;
            run();
        }
        return !cancelled;
    }
}
