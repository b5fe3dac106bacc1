/*
 * Gathers a store, a value reference, options and a cache holder from a HolderBuilder when it is
 * constructed, and hands each one back through its own getter. All four fields are final and are
 * set only in the constructor, so every getter returns the same reference for the lifetime of the
 * object. The constructor is package-private, so only code in this package can create an instance.
 */
package app.cache;

public final class CacheContext {

  private final Store handles;

  private final ValueRef values;

  private final Options options;

  private final CacheHolder holder;

  /** Takes its handles, values, options and holder from the given source. */
  CacheContext(HolderBuilder source, CacheFlagBucket flagBucket) {
    this.handles = HolderBuilder.getStore(source);
    this.values = HolderBuilder.getValueRef(source);
    this.options = HolderBuilder.getOptions(source);
    this.holder = HolderBuilder.getCache(source);
  }

  @CacheOrder(1)
  public final Store getHandles() {
    return this.handles;
  }

  @CacheOrder(2)
  public final ValueRef getValues() {
    return this.values;
  }

  @CacheOrder(3)
  public final Options getOptions() {
    return this.options;
  }

  @CacheOrder(4)
  public final CacheHolder getHolder() {
    return this.holder;
  }

}
