package executors;

import com.google.firebase.concurrent.ExecutorsRegistrar;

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

  /** Returns a {@link LimitedExecutor} wrapping {@code executor} with the given {@code limit}. */
  public static Executor limitExecutor(Executor executor, int limit) {
    // Each call creates a new wrapper, so two calls never share a limit. The limit value is not
    // checked here.
    return new LimitedExecutor(executor, limit);
  }

  /**
   * Returns a {@link LimitedExecutorService} wrapping {@code executorService} with the given
   * {@code limit}.
   */
  public static ExecutorService limitExecutorService(ExecutorService executorService, int limit) {
    return new LimitedExecutorService(executorService, limit);
  }

  /**
   * Returns a {@link BlockingScheduledExecutor} backed by a limited view of {@code executor} and
   * the registrar's shared scheduler.
   */
  public static ScheduledExecutorService blockingScheduledExecutor(
      ExecutorService executor, int threadPoolSize) {
    // Each call wraps executor in a fresh limited view. Scheduling goes through the scheduler from
    // ExecutorsRegistrar.d, and the limited view runs the work.
    return new BlockingScheduledExecutor(
        ExecutorWrappers.limitExecutorService(executor, threadPoolSize), ExecutorsRegistrar.d.get());
  }

  /** Returns a {@link SerialExecutorImpl} wrapping {@code executor}. */
  public static SerialExecutor serialExecutor(Executor executor) {
    return new SerialExecutorImpl(/* ownExecutor= */ false, executor);
  }

  /** Returns a {@link SerialExecutorServiceImpl} wrapping {@code executorService}. */
  public static SerialExecutorService serialExecutorService(ExecutorService executorService) {
    return new SerialExecutorServiceImpl(/* ownExecutor= */ false, executorService);
  }

  /**
   * Returns an instance of {@link SerialScheduledExecutorService} backed by a serial view of
   * {@code scheduledExecutorService} and the registrar's shared scheduler.
   */
  public static SerialScheduledExecutorService serialScheduledExecutorService(
      ScheduledExecutorService scheduledExecutorService) {

    // The serial view is created per call, so ordering holds only among tasks sent through this
    // returned service.
    return new SerialScheduledExecutorServiceImpl(
        ExecutorWrappers.serialExecutorService(scheduledExecutorService),
        ExecutorsRegistrar.d.get());
  }

  /** Returns a {@link LightweightExecutor} wrapping {@code backingExecutor}. */
  public static Executor lightweightExecutor(Executor backingExecutor) {
    return new LightweightExecutor(backingExecutor);
  }
}
