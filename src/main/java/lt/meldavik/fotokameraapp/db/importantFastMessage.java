/*
 * ActiveAndroid model for a queue of typed payloads: each row holds an object as text, a numeric
 * type code, a timestamp in Data and a read counter in repeat_time. getAll prunes stale rows,
 * returns the rest and then raises every counter.
 */
package lt.meldavik.fotokameraapp.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.util.List;

@Table(name = "importantFastMessage")
public class importantFastMessage extends Model {

    @Column(name = "object_type")
    public int object_type;

    @Column(name = "type")
    public String type;

    @Column(name = "object")
    public String object;

    @Column(name = "Data")
    public int Data;

    @Column(name = "repeat_time")
    public int repeat_time;

    public static void remove(int id){
        new Delete().from(importantFastMessage.class)
                .where(" Id = ? ", id)
                .executeSingle();
    }

    public static List<importantFastMessage> getAll(){

        // Cutoff in Unix seconds one day back; for example, a clock of 1,000,086,400 s gives
        // 1,000,000,000. Data must hold seconds for this comparison to mean one day.
        int daysAgo = (int) (System.currentTimeMillis() / 1000L);
        daysAgo -= 60 * 60 * 24;

        // Only rows older than the cutoff and read fewer than 4 times are removed; a row with
        // repeat_time 4 or more stays however old it is.
        new Delete().from(importantFastMessage.class)
                .where(" Data < ? AND repeat_time < ? ", daysAgo, 4)
                .execute();

        List<importantFastMessage> imp = new Select()
                .from(importantFastMessage.class)
                .execute();

        // Every row's counter is raised after the select, so the returned objects still carry the
        // values from before this call.
        new Update(importantFastMessage.class)
                .set("repeat_time = repeat_time + ?", 1)
                .execute();

        return imp;
    }

    public static void deleteAll(){
        new Delete().from(importantFastMessage.class)
                .execute();
    }

    // class java.lang.Integer
    // class java.lang.String
    // class org.json.JSONArray
    // class org.json.JSONObject
    public static int getTypeNumberByClass(String className){
        // Expects the text of Class.toString(), e.g. String.class.toString() gives "class
        // java.lang.String", which maps to 4; any other name gives 0, and a null name throws
        // NullPointerException from the string switch.
        int type = 0;
        switch(className){
            case "class org.json.JSONObject":
                type = 1;
                break;
            case "class org.json.JSONArray":
                type = 2;
                break;
            case "class java.lang.Integer":
                type = 3;
                break;
            case "class java.lang.String":
                type = 4;
                break;
        }
        return type;
    }

}
