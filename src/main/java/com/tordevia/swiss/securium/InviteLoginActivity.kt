/*
 * Hosts the invite login screen: on first creation it adds a LoginFragment2 to the container and
 * hands it the activity's launching intent under the "intent" argument, with the lock turned off
 * for this screen.
 */
package com.tordevia.swiss.securium

import android.os.Bundle
import app.login.LoginFragment2
import app.xmpp.service.ChatService

class InviteLoginActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockEnabled = false
        setContentView(R.layout.activity_invite_login)

        // Only on a fresh start, because after recreation the fragment manager restores the
        // existing fragment and adding again would stack a second copy.
        if (savedInstanceState == null) {
            val loginFragment = LoginFragment2().apply {
                arguments = Bundle().apply {
                    putParcelable("intent", this@InviteLoginActivity.intent)
                }
            }

            supportFragmentManager.beginTransaction().apply {
                add(R.id.container, loginFragment, "InviteLoginFragment")
            }.commit()
        }
    }

    /**
     * Both base-class callbacks are overridden to do nothing on this screen.
     */
    override fun handleLoginEvent(state: ChatService.LoginResult?) {}

    override fun onXmppReady() {}
}
