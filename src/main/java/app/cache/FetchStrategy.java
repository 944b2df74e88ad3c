package app.cache;

/**
 * Strategies for fetching versus caching resources.
 */
public enum FetchStrategy {
    /**
     * Declaration order fixes each ordinal, so reordering changes ordinal() and compareTo results.
     */
    CacheFirst,

    CacheOnly,

    NetworkFirst,

    NetworkOnly,

    CacheAndNetwork
}
