package app.listener;

/** A listener that a {@link ListenerRegistry} holds. */
public interface Listener {
}
