/*
 * Runs Bukkit and global-region tasks from one list on the caller's thread. Each tick() call
 * advances the counter, drops cancelled tasks and those of disabled plug-ins, then runs the due
 * tasks and reschedules repeating ones by their period, so nothing runs between calls, unlike a
 * server's own clock.
 */
package standin;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Stand-in host: one tick queue behind both schedulers; a task that throws is logged, not fatal. */
final class Ticker implements BukkitScheduler, GlobalRegionScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    private final class Task implements BukkitTask, ScheduledTask {
        final Plugin plugin;
        final Consumer<Task> body;
        final long period;
        long due;
        boolean cancelled;

        Task(Plugin plugin, Consumer<Task> body, long delay, long period) {
            this.plugin = plugin;
            this.body = body;
            this.due = tick + Math.max(1, delay);
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    private synchronized Task add(Plugin plugin, Consumer<Task> body, long delay, long period) {
        Task task = new Task(plugin, body, delay, period);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return add(plugin, t -> task.run(), 1, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return add(plugin, t -> task.run(), delay, 0);
    }

    @Override
    public void runTaskTimer(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period) {
        add(plugin, task::accept, delay, Math.max(1, period));
    }

    @Override
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks) {
        return add(plugin, task::accept, delayTicks, 0);
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) {
        return add(plugin, task::accept, initialDelayTicks, Math.max(1, periodTicks));
    }

    void tick() {
        List<Task> due;
        synchronized (this) {
            tick++;
            tasks.removeIf(task -> task.cancelled || !task.plugin.isEnabled());
            due = tasks.stream().filter(task -> task.due <= tick).toList();
        }
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            try {
                task.body.accept(task);
            } catch (Throwable error) {
                task.plugin.getLogger().log(Level.WARNING, "A scheduled task generated an exception", error);
            }
            synchronized (this) {
                if (task.period > 0) {
                    task.due = tick + task.period;
                } else {
                    tasks.remove(task);
                }
            }
        }
    }
}
