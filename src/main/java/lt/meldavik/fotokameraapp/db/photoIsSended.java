/*
 * Tracks, for each message, whether its photos have been sent, using last_sended_time as a cutoff
 * compared with the current clock. The update methods change rows in place by sms_id without
 * loading them. The two checks split unsent rows by whether their time is already past or still
 * ahead.
 */
package lt.meldavik.fotokameraapp.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

@Table(name = "photoIsSended")
public class photoIsSended extends Model{

    @Column(name = "sms_id")
    public int sms_id;
    @Column(name = "photo_sended")
    public int photo_sended;
    @Column(name = "last_sended_time")
    public long last_sended_time;

    public static void updateTime(int sms_id, long currentTimeMilis){
        new Update(photoIsSended.class).set("last_sended_time = ?", currentTimeMilis).where("sms_id = ?", sms_id).execute();
    }
    public static void setAsAllSended(int sms_id){
        new Update(photoIsSended.class).set("photo_sended = ? ", 1).where("sms_id = ?", sms_id).execute();
    }
    /**
     * True when any unsent row has a time earlier than now, regardless of sms_id.
     */
    public static boolean haveNotSendedImages(){
        photoIsSended pis = new Select().from(photoIsSended.class).where(" last_sended_time < ? AND photo_sended = 0 ", System.currentTimeMillis()).executeSingle();
        return pis != null;
    }
    /**
     * True only when this sms_id has an unsent row whose time is still later than now. A row whose
     * time has passed counts for haveNotSendedImages instead.
     */
    public  static boolean thisPhotoIsSending(int sms_id){
        photoIsSended pis = new Select().from(photoIsSended.class).where("sms_id = ? AND last_sended_time > ? AND photo_sended = 0 ", sms_id, System.currentTimeMillis()).executeSingle();
        return pis != null;
    }

    public photoIsSended(){}

    @Override
    public String toString() {
        return "photoIsSended{" +
                "sms_id=" + sms_id +
                ", photo_sended=" + photo_sended +
                ", last_sended_time=" + last_sended_time +
                '}';
    }
}
