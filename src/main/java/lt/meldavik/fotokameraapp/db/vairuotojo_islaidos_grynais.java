/*
 * Stores cash expense receipts, one row per receipt, tied to a trip by reiso_nr, and lets callers
 * step through them by the framework's Id key. maziauUz and daugiauUz find the previous and next
 * Id across the whole table, and paskutinis finds the highest Id of one trip. All three return 0
 * when no row matches, so 0 means "none". getAll(reiso_nr) lists one trip's receipts by receipt
 * date.
 */
package lt.meldavik.fotokameraapp.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "vairuotojo_islaidos_grynais")
public class vairuotojo_islaidos_grynais extends Model {

    @Column(name = "k_lapas_Id")
    public long k_lapas_Id;

    @Column(name = "islaidu_id")
    public int islaidu_id;

    @Column(name = "reiso_nr")
    public int reiso_nr;

    @Column(name = "vairuotojo_id")
    public int vairuotojo_id;

    /**
     * Integer date, used as the sort key in getAll(reiso_nr).
     */
    @Column(name = "kvito_data")
    public int kvito_data;

    @Column(name = "salies_id")
    public int salies_id;

    @Column(name = "valiutos_id")
    public int valiutos_id;

    @Column(name = "kiekis_viso")
    public double kiekis_viso;

    @Column(name = "kiekis_i_priekaba")
    public double kiekis_i_priekaba;

    @Column(name = "suma_su_pvm_valiuta")
    public double suma_su_pvm_valiuta;

    @Column(name = "suma_be_pvm_valiuta")
    public double suma_be_pvm_valiuta;

    @Column(name = "pvm_suma_valiuta")
    public double pvm_suma_valiuta;

    @Column(name = "ivedimo_data")
    public int ivedimo_data;

    @Column(name = "atnaujinimo_data")
    public int atnaujinimo_data;


    /**
     * Looks up by the framework Id; the result is null when no row has that Id.
     */
    public static vairuotojo_islaidos_grynais getById(long Id){
        return  new Select()
                .from(vairuotojo_islaidos_grynais.class)
                .where(" Id = ?", Id)
                .executeSingle();
    }

    /**
     * Instance method that returns every row of the table, whatever this object holds.
     */
    public List<vairuotojo_islaidos_grynais> getAll(){
        return  new Select()
                .from(vairuotojo_islaidos_grynais.class)
                .execute();
    }

    public static List<vairuotojo_islaidos_grynais> getAll(int reiso_nr){
        return  new Select()
                .from(vairuotojo_islaidos_grynais.class)
                .where("reiso_nr = ?", reiso_nr)
                .orderBy("kvito_data")
                .execute();
    }


    /**
     * Only the Id column is selected, which is all d.getId() needs. Example: with Ids 3, 7 and 9,
     * maziauUz(7) gives 3 and maziauUz(3) gives 0.
     */
    public static long maziauUz(long Id){
        vairuotojo_islaidos_grynais d =
                new Select("Id").
                        from(vairuotojo_islaidos_grynais.class).
                        where("Id < ?",Id).
                        orderBy("Id DESC").executeSingle();

        return d!=null? d.getId():0;
    }


    /**
     * The smallest Id above the given one; with Ids 3, 7 and 9, daugiauUz(7) gives 9 and
     * daugiauUz(9) gives 0.
     */
    public static long daugiauUz(long Id){
        vairuotojo_islaidos_grynais d =
                new Select("Id").
                        from(vairuotojo_islaidos_grynais.class).
                        where("Id > ?",Id).
                        orderBy("Id ASC").executeSingle();

        return d!=null? d.getId():0;
    }

    /**
     * The highest Id among the trip's rows, or 0 when the trip has none.
     */
    public static long paskutinis(int reiso_nr){
        vairuotojo_islaidos_grynais d =
                new Select("Id").
                        from(vairuotojo_islaidos_grynais.class).
                        where("reiso_nr = ?",reiso_nr).
                        orderBy("Id DESC").executeSingle();

        return d!=null? d.getId():0;
    }

    /**
     * Id is the primary key, so at most one row is removed.
     */
    public static void deleteById(long Id){
        new Delete()
                .from(vairuotojo_islaidos_grynais.class)
                .where("Id = ?", Id)
                .execute();
    }

    public static void deleteAll(){
        new Delete()
                .from(vairuotojo_islaidos_grynais.class)
                .execute();
    }

    @Override
    public String toString() {
        return "vairuotojo_islaidos_grynais{" +
                "reiso_nr=" + reiso_nr +
                ", vairuotojo_id=" + vairuotojo_id +
                ", kvito_data=" + kvito_data +
                ", salies_id=" + salies_id +
                ", valiutos_id=" + valiutos_id +
                ", kiekis_viso=" + kiekis_viso +
                ", kiekis_i_priekaba=" + kiekis_i_priekaba +
                ", suma_su_pvm_valiuta=" + suma_su_pvm_valiuta +
                ", suma_be_pvm_valiuta=" + suma_be_pvm_valiuta +
                ", pvm_suma_valiuta=" + pvm_suma_valiuta +
                ", ivedimo_data=" + ivedimo_data +
                ", atnaujinimo_data=" + atnaujinimo_data +
                '}';
    }
}
