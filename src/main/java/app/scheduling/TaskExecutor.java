/*
 * A single-method contract that takes a worker class, an Executor and an EventHandler.
 */
package app.scheduling;

import java.util.concurrent.Executor;

public interface TaskExecutor {

    void execute(Class worker, Executor executor, EventHandler result);
}
