package tasks;

/**
 * The executor that the trackers are given; the trackers read their state when asked.
 */
public interface TaskExecutor {
}
