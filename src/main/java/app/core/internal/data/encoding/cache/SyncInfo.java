/*
 * Only an empty final class is declared, with no fields or behaviour.
 */
package app.core.internal.data.encoding.cache;

public final class SyncInfo {}
