/*
 * Declares a final class whose only members are overrides of equals and hashCode.
 */
package app.cache;

public final class CacheEntry {

  @Override
  public final boolean equals(Object other) {
    throw null;
  }

  @Override
  public final int hashCode() {
    throw null;
  }

}
