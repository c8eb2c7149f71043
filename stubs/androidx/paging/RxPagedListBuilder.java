/*
 * Stand-in for androidx.paging:paging-rxjava2's RxPagedListBuilder (not served in a version that
 * fits paging 2.1.2 here), written from its one caller (ConversationPresenter.loadMessages): it
 * builds a PagedList from the factory's DataSource on a background executor inside Flowable.create
 * and emits a fresh PagedList, on the main thread, each time the DataSource is invalidated.
 */
package androidx.paging;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

public class RxPagedListBuilder<Key, Value> {

    private final DataSource.Factory<Key, Value> factory;
    private final PagedList.Config config;
    private Key initialLoadKey;

    public RxPagedListBuilder(DataSource.Factory<Key, Value> factory, PagedList.Config config) {
        this.factory = factory;
        this.config = config;
    }

    public RxPagedListBuilder<Key, Value> setInitialLoadKey(Key key) {
        this.initialLoadKey = key;
        return this;
    }

    public Flowable<PagedList<Value>> buildFlowable(BackpressureStrategy strategy) {
        return Flowable.create(emitter -> {
            // A new single-thread executor per subscription, shut down on cancel; the library by
            // default fetches on the shared IO executor of ArchTaskExecutor instead.
            ExecutorService fetchExecutor = Executors.newSingleThreadExecutor();
            Handler main = new Handler(Looper.getMainLooper());
            Executor notifyExecutor = main::post;
            final Object[] current = new Object[2];
            final Runnable[] build = new Runnable[1];
            DataSource.InvalidatedCallback invalidated = () -> {
                if (!emitter.isCancelled()) {
                    fetchExecutor.execute(build[0]);
                }
            };
            build[0] = () -> {
                if (current[0] != null) {
                    ((DataSource<?, ?>) current[0]).removeInvalidatedCallback(invalidated);
                }
                @SuppressWarnings("unchecked")
                Key key = current[1] != null ? (Key) ((PagedList<Value>) current[1]).getLastKey() : initialLoadKey;
                DataSource<Key, Value> source = factory.create();
                source.addInvalidatedCallback(invalidated);
                current[0] = source;
                PagedList<Value> list = new PagedList.Builder<>(source, config)
                        .setNotifyExecutor(notifyExecutor)
                        .setFetchExecutor(fetchExecutor)
                        .setInitialKey(key)
                        .build();
                current[1] = list;
                // delivered on the main thread, as the library's default notify scheduler does: the
                // list's adapter takes new lists there only
                main.post(() -> {
                    if (!emitter.isCancelled()) {
                        emitter.onNext(list);
                    }
                });
            };
            emitter.setCancellable(() -> {
                if (current[0] != null) {
                    ((DataSource<?, ?>) current[0]).removeInvalidatedCallback(invalidated);
                }
                fetchExecutor.shutdown();
            });
            fetchExecutor.execute(build[0]);
        }, strategy);
    }
}
