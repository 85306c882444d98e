// Stand-in for Bukkit's scheduler: tasks run on the server's ticks, on the thread that ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private static class Task {
		final Runnable runnable;
		final long period;
		long due;

		Task(Runnable runnable, long due, long period) {
			this.runnable = runnable;
			this.due = due;
			this.period = period;
		}
	}

	private final List<Task> tasks = new ArrayList<Task>();
	private long tick;

	/** Runs the task at the next tick. */
	public void runTask(JavaPlugin plugin, Runnable task) {
		runTaskTimer(plugin, task, 1, 0);
	}

	/** Runs the task after delay ticks, then every period ticks (once where period is 0). */
	public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(task, tick + Math.max(delay, 1), period));
	}

	public void tick() {
		tick++;
		for (Task task : new ArrayList<Task>(tasks)) {
			if (task.due != tick)
				continue;
			task.runnable.run();
			if (task.period > 0)
				task.due += task.period;
			else
				tasks.remove(task);
		}
	}
}
