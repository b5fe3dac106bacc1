/*
 * Declares an empty final class, so it only inherits the members of Object.
 */
package app.cache;

public final class CacheMeta {}
