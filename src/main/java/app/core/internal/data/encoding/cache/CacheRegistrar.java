/*
 * Supplies a Firebase encoders Configurator that binds the model classes of this package to
 * encoder objects, so that a builder configured with it can serialize them. configure walks
 * seventeen groups of registrations, each binding the seven variants Event, Info, Stats, Options,
 * Details, Record and Summary to a private nested encoder of matching type. Each nested encoder
 * keeps one static INSTANCE and has an empty encode body, so a value of any of these types
 * contributes no properties to the output. The only state is these static singletons, which are
 * created once and then shared by every registry that configure fills.
 */
package app.core.internal.data.encoding.cache;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.config.EncoderConfig;

public final class CacheRegistrar implements Configurator {
    /**
     * Sole instance, typed as the Configurator interface so callers can hand it to a builder's
     * configuration hook without naming this class. CacheRegistrar declares no instance fields, so
     * this one object can configure any number of registries, from any thread, without carrying
     * state between them.
     */
    public static final Configurator INSTANCE = new CacheRegistrar();

    /**
     * Private so that INSTANCE stays the only object of this class and no other code can construct
     * a second one.
     */
    private CacheRegistrar() {}

    // Registers each model type with its encoder singleton.
    @Override
    public final void configure(EncoderConfig<?> registry) {
        // Cache group. Each call pairs a Class token with an encoder whose type parameter is that
        // same class, so the compiler rejects a mismatched pair here rather than at encode time.
        // For example, encoding a CacheStats value through the filled registry reaches
        // CacheStats.class, then CacheStatsEncoder.INSTANCE, whose empty body yields an object
        // with no properties.
        registry.registerEncoder(CacheEvent.class, CacheEventEncoder.INSTANCE);
        registry.registerEncoder(CacheInfo.class, CacheInfoEncoder.INSTANCE);
        registry.registerEncoder(CacheStats.class, CacheStatsEncoder.INSTANCE);
        registry.registerEncoder(CacheOptions.class, CacheOptionsEncoder.INSTANCE);
        registry.registerEncoder(CacheDetails.class, CacheDetailsEncoder.INSTANCE);
        registry.registerEncoder(CacheRecord.class, CacheRecordEncoder.INSTANCE);
        registry.registerEncoder(CacheSummary.class, CacheSummaryEncoder.INSTANCE);
        // Load group, with the same seven suffixes in the same order as the Cache group. Each
        // class token registered in this method is one of seventeen prefixes joined to one of
        // seven suffixes, so all 119 tokens are distinct. No binding overwrites another, and
        // reordering these calls leaves the result unchanged.
        registry.registerEncoder(LoadEvent.class, LoadEventEncoder.INSTANCE);
        registry.registerEncoder(LoadInfo.class, LoadInfoEncoder.INSTANCE);
        registry.registerEncoder(LoadStats.class, LoadStatsEncoder.INSTANCE);
        registry.registerEncoder(LoadOptions.class, LoadOptionsEncoder.INSTANCE);
        registry.registerEncoder(LoadDetails.class, LoadDetailsEncoder.INSTANCE);
        registry.registerEncoder(LoadRecord.class, LoadRecordEncoder.INSTANCE);
        registry.registerEncoder(LoadSummary.class, LoadSummaryEncoder.INSTANCE);
        // Store group. The model types are named without an import, so they resolve from this
        // package. Moving one of them to another package needs an import here and in its encoder's
        // declaration below.
        registry.registerEncoder(StoreEvent.class, StoreEventEncoder.INSTANCE);
        registry.registerEncoder(StoreInfo.class, StoreInfoEncoder.INSTANCE);
        registry.registerEncoder(StoreStats.class, StoreStatsEncoder.INSTANCE);
        registry.registerEncoder(StoreOptions.class, StoreOptionsEncoder.INSTANCE);
        registry.registerEncoder(StoreDetails.class, StoreDetailsEncoder.INSTANCE);
        registry.registerEncoder(StoreRecord.class, StoreRecordEncoder.INSTANCE);
        registry.registerEncoder(StoreSummary.class, StoreSummaryEncoder.INSTANCE);
        // Query group. A model type left out of configure has no entry in the registry this method
        // fills, so encoding it through that registry cannot reach any of the encoders declared
        // below.
        registry.registerEncoder(QueryEvent.class, QueryEventEncoder.INSTANCE);
        registry.registerEncoder(QueryInfo.class, QueryInfoEncoder.INSTANCE);
        registry.registerEncoder(QueryStats.class, QueryStatsEncoder.INSTANCE);
        registry.registerEncoder(QueryOptions.class, QueryOptionsEncoder.INSTANCE);
        registry.registerEncoder(QueryDetails.class, QueryDetailsEncoder.INSTANCE);
        registry.registerEncoder(QueryRecord.class, QueryRecordEncoder.INSTANCE);
        registry.registerEncoder(QuerySummary.class, QuerySummaryEncoder.INSTANCE);
        // Session group. Reading each nested INSTANCE here triggers initialization of that encoder
        // class, so the first run of configure creates the encoders and later runs reuse the same
        // objects.
        registry.registerEncoder(SessionEvent.class, SessionEventEncoder.INSTANCE);
        registry.registerEncoder(SessionInfo.class, SessionInfoEncoder.INSTANCE);
        registry.registerEncoder(SessionStats.class, SessionStatsEncoder.INSTANCE);
        registry.registerEncoder(SessionOptions.class, SessionOptionsEncoder.INSTANCE);
        registry.registerEncoder(SessionDetails.class, SessionDetailsEncoder.INSTANCE);
        registry.registerEncoder(SessionRecord.class, SessionRecordEncoder.INSTANCE);
        registry.registerEncoder(SessionSummary.class, SessionSummaryEncoder.INSTANCE);
        // Request group. Each call discards whatever registerEncoder returns and makes the next
        // call on registry directly, which binds the same classes as a chained form would.
        registry.registerEncoder(RequestEvent.class, RequestEventEncoder.INSTANCE);
        registry.registerEncoder(RequestInfo.class, RequestInfoEncoder.INSTANCE);
        registry.registerEncoder(RequestStats.class, RequestStatsEncoder.INSTANCE);
        registry.registerEncoder(RequestOptions.class, RequestOptionsEncoder.INSTANCE);
        registry.registerEncoder(RequestDetails.class, RequestDetailsEncoder.INSTANCE);
        registry.registerEncoder(RequestRecord.class, RequestRecordEncoder.INSTANCE);
        registry.registerEncoder(RequestSummary.class, RequestSummaryEncoder.INSTANCE);
        // Response group. Each binding here uses an encoder declared for exactly the registered
        // class, not for a supertype of it.
        registry.registerEncoder(ResponseEvent.class, ResponseEventEncoder.INSTANCE);
        registry.registerEncoder(ResponseInfo.class, ResponseInfoEncoder.INSTANCE);
        registry.registerEncoder(ResponseStats.class, ResponseStatsEncoder.INSTANCE);
        registry.registerEncoder(ResponseOptions.class, ResponseOptionsEncoder.INSTANCE);
        registry.registerEncoder(ResponseDetails.class, ResponseDetailsEncoder.INSTANCE);
        registry.registerEncoder(ResponseRecord.class, ResponseRecordEncoder.INSTANCE);
        registry.registerEncoder(ResponseSummary.class, ResponseSummaryEncoder.INSTANCE);
        // Batch group. The groups share one seven-line pattern, so adding a variant to a group
        // takes a model class, a nested encoder below and one line here.
        registry.registerEncoder(BatchEvent.class, BatchEventEncoder.INSTANCE);
        registry.registerEncoder(BatchInfo.class, BatchInfoEncoder.INSTANCE);
        registry.registerEncoder(BatchStats.class, BatchStatsEncoder.INSTANCE);
        registry.registerEncoder(BatchOptions.class, BatchOptionsEncoder.INSTANCE);
        registry.registerEncoder(BatchDetails.class, BatchDetailsEncoder.INSTANCE);
        registry.registerEncoder(BatchRecord.class, BatchRecordEncoder.INSTANCE);
        registry.registerEncoder(BatchSummary.class, BatchSummaryEncoder.INSTANCE);
        // Entry group. Worked count: the Cache group opens the method and the Lookup group ends
        // it, and seventeen groups of seven give 119 registrations. That matches the 119 nested
        // encoder classes declared below, one per registration.
        registry.registerEncoder(EntryEvent.class, EntryEventEncoder.INSTANCE);
        registry.registerEncoder(EntryInfo.class, EntryInfoEncoder.INSTANCE);
        registry.registerEncoder(EntryStats.class, EntryStatsEncoder.INSTANCE);
        registry.registerEncoder(EntryOptions.class, EntryOptionsEncoder.INSTANCE);
        registry.registerEncoder(EntryDetails.class, EntryDetailsEncoder.INSTANCE);
        registry.registerEncoder(EntryRecord.class, EntryRecordEncoder.INSTANCE);
        registry.registerEncoder(EntrySummary.class, EntrySummaryEncoder.INSTANCE);
        // Index group. The nested encoders are private, so code outside this class can only reach
        // them indirectly, through a registry that this method has filled.
        registry.registerEncoder(IndexEvent.class, IndexEventEncoder.INSTANCE);
        registry.registerEncoder(IndexInfo.class, IndexInfoEncoder.INSTANCE);
        registry.registerEncoder(IndexStats.class, IndexStatsEncoder.INSTANCE);
        registry.registerEncoder(IndexOptions.class, IndexOptionsEncoder.INSTANCE);
        registry.registerEncoder(IndexDetails.class, IndexDetailsEncoder.INSTANCE);
        registry.registerEncoder(IndexRecord.class, IndexRecordEncoder.INSTANCE);
        registry.registerEncoder(IndexSummary.class, IndexSummaryEncoder.INSTANCE);
        // Device group. A registry configured twice with INSTANCE receives the same encoder
        // objects both times, because each static INSTANCE is created once when its class is
        // initialized.
        registry.registerEncoder(DeviceEvent.class, DeviceEventEncoder.INSTANCE);
        registry.registerEncoder(DeviceInfo.class, DeviceInfoEncoder.INSTANCE);
        registry.registerEncoder(DeviceStats.class, DeviceStatsEncoder.INSTANCE);
        registry.registerEncoder(DeviceOptions.class, DeviceOptionsEncoder.INSTANCE);
        registry.registerEncoder(DeviceDetails.class, DeviceDetailsEncoder.INSTANCE);
        registry.registerEncoder(DeviceRecord.class, DeviceRecordEncoder.INSTANCE);
        registry.registerEncoder(DeviceSummary.class, DeviceSummaryEncoder.INSTANCE);
        // Model group. configure only adds entries to the EncoderConfig it is given and reads
        // nothing back from it.
        registry.registerEncoder(ModelEvent.class, ModelEventEncoder.INSTANCE);
        registry.registerEncoder(ModelInfo.class, ModelInfoEncoder.INSTANCE);
        registry.registerEncoder(ModelStats.class, ModelStatsEncoder.INSTANCE);
        registry.registerEncoder(ModelOptions.class, ModelOptionsEncoder.INSTANCE);
        registry.registerEncoder(ModelDetails.class, ModelDetailsEncoder.INSTANCE);
        registry.registerEncoder(ModelRecord.class, ModelRecordEncoder.INSTANCE);
        registry.registerEncoder(ModelSummary.class, ModelSummaryEncoder.INSTANCE);
        // Task group. configure has no branches and issues the same calls on each invocation, so
        // its effect on a fresh registry does not depend on earlier runs.
        registry.registerEncoder(TaskEvent.class, TaskEventEncoder.INSTANCE);
        registry.registerEncoder(TaskInfo.class, TaskInfoEncoder.INSTANCE);
        registry.registerEncoder(TaskStats.class, TaskStatsEncoder.INSTANCE);
        registry.registerEncoder(TaskOptions.class, TaskOptionsEncoder.INSTANCE);
        registry.registerEncoder(TaskDetails.class, TaskDetailsEncoder.INSTANCE);
        registry.registerEncoder(TaskRecord.class, TaskRecordEncoder.INSTANCE);
        registry.registerEncoder(TaskSummary.class, TaskSummaryEncoder.INSTANCE);
        // Sync group. The class literals here load each model class but, unlike the INSTANCE
        // reads, do not run its static initializers.
        registry.registerEncoder(SyncEvent.class, SyncEventEncoder.INSTANCE);
        registry.registerEncoder(SyncInfo.class, SyncInfoEncoder.INSTANCE);
        registry.registerEncoder(SyncStats.class, SyncStatsEncoder.INSTANCE);
        registry.registerEncoder(SyncOptions.class, SyncOptionsEncoder.INSTANCE);
        registry.registerEncoder(SyncDetails.class, SyncDetailsEncoder.INSTANCE);
        registry.registerEncoder(SyncRecord.class, SyncRecordEncoder.INSTANCE);
        registry.registerEncoder(SyncSummary.class, SyncSummaryEncoder.INSTANCE);
        // Storage group, which is distinct from the Store group above. The two prefixes share a
        // stem but bind separate model classes to separate encoders.
        registry.registerEncoder(StorageEvent.class, StorageEventEncoder.INSTANCE);
        registry.registerEncoder(StorageInfo.class, StorageInfoEncoder.INSTANCE);
        registry.registerEncoder(StorageStats.class, StorageStatsEncoder.INSTANCE);
        registry.registerEncoder(StorageOptions.class, StorageOptionsEncoder.INSTANCE);
        registry.registerEncoder(StorageDetails.class, StorageDetailsEncoder.INSTANCE);
        registry.registerEncoder(StorageRecord.class, StorageRecordEncoder.INSTANCE);
        registry.registerEncoder(StorageSummary.class, StorageSummaryEncoder.INSTANCE);
        // Eviction group. The seven suffixes keep one fixed order in each group, so a missing or
        // doubled line shows up when groups are compared side by side.
        registry.registerEncoder(EvictionEvent.class, EvictionEventEncoder.INSTANCE);
        registry.registerEncoder(EvictionInfo.class, EvictionInfoEncoder.INSTANCE);
        registry.registerEncoder(EvictionStats.class, EvictionStatsEncoder.INSTANCE);
        registry.registerEncoder(EvictionOptions.class, EvictionOptionsEncoder.INSTANCE);
        registry.registerEncoder(EvictionDetails.class, EvictionDetailsEncoder.INSTANCE);
        registry.registerEncoder(EvictionRecord.class, EvictionRecordEncoder.INSTANCE);
        registry.registerEncoder(EvictionSummary.class, EvictionSummaryEncoder.INSTANCE);
        // Lookup group, registered last. Its encoders also close the list of nested classes below,
        // so the two lists can be checked against each other group by group.
        registry.registerEncoder(LookupEvent.class, LookupEventEncoder.INSTANCE);
        registry.registerEncoder(LookupInfo.class, LookupInfoEncoder.INSTANCE);
        registry.registerEncoder(LookupStats.class, LookupStatsEncoder.INSTANCE);
        registry.registerEncoder(LookupOptions.class, LookupOptionsEncoder.INSTANCE);
        registry.registerEncoder(LookupDetails.class, LookupDetailsEncoder.INSTANCE);
        registry.registerEncoder(LookupRecord.class, LookupRecordEncoder.INSTANCE);
        registry.registerEncoder(LookupSummary.class, LookupSummaryEncoder.INSTANCE);
    }

    // One encoder singleton per model type. The models declare no fields, so each writes nothing.
    private static final class CacheEventEncoder implements ObjectEncoder<CacheEvent> {
        /**
         * Created when the JVM first initializes this nested class, which happens during the first
         * configure call. Class initialization runs once per loaded class, so every registry
         * receives this same object.
         */
        static final CacheEventEncoder INSTANCE = new CacheEventEncoder();

        /**
         * Adds nothing to the context and reads neither argument, so the output for a CacheEvent
         * does not depend on its contents, and any object frame the encoder opens for it stays
         * empty. The override declares no checked exception, so unlike the interface method it
         * cannot raise IOException.
         */
        @Override
        public void encode(CacheEvent model, ObjectEncoderContext context) {}
    }

    private static final class CacheInfoEncoder implements ObjectEncoder<CacheInfo> {
        static final CacheInfoEncoder INSTANCE = new CacheInfoEncoder();

        @Override
        public void encode(CacheInfo model, ObjectEncoderContext context) {}
    }

    private static final class CacheStatsEncoder implements ObjectEncoder<CacheStats> {
        static final CacheStatsEncoder INSTANCE = new CacheStatsEncoder();

        @Override
        public void encode(CacheStats model, ObjectEncoderContext context) {}
    }

    private static final class CacheOptionsEncoder implements ObjectEncoder<CacheOptions> {
        static final CacheOptionsEncoder INSTANCE = new CacheOptionsEncoder();

        @Override
        public void encode(CacheOptions model, ObjectEncoderContext context) {}
    }

    private static final class CacheDetailsEncoder implements ObjectEncoder<CacheDetails> {
        static final CacheDetailsEncoder INSTANCE = new CacheDetailsEncoder();

        @Override
        public void encode(CacheDetails model, ObjectEncoderContext context) {}
    }

    private static final class CacheRecordEncoder implements ObjectEncoder<CacheRecord> {
        static final CacheRecordEncoder INSTANCE = new CacheRecordEncoder();

        @Override
        public void encode(CacheRecord model, ObjectEncoderContext context) {}
    }

    /**
     * Last of the Cache encoders. Like the six before it, it declares no instance fields, so the
     * shared INSTANCE holds no mutable state across concurrent encodes.
     */
    private static final class CacheSummaryEncoder implements ObjectEncoder<CacheSummary> {
        static final CacheSummaryEncoder INSTANCE = new CacheSummaryEncoder();

        @Override
        public void encode(CacheSummary model, ObjectEncoderContext context) {}
    }

    /**
     * First Load encoder. Implementing ObjectEncoder<LoadEvent> fixes the model type, which lets
     * configure pair it with LoadEvent.class without a cast.
     */
    private static final class LoadEventEncoder implements ObjectEncoder<LoadEvent> {
        static final LoadEventEncoder INSTANCE = new LoadEventEncoder();

        /**
         * Empty body, so a LoadEvent encodes as an object with no properties. Any property added
         * here through the context would appear for all LoadEvent values, because this one
         * INSTANCE serves them all.
         */
        @Override
        public void encode(LoadEvent model, ObjectEncoderContext context) {}
    }

    private static final class LoadInfoEncoder implements ObjectEncoder<LoadInfo> {
        static final LoadInfoEncoder INSTANCE = new LoadInfoEncoder();

        @Override
        public void encode(LoadInfo model, ObjectEncoderContext context) {}
    }

    private static final class LoadStatsEncoder implements ObjectEncoder<LoadStats> {
        static final LoadStatsEncoder INSTANCE = new LoadStatsEncoder();

        @Override
        public void encode(LoadStats model, ObjectEncoderContext context) {}
    }

    private static final class LoadOptionsEncoder implements ObjectEncoder<LoadOptions> {
        static final LoadOptionsEncoder INSTANCE = new LoadOptionsEncoder();

        @Override
        public void encode(LoadOptions model, ObjectEncoderContext context) {}
    }

    private static final class LoadDetailsEncoder implements ObjectEncoder<LoadDetails> {
        static final LoadDetailsEncoder INSTANCE = new LoadDetailsEncoder();

        @Override
        public void encode(LoadDetails model, ObjectEncoderContext context) {}
    }

    private static final class LoadRecordEncoder implements ObjectEncoder<LoadRecord> {
        static final LoadRecordEncoder INSTANCE = new LoadRecordEncoder();

        @Override
        public void encode(LoadRecord model, ObjectEncoderContext context) {}
    }

    /**
     * Closes the Load encoders. It is final and private, so no subclass can change what a
     * LoadSummary value encodes to.
     */
    private static final class LoadSummaryEncoder implements ObjectEncoder<LoadSummary> {
        static final LoadSummaryEncoder INSTANCE = new LoadSummaryEncoder();

        @Override
        public void encode(LoadSummary model, ObjectEncoderContext context) {}
    }

    /**
     * First Store encoder. The class is static, so it holds no reference to a CacheRegistrar and
     * can be initialized without one.
     */
    private static final class StoreEventEncoder implements ObjectEncoder<StoreEvent> {
        static final StoreEventEncoder INSTANCE = new StoreEventEncoder();

        /**
         * Neither model nor context is read, so encoding a StoreEvent leaves the context exactly
         * as it was passed in.
         */
        @Override
        public void encode(StoreEvent model, ObjectEncoderContext context) {}
    }

    private static final class StoreInfoEncoder implements ObjectEncoder<StoreInfo> {
        static final StoreInfoEncoder INSTANCE = new StoreInfoEncoder();

        @Override
        public void encode(StoreInfo model, ObjectEncoderContext context) {}
    }

    private static final class StoreStatsEncoder implements ObjectEncoder<StoreStats> {
        static final StoreStatsEncoder INSTANCE = new StoreStatsEncoder();

        @Override
        public void encode(StoreStats model, ObjectEncoderContext context) {}
    }

    private static final class StoreOptionsEncoder implements ObjectEncoder<StoreOptions> {
        static final StoreOptionsEncoder INSTANCE = new StoreOptionsEncoder();

        @Override
        public void encode(StoreOptions model, ObjectEncoderContext context) {}
    }

    private static final class StoreDetailsEncoder implements ObjectEncoder<StoreDetails> {
        static final StoreDetailsEncoder INSTANCE = new StoreDetailsEncoder();

        @Override
        public void encode(StoreDetails model, ObjectEncoderContext context) {}
    }

    private static final class StoreRecordEncoder implements ObjectEncoder<StoreRecord> {
        static final StoreRecordEncoder INSTANCE = new StoreRecordEncoder();

        @Override
        public void encode(StoreRecord model, ObjectEncoderContext context) {}
    }

    /**
     * Closes the Store encoders. Its INSTANCE has default access inside a private class, so only
     * code in CacheRegistrar can read it, and configure is where it is read.
     */
    private static final class StoreSummaryEncoder implements ObjectEncoder<StoreSummary> {
        static final StoreSummaryEncoder INSTANCE = new StoreSummaryEncoder();

        @Override
        public void encode(StoreSummary model, ObjectEncoderContext context) {}
    }

    /**
     * First Query encoder. It is static, nested and final like the rest, and its implicit
     * no-argument constructor is called once, by its own INSTANCE initializer.
     */
    private static final class QueryEventEncoder implements ObjectEncoder<QueryEvent> {
        static final QueryEventEncoder INSTANCE = new QueryEventEncoder();

        /**
         * No property is written, so a QueryEvent yields an empty object however its fields are
         * set.
         */
        @Override
        public void encode(QueryEvent model, ObjectEncoderContext context) {}
    }

    private static final class QueryInfoEncoder implements ObjectEncoder<QueryInfo> {
        static final QueryInfoEncoder INSTANCE = new QueryInfoEncoder();

        @Override
        public void encode(QueryInfo model, ObjectEncoderContext context) {}
    }

    private static final class QueryStatsEncoder implements ObjectEncoder<QueryStats> {
        static final QueryStatsEncoder INSTANCE = new QueryStatsEncoder();

        @Override
        public void encode(QueryStats model, ObjectEncoderContext context) {}
    }

    private static final class QueryOptionsEncoder implements ObjectEncoder<QueryOptions> {
        static final QueryOptionsEncoder INSTANCE = new QueryOptionsEncoder();

        @Override
        public void encode(QueryOptions model, ObjectEncoderContext context) {}
    }

    private static final class QueryDetailsEncoder implements ObjectEncoder<QueryDetails> {
        static final QueryDetailsEncoder INSTANCE = new QueryDetailsEncoder();

        @Override
        public void encode(QueryDetails model, ObjectEncoderContext context) {}
    }

    private static final class QueryRecordEncoder implements ObjectEncoder<QueryRecord> {
        static final QueryRecordEncoder INSTANCE = new QueryRecordEncoder();

        @Override
        public void encode(QueryRecord model, ObjectEncoderContext context) {}
    }

    /**
     * Closes the Query encoders. QuerySummary values encode to the same empty form as the other
     * six Query types.
     */
    private static final class QuerySummaryEncoder implements ObjectEncoder<QuerySummary> {
        static final QuerySummaryEncoder INSTANCE = new QuerySummaryEncoder();

        @Override
        public void encode(QuerySummary model, ObjectEncoderContext context) {}
    }

    /**
     * First Session encoder. Its singleton is the value configure passes for SessionEvent.class.
     * Passing a fresh instance there instead would give the same output, because the class carries
     * no state.
     */
    private static final class SessionEventEncoder implements ObjectEncoder<SessionEvent> {
        static final SessionEventEncoder INSTANCE = new SessionEventEncoder();

        /**
         * The override writes nothing, so an encoded SessionEvent has no properties.
         */
        @Override
        public void encode(SessionEvent model, ObjectEncoderContext context) {}
    }

    private static final class SessionInfoEncoder implements ObjectEncoder<SessionInfo> {
        static final SessionInfoEncoder INSTANCE = new SessionInfoEncoder();

        @Override
        public void encode(SessionInfo model, ObjectEncoderContext context) {}
    }

    private static final class SessionStatsEncoder implements ObjectEncoder<SessionStats> {
        static final SessionStatsEncoder INSTANCE = new SessionStatsEncoder();

        @Override
        public void encode(SessionStats model, ObjectEncoderContext context) {}
    }

    private static final class SessionOptionsEncoder implements ObjectEncoder<SessionOptions> {
        static final SessionOptionsEncoder INSTANCE = new SessionOptionsEncoder();

        @Override
        public void encode(SessionOptions model, ObjectEncoderContext context) {}
    }

    private static final class SessionDetailsEncoder implements ObjectEncoder<SessionDetails> {
        static final SessionDetailsEncoder INSTANCE = new SessionDetailsEncoder();

        @Override
        public void encode(SessionDetails model, ObjectEncoderContext context) {}
    }

    private static final class SessionRecordEncoder implements ObjectEncoder<SessionRecord> {
        static final SessionRecordEncoder INSTANCE = new SessionRecordEncoder();

        @Override
        public void encode(SessionRecord model, ObjectEncoderContext context) {}
    }

    /**
     * Closes the Session encoders. configure pairs it with SessionSummary.class.
     */
    private static final class SessionSummaryEncoder implements ObjectEncoder<SessionSummary> {
        static final SessionSummaryEncoder INSTANCE = new SessionSummaryEncoder();

        @Override
        public void encode(SessionSummary model, ObjectEncoderContext context) {}
    }

    /**
     * First Request encoder. Request and Response types get separate encoder classes even though
     * their bodies are identical, so either can gain properties without touching the other.
     */
    private static final class RequestEventEncoder implements ObjectEncoder<RequestEvent> {
        static final RequestEventEncoder INSTANCE = new RequestEventEncoder();

        /**
         * Empty, so nothing of a RequestEvent reaches the output.
         */
        @Override
        public void encode(RequestEvent model, ObjectEncoderContext context) {}
    }

    private static final class RequestInfoEncoder implements ObjectEncoder<RequestInfo> {
        static final RequestInfoEncoder INSTANCE = new RequestInfoEncoder();

        @Override
        public void encode(RequestInfo model, ObjectEncoderContext context) {}
    }

    private static final class RequestStatsEncoder implements ObjectEncoder<RequestStats> {
        static final RequestStatsEncoder INSTANCE = new RequestStatsEncoder();

        @Override
        public void encode(RequestStats model, ObjectEncoderContext context) {}
    }

    private static final class RequestOptionsEncoder implements ObjectEncoder<RequestOptions> {
        static final RequestOptionsEncoder INSTANCE = new RequestOptionsEncoder();

        @Override
        public void encode(RequestOptions model, ObjectEncoderContext context) {}
    }

    private static final class RequestDetailsEncoder implements ObjectEncoder<RequestDetails> {
        static final RequestDetailsEncoder INSTANCE = new RequestDetailsEncoder();

        @Override
        public void encode(RequestDetails model, ObjectEncoderContext context) {}
    }

    private static final class RequestRecordEncoder implements ObjectEncoder<RequestRecord> {
        static final RequestRecordEncoder INSTANCE = new RequestRecordEncoder();

        @Override
        public void encode(RequestRecord model, ObjectEncoderContext context) {}
    }

    /**
     * Closes the Request encoders. Its type parameter RequestSummary must match the class token it
     * is registered under in configure, or that call no longer compiles.
     */
    private static final class RequestSummaryEncoder implements ObjectEncoder<RequestSummary> {
        static final RequestSummaryEncoder INSTANCE = new RequestSummaryEncoder();

        @Override
        public void encode(RequestSummary model, ObjectEncoderContext context) {}
    }

    /**
     * First Response encoder, matched with ResponseEvent.class in configure.
     */
    private static final class ResponseEventEncoder implements ObjectEncoder<ResponseEvent> {
        static final ResponseEventEncoder INSTANCE = new ResponseEventEncoder();

        /**
         * Writes nothing to the context, so a ResponseEvent encodes with no properties.
         */
        @Override
        public void encode(ResponseEvent model, ObjectEncoderContext context) {}
    }

    private static final class ResponseInfoEncoder implements ObjectEncoder<ResponseInfo> {
        static final ResponseInfoEncoder INSTANCE = new ResponseInfoEncoder();

        @Override
        public void encode(ResponseInfo model, ObjectEncoderContext context) {}
    }

    private static final class ResponseStatsEncoder implements ObjectEncoder<ResponseStats> {
        static final ResponseStatsEncoder INSTANCE = new ResponseStatsEncoder();

        @Override
        public void encode(ResponseStats model, ObjectEncoderContext context) {}
    }

    private static final class ResponseOptionsEncoder implements ObjectEncoder<ResponseOptions> {
        static final ResponseOptionsEncoder INSTANCE = new ResponseOptionsEncoder();

        @Override
        public void encode(ResponseOptions model, ObjectEncoderContext context) {}
    }

    private static final class ResponseDetailsEncoder implements ObjectEncoder<ResponseDetails> {
        static final ResponseDetailsEncoder INSTANCE = new ResponseDetailsEncoder();

        @Override
        public void encode(ResponseDetails model, ObjectEncoderContext context) {}
    }

    private static final class ResponseRecordEncoder implements ObjectEncoder<ResponseRecord> {
        static final ResponseRecordEncoder INSTANCE = new ResponseRecordEncoder();

        @Override
        public void encode(ResponseRecord model, ObjectEncoderContext context) {}
    }

    /**
     * Closes the Response encoders. ResponseSummary is bound to this INSTANCE and to no other
     * encoder.
     */
    private static final class ResponseSummaryEncoder implements ObjectEncoder<ResponseSummary> {
        static final ResponseSummaryEncoder INSTANCE = new ResponseSummaryEncoder();

        @Override
        public void encode(ResponseSummary model, ObjectEncoderContext context) {}
    }

    /**
     * First Batch encoder. Like the others, its one instance is shared by every registry that
     * configure fills.
     */
    private static final class BatchEventEncoder implements ObjectEncoder<BatchEvent> {
        static final BatchEventEncoder INSTANCE = new BatchEventEncoder();

        /**
         * Body left empty, so encoding a BatchEvent adds no property to the context.
         */
        @Override
        public void encode(BatchEvent model, ObjectEncoderContext context) {}
    }

    private static final class BatchInfoEncoder implements ObjectEncoder<BatchInfo> {
        static final BatchInfoEncoder INSTANCE = new BatchInfoEncoder();

        @Override
        public void encode(BatchInfo model, ObjectEncoderContext context) {}
    }

    private static final class BatchStatsEncoder implements ObjectEncoder<BatchStats> {
        static final BatchStatsEncoder INSTANCE = new BatchStatsEncoder();

        @Override
        public void encode(BatchStats model, ObjectEncoderContext context) {}
    }

    private static final class BatchOptionsEncoder implements ObjectEncoder<BatchOptions> {
        static final BatchOptionsEncoder INSTANCE = new BatchOptionsEncoder();

        @Override
        public void encode(BatchOptions model, ObjectEncoderContext context) {}
    }

    private static final class BatchDetailsEncoder implements ObjectEncoder<BatchDetails> {
        static final BatchDetailsEncoder INSTANCE = new BatchDetailsEncoder();

        @Override
        public void encode(BatchDetails model, ObjectEncoderContext context) {}
    }

    private static final class BatchRecordEncoder implements ObjectEncoder<BatchRecord> {
        static final BatchRecordEncoder INSTANCE = new BatchRecordEncoder();

        @Override
        public void encode(BatchRecord model, ObjectEncoderContext context) {}
    }

    /**
     * Closes the Batch encoders. configure binds it to BatchSummary.class.
     */
    private static final class BatchSummaryEncoder implements ObjectEncoder<BatchSummary> {
        static final BatchSummaryEncoder INSTANCE = new BatchSummaryEncoder();

        @Override
        public void encode(BatchSummary model, ObjectEncoderContext context) {}
    }

    /**
     * First Entry encoder, for the ninth of the seventeen groups in the order configure registers
     * them.
     */
    private static final class EntryEventEncoder implements ObjectEncoder<EntryEvent> {
        static final EntryEventEncoder INSTANCE = new EntryEventEncoder();

        /**
         * Empty, so the output for an EntryEvent has no properties.
         */
        @Override
        public void encode(EntryEvent model, ObjectEncoderContext context) {}
    }

    private static final class EntryInfoEncoder implements ObjectEncoder<EntryInfo> {
        static final EntryInfoEncoder INSTANCE = new EntryInfoEncoder();

        @Override
        public void encode(EntryInfo model, ObjectEncoderContext context) {}
    }

    private static final class EntryStatsEncoder implements ObjectEncoder<EntryStats> {
        static final EntryStatsEncoder INSTANCE = new EntryStatsEncoder();

        @Override
        public void encode(EntryStats model, ObjectEncoderContext context) {}
    }

    private static final class EntryOptionsEncoder implements ObjectEncoder<EntryOptions> {
        static final EntryOptionsEncoder INSTANCE = new EntryOptionsEncoder();

        @Override
        public void encode(EntryOptions model, ObjectEncoderContext context) {}
    }

    private static final class EntryDetailsEncoder implements ObjectEncoder<EntryDetails> {
        static final EntryDetailsEncoder INSTANCE = new EntryDetailsEncoder();

        @Override
        public void encode(EntryDetails model, ObjectEncoderContext context) {}
    }

    private static final class EntryRecordEncoder implements ObjectEncoder<EntryRecord> {
        static final EntryRecordEncoder INSTANCE = new EntryRecordEncoder();

        @Override
        public void encode(EntryRecord model, ObjectEncoderContext context) {}
    }

    /**
     * Closes the Entry encoders. The encoders below repeat the same shape for the Index group.
     */
    private static final class EntrySummaryEncoder implements ObjectEncoder<EntrySummary> {
        static final EntrySummaryEncoder INSTANCE = new EntrySummaryEncoder();

        @Override
        public void encode(EntrySummary model, ObjectEncoderContext context) {}
    }

    /**
     * First Index encoder. Its INSTANCE is created lazily, on the first read from configure, not
     * when CacheRegistrar itself is initialized.
     */
    private static final class IndexEventEncoder implements ObjectEncoder<IndexEvent> {
        static final IndexEventEncoder INSTANCE = new IndexEventEncoder();

        /**
         * Writes no fields, so an IndexEvent encodes empty.
         */
        @Override
        public void encode(IndexEvent model, ObjectEncoderContext context) {}
    }

    private static final class IndexInfoEncoder implements ObjectEncoder<IndexInfo> {
        static final IndexInfoEncoder INSTANCE = new IndexInfoEncoder();

        @Override
        public void encode(IndexInfo model, ObjectEncoderContext context) {}
    }

    private static final class IndexStatsEncoder implements ObjectEncoder<IndexStats> {
        static final IndexStatsEncoder INSTANCE = new IndexStatsEncoder();

        @Override
        public void encode(IndexStats model, ObjectEncoderContext context) {}
    }

    private static final class IndexOptionsEncoder implements ObjectEncoder<IndexOptions> {
        static final IndexOptionsEncoder INSTANCE = new IndexOptionsEncoder();

        @Override
        public void encode(IndexOptions model, ObjectEncoderContext context) {}
    }

    private static final class IndexDetailsEncoder implements ObjectEncoder<IndexDetails> {
        static final IndexDetailsEncoder INSTANCE = new IndexDetailsEncoder();

        @Override
        public void encode(IndexDetails model, ObjectEncoderContext context) {}
    }

    private static final class IndexRecordEncoder implements ObjectEncoder<IndexRecord> {
        static final IndexRecordEncoder INSTANCE = new IndexRecordEncoder();

        @Override
        public void encode(IndexRecord model, ObjectEncoderContext context) {}
    }

    /**
     * Closes the Index encoders. It is registered for IndexSummary.class.
     */
    private static final class IndexSummaryEncoder implements ObjectEncoder<IndexSummary> {
        static final IndexSummaryEncoder INSTANCE = new IndexSummaryEncoder();

        @Override
        public void encode(IndexSummary model, ObjectEncoderContext context) {}
    }

    /**
     * First Device encoder. Apart from the common interface, it shares nothing with the Index
     * encoders above.
     */
    private static final class DeviceEventEncoder implements ObjectEncoder<DeviceEvent> {
        static final DeviceEventEncoder INSTANCE = new DeviceEventEncoder();

        /**
         * Empty body, so DeviceEvent values contribute no properties.
         */
        @Override
        public void encode(DeviceEvent model, ObjectEncoderContext context) {}
    }

    private static final class DeviceInfoEncoder implements ObjectEncoder<DeviceInfo> {
        static final DeviceInfoEncoder INSTANCE = new DeviceInfoEncoder();

        @Override
        public void encode(DeviceInfo model, ObjectEncoderContext context) {}
    }

    private static final class DeviceStatsEncoder implements ObjectEncoder<DeviceStats> {
        static final DeviceStatsEncoder INSTANCE = new DeviceStatsEncoder();

        @Override
        public void encode(DeviceStats model, ObjectEncoderContext context) {}
    }

    private static final class DeviceOptionsEncoder implements ObjectEncoder<DeviceOptions> {
        static final DeviceOptionsEncoder INSTANCE = new DeviceOptionsEncoder();

        @Override
        public void encode(DeviceOptions model, ObjectEncoderContext context) {}
    }

    private static final class DeviceDetailsEncoder implements ObjectEncoder<DeviceDetails> {
        static final DeviceDetailsEncoder INSTANCE = new DeviceDetailsEncoder();

        @Override
        public void encode(DeviceDetails model, ObjectEncoderContext context) {}
    }

    private static final class DeviceRecordEncoder implements ObjectEncoder<DeviceRecord> {
        static final DeviceRecordEncoder INSTANCE = new DeviceRecordEncoder();

        @Override
        public void encode(DeviceRecord model, ObjectEncoderContext context) {}
    }

    /**
     * Closes the Device encoders. DeviceSummary is the last Device type bound in configure.
     */
    private static final class DeviceSummaryEncoder implements ObjectEncoder<DeviceSummary> {
        static final DeviceSummaryEncoder INSTANCE = new DeviceSummaryEncoder();

        @Override
        public void encode(DeviceSummary model, ObjectEncoderContext context) {}
    }

    /**
     * First Model encoder. The parameter named model in each encode method is the value being
     * encoded; here it is a ModelEvent, and it is not read.
     */
    private static final class ModelEventEncoder implements ObjectEncoder<ModelEvent> {
        static final ModelEventEncoder INSTANCE = new ModelEventEncoder();

        /**
         * Writes nothing for a ModelEvent, so its encoded form is empty.
         */
        @Override
        public void encode(ModelEvent model, ObjectEncoderContext context) {}
    }

    private static final class ModelInfoEncoder implements ObjectEncoder<ModelInfo> {
        static final ModelInfoEncoder INSTANCE = new ModelInfoEncoder();

        @Override
        public void encode(ModelInfo model, ObjectEncoderContext context) {}
    }

    private static final class ModelStatsEncoder implements ObjectEncoder<ModelStats> {
        static final ModelStatsEncoder INSTANCE = new ModelStatsEncoder();

        @Override
        public void encode(ModelStats model, ObjectEncoderContext context) {}
    }

    private static final class ModelOptionsEncoder implements ObjectEncoder<ModelOptions> {
        static final ModelOptionsEncoder INSTANCE = new ModelOptionsEncoder();

        @Override
        public void encode(ModelOptions model, ObjectEncoderContext context) {}
    }

    private static final class ModelDetailsEncoder implements ObjectEncoder<ModelDetails> {
        static final ModelDetailsEncoder INSTANCE = new ModelDetailsEncoder();

        @Override
        public void encode(ModelDetails model, ObjectEncoderContext context) {}
    }

    private static final class ModelRecordEncoder implements ObjectEncoder<ModelRecord> {
        static final ModelRecordEncoder INSTANCE = new ModelRecordEncoder();

        @Override
        public void encode(ModelRecord model, ObjectEncoderContext context) {}
    }

    /**
     * Closes the Model encoders. configure maps ModelSummary here.
     */
    private static final class ModelSummaryEncoder implements ObjectEncoder<ModelSummary> {
        static final ModelSummaryEncoder INSTANCE = new ModelSummaryEncoder();

        @Override
        public void encode(ModelSummary model, ObjectEncoderContext context) {}
    }

    /**
     * First Task encoder, for the thirteenth group in registration order.
     */
    private static final class TaskEventEncoder implements ObjectEncoder<TaskEvent> {
        static final TaskEventEncoder INSTANCE = new TaskEventEncoder();

        /**
         * Adds no property, so a TaskEvent encodes empty.
         */
        @Override
        public void encode(TaskEvent model, ObjectEncoderContext context) {}
    }

    private static final class TaskInfoEncoder implements ObjectEncoder<TaskInfo> {
        static final TaskInfoEncoder INSTANCE = new TaskInfoEncoder();

        @Override
        public void encode(TaskInfo model, ObjectEncoderContext context) {}
    }

    private static final class TaskStatsEncoder implements ObjectEncoder<TaskStats> {
        static final TaskStatsEncoder INSTANCE = new TaskStatsEncoder();

        @Override
        public void encode(TaskStats model, ObjectEncoderContext context) {}
    }

    private static final class TaskOptionsEncoder implements ObjectEncoder<TaskOptions> {
        static final TaskOptionsEncoder INSTANCE = new TaskOptionsEncoder();

        @Override
        public void encode(TaskOptions model, ObjectEncoderContext context) {}
    }

    private static final class TaskDetailsEncoder implements ObjectEncoder<TaskDetails> {
        static final TaskDetailsEncoder INSTANCE = new TaskDetailsEncoder();

        @Override
        public void encode(TaskDetails model, ObjectEncoderContext context) {}
    }

    private static final class TaskRecordEncoder implements ObjectEncoder<TaskRecord> {
        static final TaskRecordEncoder INSTANCE = new TaskRecordEncoder();

        @Override
        public void encode(TaskRecord model, ObjectEncoderContext context) {}
    }

    /**
     * Closes the Task encoders. configure pairs it with TaskSummary.class.
     */
    private static final class TaskSummaryEncoder implements ObjectEncoder<TaskSummary> {
        static final TaskSummaryEncoder INSTANCE = new TaskSummaryEncoder();

        @Override
        public void encode(TaskSummary model, ObjectEncoderContext context) {}
    }

    /**
     * First Sync encoder. It has the same empty, stateless form as each other encoder in this
     * class.
     */
    private static final class SyncEventEncoder implements ObjectEncoder<SyncEvent> {
        static final SyncEventEncoder INSTANCE = new SyncEventEncoder();

        /**
         * Writes nothing for a SyncEvent, so its encoded form has no properties.
         */
        @Override
        public void encode(SyncEvent model, ObjectEncoderContext context) {}
    }

    private static final class SyncInfoEncoder implements ObjectEncoder<SyncInfo> {
        static final SyncInfoEncoder INSTANCE = new SyncInfoEncoder();

        @Override
        public void encode(SyncInfo model, ObjectEncoderContext context) {}
    }

    private static final class SyncStatsEncoder implements ObjectEncoder<SyncStats> {
        static final SyncStatsEncoder INSTANCE = new SyncStatsEncoder();

        @Override
        public void encode(SyncStats model, ObjectEncoderContext context) {}
    }

    private static final class SyncOptionsEncoder implements ObjectEncoder<SyncOptions> {
        static final SyncOptionsEncoder INSTANCE = new SyncOptionsEncoder();

        @Override
        public void encode(SyncOptions model, ObjectEncoderContext context) {}
    }

    private static final class SyncDetailsEncoder implements ObjectEncoder<SyncDetails> {
        static final SyncDetailsEncoder INSTANCE = new SyncDetailsEncoder();

        @Override
        public void encode(SyncDetails model, ObjectEncoderContext context) {}
    }

    private static final class SyncRecordEncoder implements ObjectEncoder<SyncRecord> {
        static final SyncRecordEncoder INSTANCE = new SyncRecordEncoder();

        @Override
        public void encode(SyncRecord model, ObjectEncoderContext context) {}
    }

    /**
     * Closes the Sync encoders. SyncSummary is bound to this INSTANCE.
     */
    private static final class SyncSummaryEncoder implements ObjectEncoder<SyncSummary> {
        static final SyncSummaryEncoder INSTANCE = new SyncSummaryEncoder();

        @Override
        public void encode(SyncSummary model, ObjectEncoderContext context) {}
    }

    /**
     * First Storage encoder. It is separate from StoreEventEncoder above despite the similar name,
     * and configure binds it to StorageEvent.class only.
     */
    private static final class StorageEventEncoder implements ObjectEncoder<StorageEvent> {
        static final StorageEventEncoder INSTANCE = new StorageEventEncoder();

        /**
         * Empty, so a StorageEvent encodes with no properties.
         */
        @Override
        public void encode(StorageEvent model, ObjectEncoderContext context) {}
    }

    private static final class StorageInfoEncoder implements ObjectEncoder<StorageInfo> {
        static final StorageInfoEncoder INSTANCE = new StorageInfoEncoder();

        @Override
        public void encode(StorageInfo model, ObjectEncoderContext context) {}
    }

    private static final class StorageStatsEncoder implements ObjectEncoder<StorageStats> {
        static final StorageStatsEncoder INSTANCE = new StorageStatsEncoder();

        @Override
        public void encode(StorageStats model, ObjectEncoderContext context) {}
    }

    private static final class StorageOptionsEncoder implements ObjectEncoder<StorageOptions> {
        static final StorageOptionsEncoder INSTANCE = new StorageOptionsEncoder();

        @Override
        public void encode(StorageOptions model, ObjectEncoderContext context) {}
    }

    private static final class StorageDetailsEncoder implements ObjectEncoder<StorageDetails> {
        static final StorageDetailsEncoder INSTANCE = new StorageDetailsEncoder();

        @Override
        public void encode(StorageDetails model, ObjectEncoderContext context) {}
    }

    private static final class StorageRecordEncoder implements ObjectEncoder<StorageRecord> {
        static final StorageRecordEncoder INSTANCE = new StorageRecordEncoder();

        @Override
        public void encode(StorageRecord model, ObjectEncoderContext context) {}
    }

    /**
     * Closes the Storage encoders. configure registers it for StorageSummary.class.
     */
    private static final class StorageSummaryEncoder implements ObjectEncoder<StorageSummary> {
        static final StorageSummaryEncoder INSTANCE = new StorageSummaryEncoder();

        @Override
        public void encode(StorageSummary model, ObjectEncoderContext context) {}
    }

    /**
     * First Eviction encoder. It is private, so configure in this class is the only place that
     * hands it out.
     */
    private static final class EvictionEventEncoder implements ObjectEncoder<EvictionEvent> {
        static final EvictionEventEncoder INSTANCE = new EvictionEventEncoder();

        /**
         * Reads no field of an EvictionEvent and writes none to the context.
         */
        @Override
        public void encode(EvictionEvent model, ObjectEncoderContext context) {}
    }

    private static final class EvictionInfoEncoder implements ObjectEncoder<EvictionInfo> {
        static final EvictionInfoEncoder INSTANCE = new EvictionInfoEncoder();

        @Override
        public void encode(EvictionInfo model, ObjectEncoderContext context) {}
    }

    private static final class EvictionStatsEncoder implements ObjectEncoder<EvictionStats> {
        static final EvictionStatsEncoder INSTANCE = new EvictionStatsEncoder();

        @Override
        public void encode(EvictionStats model, ObjectEncoderContext context) {}
    }

    private static final class EvictionOptionsEncoder implements ObjectEncoder<EvictionOptions> {
        static final EvictionOptionsEncoder INSTANCE = new EvictionOptionsEncoder();

        @Override
        public void encode(EvictionOptions model, ObjectEncoderContext context) {}
    }

    private static final class EvictionDetailsEncoder implements ObjectEncoder<EvictionDetails> {
        static final EvictionDetailsEncoder INSTANCE = new EvictionDetailsEncoder();

        @Override
        public void encode(EvictionDetails model, ObjectEncoderContext context) {}
    }

    private static final class EvictionRecordEncoder implements ObjectEncoder<EvictionRecord> {
        static final EvictionRecordEncoder INSTANCE = new EvictionRecordEncoder();

        @Override
        public void encode(EvictionRecord model, ObjectEncoderContext context) {}
    }

    /**
     * Closes the Eviction encoders. configure binds EvictionSummary to it.
     */
    private static final class EvictionSummaryEncoder implements ObjectEncoder<EvictionSummary> {
        static final EvictionSummaryEncoder INSTANCE = new EvictionSummaryEncoder();

        @Override
        public void encode(EvictionSummary model, ObjectEncoderContext context) {}
    }

    /**
     * First of the Lookup encoders, which form the last group both here and in configure.
     */
    private static final class LookupEventEncoder implements ObjectEncoder<LookupEvent> {
        static final LookupEventEncoder INSTANCE = new LookupEventEncoder();

        /**
         * Empty body, so a LookupEvent encodes with no properties, like each other type registered
         * by this class.
         */
        @Override
        public void encode(LookupEvent model, ObjectEncoderContext context) {}
    }

    private static final class LookupInfoEncoder implements ObjectEncoder<LookupInfo> {
        static final LookupInfoEncoder INSTANCE = new LookupInfoEncoder();

        @Override
        public void encode(LookupInfo model, ObjectEncoderContext context) {}
    }

    private static final class LookupStatsEncoder implements ObjectEncoder<LookupStats> {
        static final LookupStatsEncoder INSTANCE = new LookupStatsEncoder();

        @Override
        public void encode(LookupStats model, ObjectEncoderContext context) {}
    }

    private static final class LookupOptionsEncoder implements ObjectEncoder<LookupOptions> {
        static final LookupOptionsEncoder INSTANCE = new LookupOptionsEncoder();

        @Override
        public void encode(LookupOptions model, ObjectEncoderContext context) {}
    }

    private static final class LookupDetailsEncoder implements ObjectEncoder<LookupDetails> {
        static final LookupDetailsEncoder INSTANCE = new LookupDetailsEncoder();

        @Override
        public void encode(LookupDetails model, ObjectEncoderContext context) {}
    }

    private static final class LookupRecordEncoder implements ObjectEncoder<LookupRecord> {
        static final LookupRecordEncoder INSTANCE = new LookupRecordEncoder();

        @Override
        public void encode(LookupRecord model, ObjectEncoderContext context) {}
    }

    /**
     * Last encoder in the class. LookupSummary is also the last registration in configure, so both
     * lists end on the same type.
     */
    private static final class LookupSummaryEncoder implements ObjectEncoder<LookupSummary> {
        static final LookupSummaryEncoder INSTANCE = new LookupSummaryEncoder();

        @Override
        public void encode(LookupSummary model, ObjectEncoderContext context) {}
    }
}
