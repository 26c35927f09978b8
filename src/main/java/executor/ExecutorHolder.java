/*
 * Holds one fixed pool of four threads shared by all callers, so at most four tasks run at once.
 */
package executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The executor shared by database I/O.
 */
public final class ExecutorHolder {
    public static final Executor ioExecutor = Executors.newFixedThreadPool(4);
}
