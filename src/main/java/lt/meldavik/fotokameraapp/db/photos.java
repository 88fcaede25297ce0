/*
 * Keeps photo records in the ActiveAndroid "photos" table and offers static queries over them. A
 * photo is matched by its _id column, by photo_id, which update_server_id fills with a server-side
 * id, or by the framework's own Id key. photo_is_sended is 0 until updateById sets it to 1, and
 * getListNotSendedStr turns the unsent rows into JSON. deleteById removes the image files and
 * their rows together.
 */
package lt.meldavik.fotokameraapp.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "photos")
public class photos extends Model {
    /**
     * Separate from the framework's own Id primary key; getListMobId and update_server_id look
     * rows up by this column.
     */
    @Column(name = "_id")
    public int _id;

    @Column(name = "filePath")
    public String filePath;

    @Column(name = "fileName")
    public String fileName;

    @Column(name = "photo_id")
    public int photo_id;


    /**
     * Flag that is 0 while unsent and 1 after updateById; the queries below compare against these
     * two values.
     */
    @Column(name = "photo_is_sended")
    public int photo_is_sended;

    public static List<photos> getListMobId(int mobId){
        return new Select()
                .from(photos.class)
                .where("_id = ?", mobId)
                .execute();
    }

    public static List<photos> getListNotSended(int server_id){
        return new Select()
                .from(photos.class)
                .where("photo_id = ? AND photo_is_sended = ?", server_id, 0)
                .execute();
    }

    /**
     * Returns every unsent row as JSON text; two rows give e.g.
     * [{"_id":3,"server_id":12},{"_id":4,"server_id":0}], and no rows give [].
     */
    public static String getListNotSendedStr(){
        List<photos> photos = new Select()
                .from(photos.class)
                .where(" photo_is_sended = ? ", 0)
                .execute();

        JSONArray arr = new JSONArray();
        if(photos != null) {
            try {
                if (photos.size() > 0) {
                    for (photos photo : photos) {
                        JSONObject o = new JSONObject();
                        o.put("_id", photo._id);
                        o.put("server_id", photo.photo_id);
                        arr.put(o);
                    }
                }
            }catch (JSONException e){
                // A JSONException ends the loop, and the rows added before it stay in the returned
                // array.
                e.printStackTrace();
            }
        }
        return arr.toString();
    }

    @Override
    public String toString() {
        return "photos{" +
                "filePath='" + filePath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", photo_id=" + photo_id +
                '}';
    }

    public static List<photos> getList(int photo_id){
        return new Select()
                .from(photos.class)
                .where("photo_id = ?", photo_id)
                .execute();
    }

    /**
     * Every row whose _id equals Id gets the new photo_id and is saved one at a time.
     */
    public static void update_server_id(long Id, int server_id){
        List<photos> ph = new Select()
                .from(photos.class)
                .where("_id = ?", Id)
                .execute();
        for (photos p : ph){
            p.photo_id = server_id;
            p.save();
        }
    }

    /**
     * Also empties the photoIsSended table, so both are cleared together.
     */
    public static void deleteAll(){

        new Delete()
                .from(photos.class)
                .execute();

        new Delete()
                .from(photoIsSended.class)
                .execute();

    }


    public static void updateById(Long photoRealId){

        // Matches on the framework Id key, not on the _id column used elsewhere.
        new Update(photos.class)
                .set("photo_is_sended = ?", 1)
                .where("Id = ?", photoRealId).execute();

    }

    public static List<photos> getAll() {
        return new Select()
                .from(photos.class)
                .execute();
    }

    /**
     * Grouping by _id gives one row per _id, with the highest _id first.
     */
    public static List<photos> getAllSendedOrNotGroupById(int photo_is_sended) {
        return new Select()
                .from(photos.class)
                .where("photo_is_sended = ?", photo_is_sended)
                .orderBy("_id DESC")
                .groupBy("_id")
                .execute();
    }

    public static void deleteById(int photo_id){
        // A photo_id of 0 is skipped, so rows without a server id are never removed here.
        if(photo_id==0)return;
        List<photos> files = getList(photo_id);

        for(photos ph : files){
            // The files are removed first, because their paths are read from the rows deleted
            // below.
            if (new File(ph.filePath).exists())
                new File(ph.filePath).delete();
        }

        new Delete()
                .from(photos.class)
                .where("photo_id = ?", photo_id)
                .execute();

    }
}
