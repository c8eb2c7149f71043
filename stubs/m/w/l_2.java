package m.w;

import androidx.room.RxRoom;

import java.util.concurrent.Callable;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Room's RxRoom under the shrunk name: a(database, inTransaction, tables, callable) is
 * createFlowable (it runs the query again whenever one of the tables changes); a(callable) is
 * createSingle (the callable throws EmptyResultSetException when there is no row).
 */
public final class l_2 {
    private l_2() {
    }

    public static <T> Flowable<T> a(h database, boolean inTransaction, String[] tableNames, Callable<T> callable) {
        // inTransaction is ignored here, unlike in Room.
        return RxRoom.createFlowable(database.db, tableNames, callable);
    }

    public static <T> Single<T> a(Callable<T> callable) {
        return Single.fromCallable(callable);
    }
}
