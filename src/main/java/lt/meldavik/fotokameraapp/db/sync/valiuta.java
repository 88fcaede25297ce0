/*
 * ActiveAndroid model for the valiuta table, which holds an _id and a single pavadinimas. The
 * constructor that takes arguments inserts a row at once. The static helpers list rows, find a
 * row's position by _id, look up its pavadinimas, or clear the table.
 */
package lt.meldavik.fotokameraapp.db.sync;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "valiuta")
public class valiuta extends Model {
    @Column(name = "_id")
    public int _id;

    @Column(name = "pavadinimas")
    public String pavadinimas;

    /**
     * Left empty for the library, which creates objects when it loads rows.
     */
    public valiuta() {

    }

    public valiuta(int _id, String pavadinimas) {
        this._id = _id;
        this.pavadinimas = pavadinimas;
        this.save();
    }

    public static List<valiuta> getAll() {
        return new Select().from(valiuta.class).execute();
    }

    /**
     * Returns the 1-based position of the first row with this _id in the unordered result, or 0 if
     * no row has it. Example: rows with _id 2, 5, 8 give getNr(8) = 3.
     */
    public static int getNr(int _id) {
        List<valiuta> list = new Select().from(valiuta.class).execute();
        int i = 0;
        boolean okay = false;
        boolean fin = false;

        if (list != null) {
            for (valiuta item : list) {
                i++;

                if (item._id == _id) {
                    okay = true;
                    break;
                }
            }
        }

        if (okay) {
            fin = true;
        }

        if (fin) {
            return i;
        } else {
            return 0;
        }
    }

    /**
     * lang is not used, because the table has a single name column. A missing row returns a fixed
     * error string rather than null.
     */
    public static String pavadinimas(int id, String lang){
        valiuta kalbu = new Select("pavadinimas").from(valiuta.class)
                .where("_id = ?", id)
                .executeSingle();
        if (kalbu != null) {
            return kalbu.pavadinimas;
        } else {
            return "KLAIDA SU KALBOS TIPAIS 'valiuta'";
        }
    }

    public static void deleteAll(){
        new Delete().from(valiuta.class).execute();
    }
}
