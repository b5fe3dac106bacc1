/*
 * Declares a final class that overrides object equality and hashing, and holds no fields.
 */
package app.cache;

public final class PageCacheKey {
    @Override
    public final boolean equals(Object object) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
