/*
 * Supplies one binding for ChatFragment: the binding asks the fragment to create a
 * ConversationPresenter and then assigns the result to the fragment's presenter field.
 */
package app.chat.ui;

import d.d.a.d_2;
import d.d.a.g;
import d.d.a.k.b;

import java.util.ArrayList;
import java.util.List;

public class SessionPresenterFactory extends g<ChatFragment> {
   public SessionPresenterFactory() {
   }

   public List<d.d.a.k.a<ChatFragment>> a() {
      List<d.d.a.k.a<ChatFragment>> bindings = new ArrayList<>(1);
      bindings.add(new SessionPresenterBinding());
      return bindings;
   }

   public class SessionPresenterBinding extends d.d.a.k.a {
      public SessionPresenterBinding() {
         super("presenter", b.LOCAL, (String)null, ConversationPresenter.class);
      }

      public void a(Object target, d_2 presenter) {
         ((ChatFragment) target).presenter = (ConversationPresenter) presenter;
      }

      /**
       * Creation is delegated to ChatFragment.createPresenter rather than a direct constructor
       * call, so the fragment decides how the presenter is built.
       */
      public d_2 b(Object target) {
         return ((ChatFragment) target).createPresenter();
      }
   }
}
