/*
 * Replays an account's stored outgoing chat messages to their contacts, pushes the edits and
 * remote deletions recorded on them, and sends a receipt for each conversation's last message.
 * sendPendingMessages walks every conversation of the account from the database, builds a message
 * stanza for each qualifying message through the connection service, and sends it. sendPendingIqs
 * resends avatar messages for outgoing messages whose deleteFlags is 2. resetFailedEntries sets
 * status 3 on those same messages and writes them back. All three read through
 * AppDatabase.Companion and act through the service given to the constructor.
 */
package app.xmpp.pending;

import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

import app.crypto.state.AvatarFetcher;
import app.navigation.ActivityNavigator;
import app.xmpp.stanza.MessageStanza;
import chat.message.model.ChatMessage;
import chat.message.model.Conversation;

import crash.CrashReporter;

import java.util.List;

public class PendingMessageSender
{
    /**
     * Connection service used to build stanzas, send them and apply edits, deletions and receipts;
     * set by the constructor.
     */
    public XmppConnectionService service;

    public PendingMessageSender( XmppConnectionService service )
    {
        this.service = service;
    }

   public void sendPendingMessages(Account account)
   {
       AppDatabase.Companion db = AppDatabase.Companion;

       List<Conversation> conversationList = db.getConversationDao().findByAccountId(account.accountId);

       for (Conversation conversation : conversationList)
       {
           List<ChatMessage> chatMessageList = db.getMessageDao().findByConversationId( conversation.conversationId );

           for(ChatMessage msg : chatMessageList)
           {
               // Only outgoing messages with deleteFlags 0 are replayed here; entries with
               // deleteFlags 2 are left to sendPendingIqs and resetFailedEntries.
               if(msg.isOutgoing() && msg.deleteFlags == 0)
               {
                   if( msg.deleteFlags == 0)
                   {
                       // A stanza is sent when status is 9, or when the message was neither edited
                       // nor remotely deleted. For example, status 4 with textEdited true sends no
                       // stanza and reaches editMessage below, while status 9 with remoteDeleted
                       // true sends a stanza and is then deleted.
                       if( msg.status == 9 || (!msg.textEdited && !msg.remoteDeleted ) )
                       {
                           MessageStanza stanza;
                           // Media type 7 gets its stanza from
                           // ActivityNavigator.createCloudFileMessage, which also receives the
                           // service's isIndicateReceived setting; every other type comes from the
                           // message factory.
                           if(msg.mediaType == 7)
                           {
                               stanza = ActivityNavigator.createCloudFileMessage(conversation, msg, this.service.isIndicateReceived(), true);
                           }
                           else
                           {
                               stanza = this.service.getMessageFactory().createMessage(conversation, msg, true);
                           }

                           // A remotely deleted message goes out with its body replaced by the
                           // localized delete notice instead of its own text.
                           if(msg.remoteDeleted && stanza != null)
                           {
                               stanza.setBody( this.service.getString( R.string.chat_msg_delete_remote ) );
                           }

                           // A null stanza from either builder is skipped and nothing is sent for
                           // that message.
                           if(stanza != null)
                           {
                               this.service.sendStanzaToContact(conversation, stanza);
                           }
                       }

                       // Remote deletion wins over an edit, so a message flagged both ways is only
                       // deleted. Failures are printed and reported to CrashReporter, and the loop
                       // goes on with the next message.
                       if( msg.remoteDeleted )
                       {
                           try
                           {
                               this.service.deleteMessage(conversation, msg);
                           } catch (Exception e)
                           {
                               e.printStackTrace();
                               CrashReporter.logException( e );
                           }
                       } else if(msg.textEdited)
                       {
                           try
                           {
                                this.service.editMessage(conversation, msg);
                           } catch (Exception e)
                           {
                               e.printStackTrace();
                               CrashReporter.logException( e );
                           }
                       }

                   }

               }
           }


           // send the receipt for the last message
           ChatMessage chatMessage = db.getMessageDao().findLastByConversationId( conversation.conversationId );
           // A conversation with no messages yields null here and sends no receipt; a failing
           // receipt is printed and the next conversation still runs.
           if(chatMessage != null)
           {
               try{
                   this.service.sendReceipt( conversation, chatMessage );
               }catch (Exception e)
               {
                   e.printStackTrace();
               }
           }

       }





   }

    /**
     * For each outgoing message with deleteFlags 2, fetches an avatar for the conversation using
     * the message text and resends it as an avatar message with the returned path and mime type; a
     * null fetch result is skipped.
     */
    public void sendPendingIqs(Conversation conversation)
    {
        AppDatabase.Companion db = AppDatabase.Companion;

        List<ChatMessage> messages = db.getMessageDao().findByConversationId( conversation.conversationId );

        for(ChatMessage message : messages)
        {
            if(message.isOutgoing())
            {
                if(message.deleteFlags == 2)
                {
                    // An exception for one message is swallowed and the loop moves on to the next
                    // message.
                    try{

                        AvatarFetcher.AvatarResult result = AvatarFetcher.instance.fetch(conversation, message.text);

                        if(result != null)
                        {
                            MessageStanza msgStanza = this.service.getMessageFactory().createAvatarMessage(conversation, message, result.getPath(), result.getMimeType(), true);
                            if(msgStanza != null)
                            {
                                this.service.sendStanzaToContact(conversation, msgStanza);
                            }
                        }

                    } catch (Exception e)
                    {

                    }

                }
            }
        }

    }

    /**
     * Sets status 3 on every outgoing message with deleteFlags 2 and saves each one with its own
     * update; incoming messages and other flag values are untouched.
     */
    public void resetFailedEntries(Conversation conversation)
    {
        AppDatabase.Companion db = AppDatabase.Companion;

        List<ChatMessage> messageList = db.getMessageDao().findByConversationId( conversation.conversationId );

        for(ChatMessage m : messageList)
        {
            if(!m.isOutgoing())
            {
                continue;
            }

            if(m.deleteFlags == 2)
            {
                m.status = 3;
                db.getMessageDao().update( m );
            }
        }
    }
}
