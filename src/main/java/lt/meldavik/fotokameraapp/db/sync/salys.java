/*
 * ActiveAndroid model for rows that pair an _id with a trumpinys code, a base pavadinimas and
 * optional en_ and ru_ variants. There is no @Table annotation, so the library takes the table
 * name from the class. The constructors that take arguments insert a row at once. The static
 * helpers list rows, find a row's position, or read one row's name or trumpinys by _id, and return
 * placeholder strings when the row is absent. Language selection falls back to the base
 * pavadinimas when a translation is null or too short.
 */
package lt.meldavik.fotokameraapp.db.sync;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

public class salys extends Model {
	
	@Column(name = "_id")
    public int _id;
	
	@Column(name = "trumpinys")
    public String trumpinys;

    @Column(name = "pavadinimas")
    public String pavadinimas;

    @Column(name = "en_pavadinimas")
    public String en_pavadinimas;

    @Column(name = "ru_pavadinimas")
    public String ru_pavadinimas;
	
	
	/**
	 * Left empty for the library, which creates objects of this class when it loads query results.
	 */
	public salys() {
		
	}
	
	/**
	 * Inserts a row at once. The translated columns stay null, so lookups in en or ru return
	 * pavadinimas.
	 */
	public salys(int _id, String trumpinys, String pavadinimas) {
		this._id = _id;
		this.pavadinimas = pavadinimas;
		this.trumpinys = trumpinys;
        this.save();
	}

    public salys(int _id, String trumpinys, String pavadinimas, String en_pavadinimas, String ru_pavadinimas) {
        this._id = _id;
        this.pavadinimas = pavadinimas;
        this.en_pavadinimas = en_pavadinimas;
        this.ru_pavadinimas = ru_pavadinimas;
        this.trumpinys = trumpinys;
        this.save();
    }

    public static List<salys> getAll(){
		return new Select()
        .from(salys.class)
        .execute();
	}
	
	/**
	 * Returns the 1-based position of the first row with this _id in the unordered select result,
	 * or 0 when no row has it. Example: rows with _id 4, 12 give getNr(12) = 2.
	 */
	public static int getNr(int _id){
		List<salys> list = new Select().from(salys.class).execute();
		int i = 0;
		boolean okay = false;
		boolean fin = false;
		
		if(list != null){
		    for(salys item : list)
		    {
		    	i++;
		
		    	if(item._id == _id){
		    		okay = true;
		    		break;
		    	}
		    }			
		}
		
		if(okay){
			fin = true;
		}
		
		if(fin){
			return i;
		} else {
			return 0;
		}
	}
	
	/**
	 * Selects only the three name columns, so _id and trumpinys on the returned object keep their
	 * defaults. A missing row yields "** ** **" instead of null.
	 */
	public static String pavadinimas(int id, String lang) {
		salys kalbu = new Select("pavadinimas, en_pavadinimas, ru_pavadinimas").from(salys.class)
        .where("_id = ?", id)
        .executeSingle();
		if(kalbu != null){
            if (lang.equals("lt")) {
                return kalbu.pavadinimas;
            } else {
                if (lang.equals("en")) {
                    // Null or single-character translations are treated as absent and replaced by
                    // pavadinimas. A null lang throws NullPointerException on equals.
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
                        return "KLAIDA SU KALBOS TIPAIS 'salys'";
                    }
                }
            }
		} else {
			return "** ** **";
		}
	}

    /**
     * Instance form of the same choice, for rows already in memory such as those from getAll.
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
                    return "KLAIDA SU KALBOS TIPAIS 'salys'";
                }
            }
        }
    }
	
	/**
	 * Reads only the trumpinys column. A missing row gives "**", while an existing row whose
	 * trumpinys is null returns null.
	 */
	public static String trumpinys(int id) {
		salys kalbu = new Select("trumpinys").from(salys.class)
        .where("_id = ?", id)
        .executeSingle();
		if(kalbu != null){
			return kalbu.trumpinys;
		} else {
			return "**";
		}
	}
	
	public static void deleteAll(){
		new Delete().from(salys.class).execute();
	}
	
}
