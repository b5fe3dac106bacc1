/*
 * Fluent builder that gathers a Store, ValueRef, Options and CacheHolder, then turns them into a
 * CacheContext. Each setter overwrites its field and returns this, so calls chain in any order,
 * and fields never set stay null. build passes the builder itself, with a null second argument, to
 * the CacheContext constructor.
 */
package app.cache;

public final class HolderBuilder {

    private Store store;
    private ValueRef valueRef;
    private Options options;
    private CacheHolder cache;

    /**
     * These static getters read a given builder's fields, so other package classes can reach the
     * private state without public accessors.
     */
    static Store getStore(final HolderBuilder holderBuilder) {
        return holderBuilder.store;
    }

    static ValueRef getValueRef(final HolderBuilder holderBuilder) {
        return holderBuilder.valueRef;
    }

    static Options getOptions(final HolderBuilder holderBuilder) {
        return holderBuilder.options;
    }

    static CacheHolder getCache(final HolderBuilder holderBuilder) {
        return holderBuilder.cache;
    }

    public final HolderBuilder options(final Options holderBuilderOptions) {

        options = holderBuilderOptions;

        return this;

    }

    public final HolderBuilder cache(final CacheHolder holderBuilderCache) {

        cache = holderBuilderCache;

        return this;

    }

    public final HolderBuilder store(final Store holderBuilderStore) {

        store = holderBuilderStore;

        return this;

    }

    public final HolderBuilder valueRef(final ValueRef holderBuilderValueRef) {

        valueRef = holderBuilderValueRef;

        return this;

    }

    /**
     * Each call makes a new CacheContext from the builder's current fields.
     */
    public final CacheContext build() {
        return new CacheContext(this, null);
    }

}
