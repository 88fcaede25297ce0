/*
 * ActiveAndroid model for the fileList table, with lookups and deletes keyed either by the _id
 * column or by fileId.
 */
package lt.meldavik.fotokameraapp.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "fileList")
public class fileList extends Model {

    @Column(name = "_id")
    public int _id;

    @Column(name = "fileId")
    public int fileId;

    @Column(name = "filename")
    public String filename;

    @Column(name = "isDownloaded")
    public int isDownloaded;

    @Column(name = "isSettings")
    public int isSettings;

    @Column(name = "isRoute")
    public int isRoute;

    @Column(name = "isRouteId")
    public int isRouteId;

    /**
     * Matches the _id column, not ActiveAndroid's Id key or fileId, and returns every matching row
     * as a list.
     */
    public List<fileList> getFileList(int id){
        return new Select()
                .from(fileList.class)
                .where(" _id = ? ", id)
                .execute();
    }

    /**
     * Matches fileId and returns a single row, or null when none matches; if several rows share a
     * fileId, only one of them comes back.
     */
    public fileList getFile(int id){
        return new Select()
                .from(fileList.class)
                .where(" fileId = ? ", id)
                .executeSingle();
    }

    public static void deleteAll()
    {
        new Delete()
                .from(fileList.class)
                .execute();
    }

    /**
     * Removes every row with that fileId; only the argument is used, not the instance's own
     * fields.
     */
    public void deleteByFileId(int id)
    {
        new Delete()
                .from(fileList.class)
                .where("fileId = ?", id)
                .execute();
    }

}
