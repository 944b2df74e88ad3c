package executors;

import com.google.firebase.concurrent.FirebaseExecutors;
import com.google.firebase.concurrent.PausableExecutor;
import com.google.firebase.concurrent.PausableExecutorService;
import com.google.firebase.concurrent.PausableScheduledExecutorService;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/** Wrappers and helpers for {@link Executor} and {@link ExecutorService}. */
public class ExecutorWrappers {

  /** Direct executor implementation to execute runnable inline without switching threads. */
  public enum DirectExecutor implements Executor {
    /**
     * Enum singleton, so the JVM guarantees exactly one instance.
     */
    INSTANCE;

    @Override
    public void execute(Runnable command) {
      // Runs on the calling thread before execute returns, so any exception from the task reaches
      // the caller.
      command.run();
    }
  }

  /** Returns the shared {@link DirectExecutor} instance. */
  public static Executor directExecutor() {
    return DirectExecutor.INSTANCE;
  }

  /** Returns a limited-concurrency executor wrapping {@code executor} with the given {@code limit}. */
  public static Executor limitExecutor(Executor executor, int limit) {
    // Each call creates a new wrapper, so two calls never share a limit. The limit value is not
    // checked here.
    return FirebaseExecutors.newLimitedConcurrencyExecutor(executor, limit);
  }

  /**
   * Returns a limited-concurrency executor service wrapping {@code executorService} with the given
   * {@code limit}.
   */
  public static ExecutorService limitExecutorService(ExecutorService executorService, int limit) {
    return FirebaseExecutors.newLimitedConcurrencyExecutorService(executorService, limit);
  }

  /**
   * Returns a scheduled executor service backed by a limited view of {@code executor} and
   * the registrar's shared scheduler.
   */
  public static ScheduledExecutorService blockingScheduledExecutor(
      ExecutorService executor, int threadPoolSize) {
    // Each call wraps executor in a fresh limited view. Scheduling goes through the scheduler from
    // Firebase's shared scheduler, and the limited view runs the work.
    return FirebaseExecutors.newLimitedConcurrencyScheduledExecutorService(executor, threadPoolSize);
  }

  /** Returns a pausable executor wrapping {@code executor}. */
  public static PausableExecutor serialExecutor(Executor executor) {
    return FirebaseExecutors.newPausableExecutor(executor);
  }

  /** Returns a pausable executor service wrapping {@code executorService}. */
  public static PausableExecutorService serialExecutorService(ExecutorService executorService) {
    return FirebaseExecutors.newPausableExecutorService(executorService);
  }

  /**
   * Returns a pausable scheduled executor service backed by a serial view of
   * {@code scheduledExecutorService} and the registrar's shared scheduler.
   */
  public static PausableScheduledExecutorService serialScheduledExecutorService(
      ScheduledExecutorService scheduledExecutorService) {

    // The serial view is created per call, so ordering holds only among tasks sent through this
    // returned service.
    return FirebaseExecutors.newPausableScheduledExecutorService(scheduledExecutorService);
  }

  /** Returns a sequential executor wrapping {@code backingExecutor}. */
  public static Executor lightweightExecutor(Executor backingExecutor) {
    return FirebaseExecutors.newSequentialExecutor(backingExecutor);
  }
}
