/*
 * Keeps one Snapshot, set through a chaining setter; build passes this holder and a null second
 * argument to the Options constructor.
 */
package app.cache;

public final class SnapshotHolder {

    private Snapshot snapshot;

    static Snapshot getSnapshot(final SnapshotHolder snapshotHolder) {
        return snapshotHolder.snapshot;
    }

    public final SnapshotHolder setSnapshot(final Snapshot snapshotHolderSnapshot) {

        snapshot = snapshotHolderSnapshot;

        return this;

    }

    public final Options build() {
        return new Options(this, null);
    }

}
