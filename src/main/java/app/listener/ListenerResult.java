package app.listener;

/** One result that a {@link ListenerRegistry} or {@link ListenerHost} reports to its callbacks. */
public interface ListenerResult {
}
