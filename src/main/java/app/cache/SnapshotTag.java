/*
 * Final class with an empty body and no declared members at all.
 */
package app.cache;

public final class SnapshotTag {
}
