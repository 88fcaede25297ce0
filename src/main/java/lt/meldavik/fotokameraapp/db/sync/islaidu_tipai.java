/*
 * ActiveAndroid model for the islaidu_tipai table, where each row holds an _id, a base pavadinimas
 * and optional en_ and ru_ variants. The constructors that take arguments insert a row at once.
 * The static helpers read the whole table, or one row by _id. Both pavadinimas methods choose a
 * column from a code of "lt", "en" or "ru" and fall back to the base column. deleteAll removes
 * every row.
 */
package lt.meldavik.fotokameraapp.db.sync;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "islaidu_tipai")
public class islaidu_tipai extends Model {

    /**
     * Lookup key for getNr and the static pavadinimas. The constructors take it from the caller,
     * and nothing here checks that it is unique.
     */
    @Column(name = "_id")
    public int _id;

    @Column(name = "pavadinimas")
    public String pavadinimas;

    @Column(name = "en_pavadinimas")
    public String en_pavadinimas;

    @Column(name = "ru_pavadinimas")
    public String ru_pavadinimas;

    /**
     * Left empty for the library, which creates objects of this class when it loads rows from a
     * query.
     */
    public islaidu_tipai() {

    }


    /**
     * Saves immediately, so each call inserts a new row. en_pavadinimas and ru_pavadinimas stay
     * null, so the language lookups return pavadinimas.
     */
    public islaidu_tipai(int _id, String pavadinimas) {
        this._id = _id;
        this.pavadinimas = pavadinimas;
        this.save();
    }

    public islaidu_tipai(int _id, String pavadinimas, String en_pavadinimas, String ru_pavadinimas) {
        this._id = _id;
        this.pavadinimas = pavadinimas;
        this.en_pavadinimas = en_pavadinimas;
        this.ru_pavadinimas = ru_pavadinimas;
        this.save();
    }

    public static List<islaidu_tipai> getAll() {
        return new Select().from(islaidu_tipai.class).execute();
    }

    /**
     * Returns the 1-based position of the first row whose _id matches, in the order the unordered
     * select returns. It returns 0 when nothing matches or the table is empty. Example: rows with
     * _id 7, 3, 9 give getNr(3) = 2 and getNr(5) = 0.
     */
    public static int getNr(int _id) {
        List<islaidu_tipai> list = new Select().from(islaidu_tipai.class).execute();
        int count = 0;
        boolean okay = false;
        boolean fin = false;

        if (list != null) {
            for (islaidu_tipai item : list) {
                count++;

                if (item._id == _id) {
                    okay = true;
                    break;
                }
            }
        }

        // okay is set only just before the break. Without a match the loop runs to the end and
        // count equals the row total, so count must not be returned in that case.
        if (okay) {
            fin = true;
        }

        if (fin) {
            return count;
        } else {
            return 0;
        }
    }

    /**
     * Loads the single row with this _id and picks a column by language code. A missing row gives
     * a fixed string, not null. For "lt" the base column is returned even when it is null. A null
     * lang throws NullPointerException, because equals is called on it.
     */
    public static String pavadinimas(int id, String lang) {
        islaidu_tipai kalbu = new Select().from(islaidu_tipai.class).where("_id = ?", id).executeSingle();

        if (kalbu != null) {
            if (lang.equals("lt")) {
                return kalbu.pavadinimas;
            } else {
                if (lang.equals("en")) {
                    // A translation counts as missing when it is null or only one character long,
                    // so a one-letter en_pavadinimas also falls back to pavadinimas.
                    if (kalbu.en_pavadinimas != null && kalbu.en_pavadinimas.length() > 1) {
                        return kalbu.en_pavadinimas;
                    } else {
                        return kalbu.pavadinimas;
                    }
                } else {
                    if (lang.equals("ru")) {
                        if (kalbu.ru_pavadinimas != null && kalbu.ru_pavadinimas.length() > 1) {
                            return kalbu.ru_pavadinimas;
                        } else {
                            return kalbu.pavadinimas;
                        }
                    } else {
                        // Any code other than lt, en or ru ends here, including "LT", because
                        // equals is case-sensitive.
                        return "KLAIDA SU KALBOS TIPAIS 'islaidos grynais'";
                    }
                }
            }
        } else {
            return "Nėra išlaidų tipo";
        }
    }

    /**
     * Makes the same choice as the static version, but on an object already loaded, for example
     * from getAll, so no extra query is run.
     */
    public String pavadinimas(String lang){
        if (lang.equals("lt")) {
            return this.pavadinimas;
        } else {
            if (lang.equals("en")) {
                if (this.en_pavadinimas != null && this.en_pavadinimas.length() > 1) {
                    return this.en_pavadinimas;
                } else {
                    return this.pavadinimas;
                }
            } else {
                if (lang.equals("ru")) {
                    if (this.ru_pavadinimas != null && this.ru_pavadinimas.length() > 1) {
                        return this.ru_pavadinimas;
                    } else {
                        return this.pavadinimas;
                    }
                } else {
                    return "KLAIDA SU KALBOS TIPAIS 'islaidos grynais'";
                }
            }
        }
    }

    public static void deleteAll() {
        new Delete().from(islaidu_tipai.class).execute();
    }
}
