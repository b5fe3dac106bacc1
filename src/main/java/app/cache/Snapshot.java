/*
 * Immutable holder of a Float amount and a String label, both copied from a SnapshotBuilder at
 * construction. The getters return those values and carry Meta annotations valued one and two.
 */
package app.cache;

public final class Snapshot {

    private final Float amount;
    private final String label;

    Snapshot(final SnapshotBuilder snapshotBuilder, final SnapshotTag snapshotTag) {
        amount = SnapshotBuilder.getAmount(snapshotBuilder);
        label = SnapshotBuilder.getLabel(snapshotBuilder);
    }

    @Meta(value = 1)
    public final Float getAmount() {
        return amount;
    }

    @Meta(value = 2)
    public final String getLabel() {
        return label;
    }

}
