package app.invite.send

/**
 * Контракт представления для отправки приглашения
 */
interface InviteSendView : d.d.a.f {

    /**
     * The presenter reports errors, loading state and sent invites through this view.
     */
    fun showError(error : Throwable)
    fun setLoading(isLoading : Boolean)
    /**
     * Receives the exact address passed to sendInvite.
     */
    fun onInviteSent(email : String?)
}
