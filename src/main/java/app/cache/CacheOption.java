/*
 * Declares an empty final class with no members beyond those inherited from Object.
 */
package app.cache;

public final class CacheOption {}
