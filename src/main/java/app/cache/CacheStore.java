/*
 * Declares an empty final class that defines no fields or methods.
 */
package app.cache;

public final class CacheStore {}
