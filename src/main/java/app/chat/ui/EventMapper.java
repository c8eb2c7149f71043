/*
 * A single shared instance that passes each input, cast to ChatMessage, to
 * ConversationPresenter.addLinks and returns the same object.
 */
package app.chat.ui;

import chat.message.model.ChatMessage;

import m.c.a.c.a;

public final class EventMapper implements a {
   public static final EventMapper instance = new EventMapper();

   private EventMapper() {
   }

   public final Object a(Object input) {
      ConversationPresenter.addLinks((ChatMessage)input);
      return input;
   }
}
