/*
 * A Runnable that calls send on the wrapped AuthedRequest when run.
 */
package d.a.a.a.n0

import com.tordevia.swiss.securium.oauth.AuthedRequest

class RequestRunner(val request: AuthedRequest) : Runnable {
    override fun run() {
        request.send()
    }
}
