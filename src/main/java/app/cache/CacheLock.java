/*
 * Declares an empty final class that adds nothing to what Object provides.
 */
package app.cache;

public final class CacheLock {}
