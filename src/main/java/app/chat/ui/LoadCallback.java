/*
 * Callback holding a presenter and a Context. On success, it casts the result to b0, passes it
 * with the context to saveDownloadedFile, then calls setSecureFlag with false. On failure, it
 * passes the throwable to hideUploadProgressWithError and assigns false to secureFlag directly.
 */
package app.chat.ui;

import android.content.Context;

import q.c.d0.a;

import x.b0;

public class LoadCallback extends a {
   public final Context context;
   public final ConversationPresenter presenter;

   public LoadCallback(final ConversationPresenter presenter, final Context context) {
      this.presenter = presenter;
      this.context = context;
   }

   @Override
   public void a(final Object result) {
      final b0 attachment = (b0) result;
      ConversationPresenter.saveDownloadedFile(this.presenter, attachment, this.context);
      ConversationPresenter.setSecureFlag(this.presenter, false);
   }

   @Override
   public void a(final Throwable throwable) {
      ConversationPresenter.hideUploadProgressWithError(this.presenter, throwable);
      this.presenter.secureFlag = false;
   }
}
