/*
 * Declares a final, memberless class that cannot be subclassed and holds no state.
 */
package app.cache;

public final class PageCacheEntry {
}
