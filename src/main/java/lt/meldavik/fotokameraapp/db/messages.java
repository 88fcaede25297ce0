/*
 * Stores chat and notification messages through ActiveAndroid and runs their send and read
 * bookkeeping. Rows with visible = 0 form the shown list, and objekto_tipas and objekto_id scope
 * them to an object. sendLater = 1 marks a message still waiting for the server.
 * setReadedMessageByID records the server_id once the server accepts a message and clears that
 * flag. readed moves from 0 to 1 through getForReaded, and to 2 through updateToReadedImportant.
 * deleteOld caps the shown list at 200 rows.
 */
package lt.meldavik.fotokameraapp.db;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Table(name = "messages")
public class messages extends Model {

    @Column(name = "_id")
    public int _id;
    @Column(name = "message")
    public String message;
    @Column(name = "fromID")
    public int fromID;
    @Column(name = "toID")
    public int toID;
    @Column(name = "managerName")
    public String managerName;
    @Column(name = "structure")
    public String structure;
    @Column(name = "structure_id")
    public int structure_id;
    /**
     * Holds 0 for unread, 1 once setReaded runs and 2 once setImportantReaded runs.
     */
    @Column(name = "readed")
    public int readed;
    @Column(name = "sendLater")
    public int sendLater;
    @Column(name = "server_id")
    public int server_id;
    @Column(name = "repeat_in")
    public int repeat_in;
    @Column(name = "send_with_file")
    public int send_with_file;
    @Column(name = "important")
    public int important;
    @Column(name = "type")
    public int type;
    //PRANEŠIMAS ARBA POKALBIS
    @Column(name = "objekto_tipas")
    public int objekto_tipas;
    //REISO ID ARBA KROVINIO ID
    @Column(name = "objekto_id")
    public int objekto_id;
    @Column(name = "visible")
    public int visible;
    @Column(name = "sended_received_date")
    public int sended_received_date;
    //SERVERIO LAIKAS KADA ATSIDURE PRANESIMAS I NEPRISIJUNGUSI
    @Column(name = "kada_atsidure_serve")
    public String kada_atsidure_serve;
    // GAUTA ARBA SIUSTA
    @Column(name = "gauta_siusta")
    public int gauta_siusta;
    // AR ISTRINTI JA PO ISSIUNTIMO
    @Column(name = "istrinti_po_issiuntimo")
    public int istrinti_po_issiuntimo;

    // matomi pranesimai pagal objekto tipa ir id
    public List<messages> zinutes_turincios_objektus(int objekto_tipas, int objekto_id){
        return new Select()
                .from(messages.class)
                .where("objekto_tipas = ? AND objekto_id = ? AND visible = ?", objekto_tipas, objekto_id, 0)
                .orderBy("Id DESC")
                .execute();
    }

    // SETINA KAD PRANESIMAS IR gautas ir perskaitytas
    void setReaded(){
        readed = 1;
    }
    // SETINA KAD PRANESIMAS PERSKAITYTAS IR IPORTANT
    void setImportantReaded(){
        readed = 2;
    }
    // SETINA KAD PRANESIMAS NUSIUSTAS
    void setSended(){
        sendLater = 0;
    }
    public void setSendLater(){
        sendLater = 1;
    }

    public messages(){}

    public List<messages> getMessages(){
       return new Select().from(messages.class).execute();
    }

    /**
     * Counts every row, hidden ones included, by loading just the _id column.
     */
    public static int visoZinuciu(){
        List<messages> tasks = new Select("_id").from(messages.class).execute();
        if(tasks != null)
            return tasks.size();
        else
            return 0;
    }

    public static int visoMatomuZinuciu(){
        List<messages> tasks = new Select("_id").from(messages.class).where("visible = ?", 0).execute();
        if(tasks != null)
            return tasks.size();
        else
            return 0;
    }

    /**
     * Takes the newest limit shown rows by Id and then reverses them into oldest-first order.
     * Example: ids 1..10 with limit 3 give 10, 9, 8, returned as 8, 9, 10.
     */
    public List<messages> getMessages(int limit){
        List<messages> mes = new Select().from(messages.class).where("visible = ?" , 0).limit("" + limit).orderBy(" Id DESC ").execute();
        if(mes.size() > 0) Collections.reverse(mes);
        return mes;
    }

    /**
     * Returns all shown messages for the object, oldest first, using the same reverse step.
     */
    public List<messages> getMessages(int object_type, int object_id){

        List<messages> mes = new Select().from(messages.class)
                .where("visible = ? AND objekto_tipas = ? AND objekto_id = ?", 0, object_type, object_id)
                .orderBy(" Id DESC ")
                .execute();
        if(mes.size() > 0) Collections.reverse(mes);
        return mes;
    }

    /**
     * Deletes rows from the front of the query result until 200 shown rows remain. Example: 230
     * shown rows means the first 30 returned are deleted.
     */
    public void deleteOld(){
        List<messages> mess = new Select().from(messages.class).where("visible = ?" , 0).execute();
        if(mess.size() > 0){
            if(mess.size() > 200) {
                for(int i = 0; i < (mess.size() - 200); i++){
                    mess.get(i).delete();
                }
            }
        }
        // TRYNA NEMATOMAS ZINUTES, KURIU gauta_siusta = 1
        new Delete().from(messages.class).where("visible = ? AND gauta_siusta = ? ", 1,1).execute();
    }
    /**
     * Loads every row first and only issues the delete when at least one row exists.
     */
    public static void deleteAll(){
        List<messages> messages = new Select().from(messages.class).execute();
        if(messages != null && messages.size() > 0)
            new Delete().from(messages.class).execute();
    }


    public List<messages> getForAllReaded(){
        return new Select().from(messages.class).where(" readed = ? AND server_id > ? ", 0, 0).execute();
    }

    public void getForReaded(int serverMessageID){
        messages m = new Select().from(messages.class).where(" readed = ? AND server_id = ? ", 0, serverMessageID).executeSingle();
        if(m != null){
            m.setReaded();
            m.save();
        }
    }

    /**
     * Collects the server_id of each unread message that has one. Nothing is saved, and readed
     * stays at 0.
     */
    public ArrayList setAllReadedMessages(){
        List<messages> mess = getForAllReaded();
        ArrayList<Integer> messIDs = new ArrayList<>();
        if(mess.size() > 0){
            for(messages m : mess){
                messIDs.add(m.server_id);
            }
        }
        return messIDs;
    }

    /**
     * On a pending row, clears sendLater and stores the server id. The row is then deleted,
     * returning 0, if istrinti_po_issiuntimo is 1. Otherwise the method returns send_with_file
     * when positive, else 0. An unknown id or an already sent row also gives 0.
     */
    public int setReadedMessageByID(int id, int server_id){
        messages mess = new Select().from(messages.class).where(" sendLater = ? AND Id = ? ", 1, id).executeSingle();
        if(mess != null){
            mess.sendLater = 0;
            mess.server_id = server_id;
            mess.save();

            if(mess.istrinti_po_issiuntimo == 1) {
                Log.e("DELETE", "server_id: " + server_id + "\n" + mess.message);
                mess.delete();
                return 0;
            }
            else {
                if (mess.send_with_file > 0) return mess.send_with_file;
            }
        }
        return 0;
    }

    public int getMessageCount(){
       List<messages> mess = new Select(" sendLater ").from(messages.class).where(" sendLater = ? ", 1).execute();
       if(mess != null) return mess.size();
       else return 0;
    }

    public List<messages> getImportantMessageCount(){
         return new Select().from(messages.class).where("important = ? AND readed != ? ", 1, 2).execute();
    }

    public List<messages> getNotificationMessageCount(){
        //((important=1 AND readed!=2) OR (readed=0 AND gauta_siusta=0 AND important=0)) AND visible=0
        return new Select().from(messages.class).where(" ((important = ? AND readed != ?) OR (readed = ?  AND gauta_siusta = ? AND important = ?)) AND visible = ? ", 1, 2, 0, 0, 0, 0).execute();
    }

    /**
     * Pending sent messages with no server id whose repeat_in is still below 3. Once repeat_in
     * reaches 3, messages_on_outbox returns them instead.
     */
    public List<messages> getFailedMessages(){
        return new Select().from(messages.class).where(" sendLater = ? AND repeat_in < ? AND server_id = ? AND gauta_siusta = ? ", 1, 3, 0, 1).execute();
    }

    public messages getMessageById(int id){
        return new Select().from(messages.class).where(" Id = ? ", id).executeSingle();
    }

    public boolean getServerIdById(int id){
        messages mess = new Select("server_id").from(messages.class).where(" Id = ? ", id).executeSingle();
        if(mess != null) {
            if (mess.server_id > 0) return true;
            else return false;
        }
        else return false;
    }

    public messages getServerMessageById(int id){
        return new Select().from(messages.class).where(" server_id = ? ", id).executeSingle();
    }

    /**
     * Returns the highest stored _id plus one, or 1 for an empty table. Example: a highest _id of
     * 41 gives 42.
     */
    public static int getLatestID(){
        messages messages = new Select().from(messages.class).orderBy(" _id DESC ").executeSingle();
        if(messages != null)
           return messages._id + 1;
        else
            return 1;
    }

    /**
     * Matches the Model's Id key, the same lookup as getMessageById but with a long.
     */
    public static messages byId(long id){
        return new Select().from(messages.class).where("Id = ?", id).executeSingle();
    }

    public void updateToReadedImportant(int serverTaskID) {
        messages mess = new Select().from(messages.class).where(" server_id = ? ", serverTaskID).executeSingle();
        if(mess != null){
            mess.setImportantReaded();
            mess.save();
        }
    }

    public static List<messages> messages_on_outbox(){
        return new Select().from(messages.class).where(" repeat_in = ? AND sendLater = ? AND server_id = ? AND gauta_siusta = ? ", 3, 1, 0, 1).execute();
    }
}
