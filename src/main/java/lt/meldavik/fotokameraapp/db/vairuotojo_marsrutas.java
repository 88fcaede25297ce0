/*
 * Stores the stops of a trip, linked by reiso_nr and ordered within it by eil_nr. pertvarkyti
 * renumbers a trip's stops as 1, 2, 3 and so on. The lookups maziauUz, daugiauUz and paskutinis
 * navigate by eil_nr and return the framework Id of the row they find, or 0 when none matches.
 */
package lt.meldavik.fotokameraapp.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "vairuotojo_marsrutas")
public class vairuotojo_marsrutas extends Model {

    @Column(name = "spidometro_km")
    public int spidometro_km;

    @Column(name = "km")
    public int km;

    @Column(name = "tonos")
    public double tonos;

    @Column(name = "atvykimo_data")
    public int atvykimo_data;

    @Column(name = "isvykimo_data")
    public int isvykimo_data;

    @Column(name = "_I")
    public String _I;

    @Column(name = "_IS")
    public String _IS;

    @Column(name = "salies_id")
    public int salies_id;

    @Column(name = "reiso_nr")
    public int reiso_nr;

    @Column(name = "eil_nr")
    public int eil_nr;


    public static vairuotojo_marsrutas getById(long Id){
        return  new Select()
                .from(vairuotojo_marsrutas.class)
                .where("Id = ?", Id)
                .executeSingle();
    }

    /**
     * Requests only _I, eil_nr, atvykimo_data and salies_id of the stop with the highest eil_nr,
     * so only those fields should be read from the result; null when the trip has no stops.
     */
    public static vairuotojo_marsrutas getPartByLast(int reisoNr){
        return  new Select(" _I, eil_nr, atvykimo_data, salies_id ")
                .from(vairuotojo_marsrutas.class)
                .where("reiso_nr = ?", reisoNr)
                .orderBy("eil_nr DESC")
                .executeSingle();
    }

    /**
     * Closes gaps in eil_nr by saving each stop with its position in ascending order; for example,
     * 2, 5 and 9 become 1, 2 and 3. Stops that share one eil_nr come out in an order SQL does not
     * fix. Each row is saved with its own write.
     */
    public static void pertvarkyti(int reisoNr){

        List<vairuotojo_marsrutas> list = new Select()
                .from(vairuotojo_marsrutas.class)
                .where("reiso_nr = ?", reisoNr)
                .orderBy("eil_nr ASC")
                .execute();
        if(list!=null){
            int eilNr=1;
            for (vairuotojo_marsrutas m : list){
                m.eil_nr = eilNr;
                m.save();
                eilNr++;
            }
        }
    }

    /**
     * There is no ORDER BY here, so eil_nr alone gives the sequence.
     */
    public static List<vairuotojo_marsrutas> getAll(int reisoNr){
        return  new Select()
                .from(vairuotojo_marsrutas.class)
                .where("reiso_nr = ?", reisoNr)
                .execute();
    }


    /**
     * Compares eil_nr over the whole table, not within one trip; with eil_nr 1, 2 and 3,
     * maziauUz(2) returns the Id of the stop at 1, and maziauUz(1) returns 0.
     */
    public static long maziauUz(int eil_nr){
        vairuotojo_marsrutas d =
                new Select("Id").
                        from(vairuotojo_marsrutas.class).
                        where("eil_nr < ?",eil_nr).
                        orderBy("eil_nr DESC").executeSingle();

        return d!=null? d.getId():0;
    }


    /**
     * Returns the Id of the stop with the next higher eil_nr in the table, or 0 when the argument
     * is already the highest.
     */
    public static long daugiauUz(int eil_nr){
        vairuotojo_marsrutas d =
                new Select("Id").
                        from(vairuotojo_marsrutas.class).
                        where("eil_nr > ?",eil_nr).
                        orderBy("eil_nr ASC").executeSingle();

        return d!=null? d.getId():0;
    }

    /**
     * Returns the Id of the trip's stop with the highest eil_nr, or 0 when the trip has no stops.
     */
    public static long paskutinis(int reisoNr){
        vairuotojo_marsrutas d =
                new Select("Id").
                        from(vairuotojo_marsrutas.class).
                        where("reiso_nr = ?",reisoNr).
                        orderBy("eil_nr DESC").executeSingle();

        return d!=null? d.getId():0;
    }

    public static void deleteAll(){
        new Delete()
                .from(vairuotojo_marsrutas.class)
                .execute();
    }

    @Override
    public String toString() {
        return "vairuotojo_marsrutas{" +
                "spidometro_km=" + spidometro_km +
                ", km=" + km +
                ", tonos=" + tonos +
                ", atvykimo_data=" + atvykimo_data +
                ", isvykimo_data=" + isvykimo_data +
                ", _I='" + _I + '\'' +
                ", _IS='" + _IS + '\'' +
                ", salies_id=" + salies_id +
                ", reiso_nr=" + reiso_nr +
                ", eil_nr=" + eil_nr +
                '}';
    }
}
