/*
 * Holds question texts in three languages, ordered by nr, and steps through them. sekantis takes
 * the _id of the current question and returns the one with the next higher nr. klausimas picks the
 * text that matches the app's language resource, falling back to the Lithuanian text.
 */
package lt.meldavik.fotokameraapp.db;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import lt.meldavik.fotokameraapp.R;

@Table(name = "vadybininko_galimi_klausimai")
public class vadybininko_galimi_klausimai extends Model{

    @Column(name = "_id")
    public int _id;

    @Column(name = "klausimas_lt")
    public String klasuimas_lt;

    @Column(name = "klausimas_en")
    public String klasuimas_en;

    @Column(name = "klausimas_ru")
    public String klasuimas_ru;

    @Column(name = "nr")
    public int nr;

    /**
     * Reads only the table, not this object. With an unknown _id it returns the row with the
     * lowest nr; for the question with the highest nr it finds nothing higher and returns null.
     * Example: nr values 1, 2 and 5 with the current question at nr 2 give the row with nr 5.
     */
    public vadybininko_galimi_klausimai sekantis(int zinute_id){

        vadybininko_galimi_klausimai z = new Select()
                .from(vadybininko_galimi_klausimai.class)
                .where("_id = ?", zinute_id)
                .orderBy("nr")
                .executeSingle();

        if(z==null){
            return new Select()
                    .from(vadybininko_galimi_klausimai.class)
                    .orderBy("nr ASC")
                    .executeSingle();
        }else{
            return new Select()
                    .from(vadybininko_galimi_klausimai.class)
                    .where("nr > ?", z.nr)
                    .orderBy("nr ASC")
                    .executeSingle();
        }
    }

    public String klausimas(Context context){

        String lang = context.getString(R.string.language);
        if(lang.equals("lt")){
            return klasuimas_lt;
        }else if(lang.equals("en")){
            // A translation is used only when it is longer than one character; null, empty or
            // one-character text falls back to klasuimas_lt.
            if(klasuimas_en!=null && klasuimas_en.length()>1){
                return klasuimas_en;
            }else{
                return klasuimas_lt;
            }
        }else if(lang.equals("ru")){
            if(klasuimas_ru!=null && klasuimas_ru.length()>1){
                return klasuimas_ru;
            }else{
                return klasuimas_lt;
            }
        }else {
            // Any other language gets this fixed placeholder text.
            return "** ** **";
        }
    }

    public static void deleteAll(){
            new Delete()
                    .from(vadybininko_galimi_klausimai.class)
                    .execute();
    }

    @Override
    public String toString() {
        return "vadybininko_galimi_klausimai{" +
                "_id=" + _id +
                ", klasuimas_lt='" + klasuimas_lt + '\'' +
                ", klasuimas_en='" + klasuimas_en + '\'' +
                ", klasuimas_ru='" + klasuimas_ru + '\'' +
                ", nr=" + nr +
                '}';
    }
}
