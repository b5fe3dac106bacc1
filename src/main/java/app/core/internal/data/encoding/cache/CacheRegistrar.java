package app.core.internal.data.encoding.cache;

import com.google.firebase.encoders.config.Configurable;
import com.google.firebase.encoders.config.EncoderConfig;

/**
 * Bundles the encoder registrations for every model in this package, so a single call wires them
 * all into a registry. It keeps no state, which lets one instance configure any number of
 * registries.
 */
public final class CacheRegistrar implements Configurable {
    /**
     * Give this shared object to a builder's configuration step. Every caller uses the same
     * instance, and none should be created per use.
     */
    public static final Configurable INSTANCE = new CacheRegistrar();

    /**
     * Private so that INSTANCE remains the only instance.
     */
    private CacheRegistrar() {}

    // Registers each model type with its encoder singleton.
    @Override
    public final void configure(EncoderConfig<?> registry) {
        // Registrations come in blocks of seven per domain, always in the order Event, Info,
        // Stats, Options, Details, Record, Summary. There are 17 domains, so 17 × 7 gives the 119
        // calls below. A new domain needs all seven pairs added in the same order. A model type
        // left out here has no encoder in any registry this class configures.
        registry.registerEncoder(CacheEvent.class, CacheEventEncoder.INSTANCE);
        registry.registerEncoder(CacheInfo.class, CacheInfoEncoder.INSTANCE);
        registry.registerEncoder(CacheStats.class, CacheStatsEncoder.INSTANCE);
        registry.registerEncoder(CacheOptions.class, CacheOptionsEncoder.INSTANCE);
        registry.registerEncoder(CacheDetails.class, CacheDetailsEncoder.INSTANCE);
        registry.registerEncoder(CacheRecord.class, CacheRecordEncoder.INSTANCE);
        registry.registerEncoder(CacheSummary.class, CacheSummaryEncoder.INSTANCE);
        // The Load block follows the same seven-type layout as the Cache block above it.
        registry.registerEncoder(LoadEvent.class, LoadEventEncoder.INSTANCE);
        registry.registerEncoder(LoadInfo.class, LoadInfoEncoder.INSTANCE);
        registry.registerEncoder(LoadStats.class, LoadStatsEncoder.INSTANCE);
        registry.registerEncoder(LoadOptions.class, LoadOptionsEncoder.INSTANCE);
        registry.registerEncoder(LoadDetails.class, LoadDetailsEncoder.INSTANCE);
        registry.registerEncoder(LoadRecord.class, LoadRecordEncoder.INSTANCE);
        registry.registerEncoder(LoadSummary.class, LoadSummaryEncoder.INSTANCE);
        registry.registerEncoder(StoreEvent.class, StoreEventEncoder.INSTANCE);
        registry.registerEncoder(StoreInfo.class, StoreInfoEncoder.INSTANCE);
        registry.registerEncoder(StoreStats.class, StoreStatsEncoder.INSTANCE);
        registry.registerEncoder(StoreOptions.class, StoreOptionsEncoder.INSTANCE);
        registry.registerEncoder(StoreDetails.class, StoreDetailsEncoder.INSTANCE);
        registry.registerEncoder(StoreRecord.class, StoreRecordEncoder.INSTANCE);
        registry.registerEncoder(StoreSummary.class, StoreSummaryEncoder.INSTANCE);
        registry.registerEncoder(QueryEvent.class, QueryEventEncoder.INSTANCE);
        registry.registerEncoder(QueryInfo.class, QueryInfoEncoder.INSTANCE);
        registry.registerEncoder(QueryStats.class, QueryStatsEncoder.INSTANCE);
        registry.registerEncoder(QueryOptions.class, QueryOptionsEncoder.INSTANCE);
        registry.registerEncoder(QueryDetails.class, QueryDetailsEncoder.INSTANCE);
        registry.registerEncoder(QueryRecord.class, QueryRecordEncoder.INSTANCE);
        registry.registerEncoder(QuerySummary.class, QuerySummaryEncoder.INSTANCE);
        registry.registerEncoder(SessionEvent.class, SessionEventEncoder.INSTANCE);
        registry.registerEncoder(SessionInfo.class, SessionInfoEncoder.INSTANCE);
        registry.registerEncoder(SessionStats.class, SessionStatsEncoder.INSTANCE);
        registry.registerEncoder(SessionOptions.class, SessionOptionsEncoder.INSTANCE);
        registry.registerEncoder(SessionDetails.class, SessionDetailsEncoder.INSTANCE);
        registry.registerEncoder(SessionRecord.class, SessionRecordEncoder.INSTANCE);
        registry.registerEncoder(SessionSummary.class, SessionSummaryEncoder.INSTANCE);
        registry.registerEncoder(RequestEvent.class, RequestEventEncoder.INSTANCE);
        registry.registerEncoder(RequestInfo.class, RequestInfoEncoder.INSTANCE);
        registry.registerEncoder(RequestStats.class, RequestStatsEncoder.INSTANCE);
        registry.registerEncoder(RequestOptions.class, RequestOptionsEncoder.INSTANCE);
        registry.registerEncoder(RequestDetails.class, RequestDetailsEncoder.INSTANCE);
        registry.registerEncoder(RequestRecord.class, RequestRecordEncoder.INSTANCE);
        registry.registerEncoder(RequestSummary.class, RequestSummaryEncoder.INSTANCE);
        registry.registerEncoder(ResponseEvent.class, ResponseEventEncoder.INSTANCE);
        registry.registerEncoder(ResponseInfo.class, ResponseInfoEncoder.INSTANCE);
        registry.registerEncoder(ResponseStats.class, ResponseStatsEncoder.INSTANCE);
        registry.registerEncoder(ResponseOptions.class, ResponseOptionsEncoder.INSTANCE);
        registry.registerEncoder(ResponseDetails.class, ResponseDetailsEncoder.INSTANCE);
        registry.registerEncoder(ResponseRecord.class, ResponseRecordEncoder.INSTANCE);
        registry.registerEncoder(ResponseSummary.class, ResponseSummaryEncoder.INSTANCE);
        // The Batch block repeats the seven-type layout, so the types registered here stay
        // parallel across domains.
        registry.registerEncoder(BatchEvent.class, BatchEventEncoder.INSTANCE);
        registry.registerEncoder(BatchInfo.class, BatchInfoEncoder.INSTANCE);
        registry.registerEncoder(BatchStats.class, BatchStatsEncoder.INSTANCE);
        registry.registerEncoder(BatchOptions.class, BatchOptionsEncoder.INSTANCE);
        registry.registerEncoder(BatchDetails.class, BatchDetailsEncoder.INSTANCE);
        registry.registerEncoder(BatchRecord.class, BatchRecordEncoder.INSTANCE);
        registry.registerEncoder(BatchSummary.class, BatchSummaryEncoder.INSTANCE);
        registry.registerEncoder(EntryEvent.class, EntryEventEncoder.INSTANCE);
        registry.registerEncoder(EntryInfo.class, EntryInfoEncoder.INSTANCE);
        registry.registerEncoder(EntryStats.class, EntryStatsEncoder.INSTANCE);
        registry.registerEncoder(EntryOptions.class, EntryOptionsEncoder.INSTANCE);
        registry.registerEncoder(EntryDetails.class, EntryDetailsEncoder.INSTANCE);
        registry.registerEncoder(EntryRecord.class, EntryRecordEncoder.INSTANCE);
        registry.registerEncoder(EntrySummary.class, EntrySummaryEncoder.INSTANCE);
        registry.registerEncoder(IndexEvent.class, IndexEventEncoder.INSTANCE);
        registry.registerEncoder(IndexInfo.class, IndexInfoEncoder.INSTANCE);
        registry.registerEncoder(IndexStats.class, IndexStatsEncoder.INSTANCE);
        registry.registerEncoder(IndexOptions.class, IndexOptionsEncoder.INSTANCE);
        registry.registerEncoder(IndexDetails.class, IndexDetailsEncoder.INSTANCE);
        registry.registerEncoder(IndexRecord.class, IndexRecordEncoder.INSTANCE);
        registry.registerEncoder(IndexSummary.class, IndexSummaryEncoder.INSTANCE);
        registry.registerEncoder(DeviceEvent.class, DeviceEventEncoder.INSTANCE);
        registry.registerEncoder(DeviceInfo.class, DeviceInfoEncoder.INSTANCE);
        registry.registerEncoder(DeviceStats.class, DeviceStatsEncoder.INSTANCE);
        registry.registerEncoder(DeviceOptions.class, DeviceOptionsEncoder.INSTANCE);
        registry.registerEncoder(DeviceDetails.class, DeviceDetailsEncoder.INSTANCE);
        registry.registerEncoder(DeviceRecord.class, DeviceRecordEncoder.INSTANCE);
        registry.registerEncoder(DeviceSummary.class, DeviceSummaryEncoder.INSTANCE);
        registry.registerEncoder(ModelEvent.class, ModelEventEncoder.INSTANCE);
        registry.registerEncoder(ModelInfo.class, ModelInfoEncoder.INSTANCE);
        registry.registerEncoder(ModelStats.class, ModelStatsEncoder.INSTANCE);
        registry.registerEncoder(ModelOptions.class, ModelOptionsEncoder.INSTANCE);
        registry.registerEncoder(ModelDetails.class, ModelDetailsEncoder.INSTANCE);
        registry.registerEncoder(ModelRecord.class, ModelRecordEncoder.INSTANCE);
        registry.registerEncoder(ModelSummary.class, ModelSummaryEncoder.INSTANCE);
        registry.registerEncoder(TaskEvent.class, TaskEventEncoder.INSTANCE);
        registry.registerEncoder(TaskInfo.class, TaskInfoEncoder.INSTANCE);
        registry.registerEncoder(TaskStats.class, TaskStatsEncoder.INSTANCE);
        registry.registerEncoder(TaskOptions.class, TaskOptionsEncoder.INSTANCE);
        registry.registerEncoder(TaskDetails.class, TaskDetailsEncoder.INSTANCE);
        registry.registerEncoder(TaskRecord.class, TaskRecordEncoder.INSTANCE);
        registry.registerEncoder(TaskSummary.class, TaskSummaryEncoder.INSTANCE);
        registry.registerEncoder(SyncEvent.class, SyncEventEncoder.INSTANCE);
        registry.registerEncoder(SyncInfo.class, SyncInfoEncoder.INSTANCE);
        registry.registerEncoder(SyncStats.class, SyncStatsEncoder.INSTANCE);
        registry.registerEncoder(SyncOptions.class, SyncOptionsEncoder.INSTANCE);
        registry.registerEncoder(SyncDetails.class, SyncDetailsEncoder.INSTANCE);
        registry.registerEncoder(SyncRecord.class, SyncRecordEncoder.INSTANCE);
        registry.registerEncoder(SyncSummary.class, SyncSummaryEncoder.INSTANCE);
        registry.registerEncoder(StorageEvent.class, StorageEventEncoder.INSTANCE);
        registry.registerEncoder(StorageInfo.class, StorageInfoEncoder.INSTANCE);
        registry.registerEncoder(StorageStats.class, StorageStatsEncoder.INSTANCE);
        registry.registerEncoder(StorageOptions.class, StorageOptionsEncoder.INSTANCE);
        registry.registerEncoder(StorageDetails.class, StorageDetailsEncoder.INSTANCE);
        registry.registerEncoder(StorageRecord.class, StorageRecordEncoder.INSTANCE);
        registry.registerEncoder(StorageSummary.class, StorageSummaryEncoder.INSTANCE);
        registry.registerEncoder(EvictionEvent.class, EvictionEventEncoder.INSTANCE);
        registry.registerEncoder(EvictionInfo.class, EvictionInfoEncoder.INSTANCE);
        registry.registerEncoder(EvictionStats.class, EvictionStatsEncoder.INSTANCE);
        registry.registerEncoder(EvictionOptions.class, EvictionOptionsEncoder.INSTANCE);
        registry.registerEncoder(EvictionDetails.class, EvictionDetailsEncoder.INSTANCE);
        registry.registerEncoder(EvictionRecord.class, EvictionRecordEncoder.INSTANCE);
        registry.registerEncoder(EvictionSummary.class, EvictionSummaryEncoder.INSTANCE);
        // Lookup is the last of the 17 blocks. New domains go after it as another full block of
        // seven.
        registry.registerEncoder(LookupEvent.class, LookupEventEncoder.INSTANCE);
        registry.registerEncoder(LookupInfo.class, LookupInfoEncoder.INSTANCE);
        registry.registerEncoder(LookupStats.class, LookupStatsEncoder.INSTANCE);
        registry.registerEncoder(LookupOptions.class, LookupOptionsEncoder.INSTANCE);
        registry.registerEncoder(LookupDetails.class, LookupDetailsEncoder.INSTANCE);
        registry.registerEncoder(LookupRecord.class, LookupRecordEncoder.INSTANCE);
        registry.registerEncoder(LookupSummary.class, LookupSummaryEncoder.INSTANCE);
    }
}
