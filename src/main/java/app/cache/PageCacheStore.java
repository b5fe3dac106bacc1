/*
 * Declares a final class with no members, fields or methods beyond those inherited from Object.
 */
package app.cache;

public final class PageCacheStore {
}
