package io.papermc.paper.threadedregions.scheduler;

/** Stand-in for the Paper API: a task of the region schedulers. */
public interface ScheduledTask {
    void cancel();
}
