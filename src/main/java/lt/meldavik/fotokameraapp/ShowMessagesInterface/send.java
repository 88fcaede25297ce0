/*
 * Creates outgoing message records, saves them and then calls SocketService.sendMessages() so the
 * queued record can go out. The struct variants wrap a payload in a "<structured_message[ ... ]>"
 * envelope and mark it for removal after sending.
 */
package lt.meldavik.fotokameraapp.ShowMessagesInterface;

import lt.meldavik.fotokameraapp.db.messages;
import lt.meldavik.fotokameraapp.network.SocketService;

public class send {

    /**
     * Issiuncia zinute
     * @return long
     */
    public static long message(String msg, int showLikeChat){
        messages msgClass = new messages();

        int timeStamp = (int)(System.currentTimeMillis()/1000);
        msgClass._id = new messages().getLatestID();
        msgClass.message    = msg;
        msgClass.fromID     = 0;
        msgClass.toID       = 1;
        msgClass.sendLater  = 1;
        msgClass.sended_received_date    = timeStamp;
        msgClass.gauta_siusta = 1;
        msgClass.readed = 1;
        msgClass.visible = showLikeChat;

        //run the save event
        msgClass.save();
        SocketService.sendMessages();

        return msgClass.getId();
    }

    public static long message(String msg, int showLikeChat, int objekt_type_id, int object_id, boolean should_remove_after_receive){
        messages msgClass = new messages();

        int timeStamp = (int)(System.currentTimeMillis()/1000);
        msgClass._id = new messages().getLatestID();
        msgClass.message    = msg;
        msgClass.fromID     = 0;
        msgClass.toID       = 1;
        msgClass.sendLater  = 1;
        msgClass.sended_received_date    = timeStamp;
        msgClass.gauta_siusta = 1;
        msgClass.readed = 1;
        msgClass.visible = showLikeChat;

        msgClass.objekto_tipas = objekt_type_id;
        msgClass.objekto_id = object_id;
        // When the flag is false, istrinti_po_issiuntimo keeps whatever value a new messages
        // record starts with.
        if(should_remove_after_receive == true)
            msgClass.istrinti_po_issiuntimo = 1;

        //run the save event
        msgClass.save();
        SocketService.sendMessages();

        return msgClass.getId();
    }

    /**
     * Issiuncia struktuirizuotas zinutes
     * Bus istrintos po issiuntimo
     * Laukas str tuomet bus is <structured_message[ ir gale ]>
     */
    public static long struct(String str){
        // Example: {"a":1} is sent as "<structured_message[\n{"a":1}\n]>" with visible 1, object
        // type and id 0, and removal after sending.
        return message("<structured_message[\n" + str + "\n]>", 1,0,0,true);
    }

    public static long struct(String str, int objekt_type_id, int object_id){
        return message("<structured_message[\n" + str + "\n]>", 1,objekt_type_id,object_id,true);
    }
}
