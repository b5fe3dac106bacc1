package app.cache;

public final class SnapshotBuilder {

    private Float amount;
    private String label;

    /**
     * Package-level accessors let Snapshot's constructor read this builder's private fields.
     */
    static Float getAmount(final SnapshotBuilder snapshotBuilder) {
        return snapshotBuilder.amount;
    }

    static String getLabel(final SnapshotBuilder snapshotBuilder) {
        return snapshotBuilder.label;
    }

    /**
     * Sets the label and returns this builder so calls chain.
     */
    public final SnapshotBuilder label(final String snapshotBuilderLabel) {

        label = snapshotBuilderLabel;

        return this;

    }

    /**
     * Hands this builder to Snapshot's constructor, which copies its current fields.
     */
    public final Snapshot build() {
        return new Snapshot(this, null);
    }

}
