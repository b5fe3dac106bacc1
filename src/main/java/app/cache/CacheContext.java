package app.cache;

/**
 * Every field is final, so each getter returns the same reference for the context's lifetime. The
 * CacheOrder values 1 to 4 follow the getters' declaration order.
 */
public final class CacheContext {

  private final ValueSet handles;

  private final ValueRef values;

  private final Options options;

  private final CacheHolder holder;

  /** Takes its handles, values, options and holder from the given source. */
  CacheContext(CacheSource source, CacheFlagBucket flagBucket) {
    this.handles = CacheSource.handles(source);
    this.values = CacheSource.values(source);
    this.options = CacheSource.options(source);
    this.holder = CacheSource.holder(source);
  }

  @CacheOrder(1)
  public final ValueSet getHandles() {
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
