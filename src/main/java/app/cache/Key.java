/*
 * Final class with no fields that overrides equals and hashCode directly.
 */
package app.cache;

public final class Key {

    @Override
    public final boolean equals(final Object other) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }

}
