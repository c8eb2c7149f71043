/*
 * Builds and reads XMPP message stanzas, translating the type attribute to and from int codes and
 * replacing the body child. The codes are 0 chat, 2 normal, 3 groupchat, 4 error, 5 headline, 6
 * call, 7 csfile, and 8 call-resume followed by a suffix.
 */
package app.xmpp.stanza;

import app.xml.XmlElement;

public class MessageStanza extends Stanza
{
    public MessageStanza( )
    {
        super("message");
    }

    public void setMessageType(int type, String params)
    {
        // Codes 1 and 5 and any unknown code fall to default and become chat, so 5 is not written
        // as headline. Case 2 leaves any type attribute already present in place.
        switch(type)
        {
            case 0:
                setAttribute("type", "chat" );
                break;
            case 2:
                // normal messages are sent without a type attribute
                break;
            case 6:
                setAttribute("type","call");
                break;
            case 7:
                setAttribute("type","csfile");
                break;
            case 3:
                setAttribute("type","groupchat");
                break;
            case 4:
                setAttribute("type","error");
                break;
            case 8:
                // For example, params "x" gives call-resume-x, which getMessageType reads back as
                // 8; null params gives call-resume-null.
                setAttribute("type","call-resume-" + params );
                break;
            default:
                setAttribute("type","chat");
        }
    }

    public String getBody()
    {
        XmlElement msg = this.getChild("body");
        if(msg != null)
        {
            return msg.content;
        }

        return null;
    }

    public int getMessageType(){
        String type = getAttribute("type");

        // A missing attribute and any unrecognized value both read as 2, normal.
        if(type == null)
        {
            return 2;
        }

        if(type.equals("normal"))
        {
            return 2;
        } else if(type.equals("chat"))
        {
            return 0;
        } else if(type.equals("groupchat"))
        {
            return 3;
        }else if(type.equals("error"))
        {
            return 4;
        }else if(type.equals(  "headline" ))
        {
            return 5;
        } else if(type.equals("call") )
        {
            return 6;
        } else if(type.equals("csfile") )
        {
            return 7;
        } else if(type.startsWith("call-resume") )
        {
            return 8;
        }

        return 2;
    }

    /**
     * Replaces rather than adds: the first existing body child is removed, then a new body holding
     * only the text is appended.
     */
    public void setBody( String body)
    {
        XmlElement msg = this.getChild("body");
        if(msg != null)
        {
            children.remove( msg );
        }

        msg = new XmlElement( "body" );
        msg.content = body;
        msg.children.clear();
        children.add( msg );

    }



    /** The type code of getMessageType. */
    public int getType() {
        return getMessageType();
    }

    /** As setMessageType. */
    public void setType(int type, String params) {
        setMessageType(type, params);
    }
}
