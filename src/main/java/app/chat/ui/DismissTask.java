/*
 * A Runnable that, when run, calls ConversationPresenter.setCallState with the stored presenter
 * and false.
 */
package app.chat.ui;

public class DismissTask implements Runnable {
   public final ConversationPresenter presenter;

   public DismissTask(final ConversationPresenter presenter) {
      this.presenter = presenter;
   }

   public void run() {
      ConversationPresenter.setCallState(this.presenter, false);
   }
}
