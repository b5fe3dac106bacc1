/*
 * Declares an empty final class, so it only has the members inherited from Object.
 */
package app.cache;

public final class CacheFlag {}
