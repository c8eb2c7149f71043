package app.alerts

import java.util.concurrent.Callable
import q.c.u_2

class SingleFactory {

    companion object {
        fun <T> createSingle(callable: Callable<T>) : u_2<T> {
            return u_2.a(single@{ emitter ->
                val result: T = try { callable.call() } catch (ex: Exception) { emitter.a(ex); return@single }
                try { emitter.a(result) } catch (ex: Exception) { emitter.a(ex) }
            })
        }
    }
}
