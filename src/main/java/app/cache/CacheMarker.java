/*
 * Declares a final class whose only members are overrides of equals and hashCode.
 */
package app.cache;

public final class CacheMarker {

  @Override
  public final boolean equals(Object another) {
    throw null;
  }

  @Override
  public final int hashCode() {
    throw null;
  }
}
