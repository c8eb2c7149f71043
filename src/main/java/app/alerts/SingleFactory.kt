/*
 * Wraps a Callable in an RxJava Single, delivering a thrown exception or a null result as onError
 * instead of onSuccess.
 */
package app.alerts

import java.util.concurrent.Callable
import io.reactivex.Single as u_2

class SingleFactory {

    companion object {
        fun <T> createSingle(callable: Callable<T>) : u_2<T> {
            return u_2.create(single@{ emitter ->
                val result: T = try { callable.call() } catch (ex: Exception) { emitter.onError(ex); return@single }
                try { emitter.onSuccess(result!!) } catch (ex: Exception) { emitter.onError(ex) }
            })
        }
    }
}
