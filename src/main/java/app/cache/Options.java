/*
 * Wraps one Snapshot taken from a SnapshotHolder at construction and exposes it through a single
 * getter marked with Meta.
 */
package app.cache;

public final class Options {

    private final Snapshot snapshot;

    /**
     * The snapshot is copied once here, so a later setSnapshot on the holder never reaches it.
     */
    Options(final SnapshotHolder snapshotHolder, final SnapshotTag snapshotTag) {
        snapshot = SnapshotHolder.getSnapshot(snapshotHolder);
    }

    /**
     * Position 1, as snapshot is the only field.
     */
    @Meta(value = 1)
    public final Snapshot getSnapshot() {
        return snapshot;
    }

}
