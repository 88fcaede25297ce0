/*
 * Holds the user's data in the "userData" table, read as a single row: getUser returns the first
 * row or null, userExist tests for that row, and removeUser deletes every row.
 */
package lt.meldavik.fotokameraapp.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

@Table(name = "userData")
public class thisUserData extends Model {

    @Column(name = "Uid")
    public int Uid;

    @Column(name = "databaseName")
    public String databaseName;

    @Column(name = "phoneNumber")
    public String phoneNumber;

    @Column(name = "password")
    public String password;

    @Column(name = "sendErrors")
    public int sendErrors;

    @Column(name = "haveUpgrades")
    public int haveUpgrades;


    public static thisUserData getUser() {
        return new Select()
                .from(thisUserData.class)
                .executeSingle();
    }

    /**
     * Queries the table rather than this object, so the answer is the same on any instance.
     */
    public boolean userExist() {
        return thisUserData.getUser() != null;
    }


    public void removeUser() {
        new Delete()
                .from(thisUserData.class)
                .execute();
    }
}
