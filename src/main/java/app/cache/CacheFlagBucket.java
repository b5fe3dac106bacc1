/*
 * Declares an empty final class; CacheContext's constructor accepts an instance of it.
 */
package app.cache;

public final class CacheFlagBucket {}
