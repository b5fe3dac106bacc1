/*
 * Declares an empty final class that defines no state or behaviour of its own.
 */
package app.cache;

public final class CacheEventTag {}
