package app.chat.ui

import android.content.Context
import io.reactivex.observers.DisposableSingleObserver
import okhttp3.ResponseBody
import retrofit2.Response

/** A file download started from the message menu: saves the file or reports the failure. */
class DownloadObserver(val presenter: ConversationPresenter, val context: Context?) :
        DisposableSingleObserver<Response<ResponseBody>>() {
    override fun onSuccess(response: Response<ResponseBody>) {
        // Cleared on both outcomes, so the flag does not stay set after the request ends.
        presenter.isDownloading = false
        // Without a context the file is not saved, and no failure is reported.
        if (context != null) {
            ConversationPresenter.saveDownloadedFile(presenter, response, context)
        }
    }

    override fun onError(error: Throwable) {
        presenter.isDownloading = false
        ConversationPresenter.onDownloadFailed(presenter, error)
    }
}
