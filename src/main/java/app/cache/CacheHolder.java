/*
 * Keeps one private CacheStore reference and gives read-only access to it through getStore.
 */
package app.cache;

public final class CacheHolder {
  private CacheStore store;

  @CacheOrder(1)
  public final CacheStore getStore() {
    return this.store;
  }
}
