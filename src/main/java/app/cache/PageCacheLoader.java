/*
 * Declares an empty final class; instances carry no state and expose no methods.
 */
package app.cache;

public final class PageCacheLoader {
}
