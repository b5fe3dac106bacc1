/*
 * Declares a final class with no members, so only its implicit no-argument constructor exists.
 */
package app.cache;

public final class PageCache {
}
