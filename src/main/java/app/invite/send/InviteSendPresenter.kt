/*
 * Validates an invitee email, builds a JSON body holding the address and a UTC expiry timestamp,
 * and sends it through an authenticated request on a background thread. The expiry is one calendar
 * that starts a day ahead and is exposed so the date picker can overwrite it; it is read only when
 * sendInvite runs. The checks run in order: account, email format, then l_2.l(). Any failure shows
 * an error and returns before loading is turned on. Results arrive on the main thread: success
 * calls onInviteSent, and failure passes a localized message to showError.
 */
package app.invite.send

import android.text.TextUtils
import android.util.Patterns
import app.base.BasePresenter
import app.presence.SecuriumAccountManager
import d.a.a.a.s0.LocaleHelper
import com.tordevia.swiss.securium.R
import com.tordevia.swiss.securium.application.SecuriumApplication
import com.tordevia.swiss.securium.oauth.AuthedRequest
import m.a0.l_2
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class InviteSendPresenter : BasePresenter<InviteSendView>(){

    private var expiration: Calendar = Calendar.getInstance()

    /** The invitation's expiry, a day from now until the user picks another. */
    val expirationCalendar: Calendar get() = expiration
    /**
     * Minute precision only, so seconds are dropped and a UTC time of 14:05:59 is sent as T14:05Z.
     */
    private val dateFormat : SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.ENGLISH)

    init {
        // Adding to DAY_OF_MONTH carries into the month, so the last day of a month becomes the
        // first day of the next.
        expiration.add(Calendar.DAY_OF_MONTH, 1);
        // The pattern writes a literal Z, which is only correct because the formatter itself runs
        // in UTC.
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * Отправляет приглашение используя текущую учетную запись пользователя
     */
    fun sendInvite(emailto : String) {
        val accountManager = SecuriumAccountManager.getInstance()
        val account = accountManager.currentAccount
        if (account == null) {
            view.showError(IllegalStateException("Error: current account is null"))
            return
        }
        if (TextUtils.isEmpty(emailto) || !Patterns.EMAIL_ADDRESS.matcher(emailto).matches()) {
            view.showError(java.lang.RuntimeException(LocaleHelper.getString(R.string.msg_wrong_email_)))
            return

        }
        if (!l_2.l()) {
            view.showError(java.lang.RuntimeException(LocaleHelper.getString(R.string.msg_not_inet_)))
            return

        }

        view.setLoading(true)
        val application = SecuriumApplication.sharedInstance()
        val url:String
        url = "https://${account.productID}.portal.example/console/invite/send"
        // The expiry is formatted here at send time, so the latest date picked in the dialog is
        // the one sent.
        val requestBody = InviteRequestBody(emailto, dateFormat.format(expiration.time))
        val request = AuthedRequest(application, account, url, requestBody)

        // request.send() blocks, so it runs on the io scheduler; anything it throws reaches the
        // error consumer below.
        val completable = io.reactivex.Completable.fromRunnable(Runnable { request.send() })
        val sub = completable
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.functions.Action {
                    view.onInviteSent(emailto)
                }, io.reactivex.functions.Consumer<Throwable> {
                    var msg:String? = null
                    // A 404 status gets the dedicated msg_nouser text; every other failure falls
                    // through to the generic error_send_invite message, which embeds the
                    // exception's own message.
                    if(it is AuthedRequest.StatusCodeException && it.statusCode==404)
                        msg= LocaleHelper.getString(R.string.msg_nouser)
                    if(msg==null)
                        msg = LocaleHelper.resources.getString(R.string.error_send_invite, it.localizedMessage)
                    view.showError(java.lang.RuntimeException(msg))
                    view.setLoading(false)
                })
        compositeDisposable.add(sub)
    }

    /**
     * Its JSON text, with keys email and expire, is produced by toString and rebuilt on each call.
     */
    private class InviteRequestBody(private val email : String, private val expire : String){
        override fun toString(): String {
            val obj:JSONObject = JSONObject()
            obj.put("email",  email )
            obj.put("expire",   expire)
            return  obj.toString();
        }
    }

}
