/*
 * ActiveAndroid model for the keliones_lapas table, whose rows are looked up by reiso_nr or by
 * ActiveAndroid's Id key. The class also offers a bulk delete and a toString that lists every
 * field.
 */
package lt.meldavik.fotokameraapp.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "keliones_lapas")
public class keliones_lapas extends Model {

    @Column(name = "reiso_nr")
    public int reiso_nr;

    @Column(name = "reiso_pavadinimas")
    public String reiso_pavadinimas;

    /**
     * On older databases, this column, vilkiko_nr, priekabos_id_infotranse, priekabos_nr and
     * vairuotojas2 are added by schema step 86.
     */
    @Column(name = "vilkiko_id_infotranse")
    public int vilkiko_id_infotranse;

    @Column(name = "vilkiko_nr")
    public String vilkiko_nr;

    @Column(name = "priekabos_id_infotranse")
    public int priekabos_id_infotranse;

    @Column(name = "priekabos_nr")
    public String priekabos_nr;

    @Column(name = "data_nuo")
    public long data_nuo;

    @Column(name = "data_iki")
    public long data_iki;

    @Column(name = "spidometras_pradzioje")
    public int spidometras_pradzioje;

    @Column(name = "spidometras_pabaigoje")
    public int spidometras_pabaigoje;

    @Column(name = "papildomi_km")
    public int papildomi_km;

    @Column(name = "kuras_pradzioje")
    public int kuras_pradzioje;

    @Column(name = "kuras_pabaigoje")
    public int kuras_pabaigoje;

    @Column(name = "pastabos")
    public String pastabos;

    @Column(name = "vairuotojas")
    public String vairuotojas;

    @Column(name = "vairuotojas2")
    public String vairuotojas2;

    @Column(name = "aktualus")
    public int aktualus;

    @Column(name = "webasto_info")
    public int webasto_info;

    @Column(name = "motovalandos_pradzioje")
    public int motovalandos_pradzioje;

    @Column(name = "motovalandos_pabaigoje")
    public int motovalandos_pabaigoje;

    /**
     * This column and ivede_savo_id are added to older databases by schema step 85.
     */
    @Column(name = "sukurtas_vairuotojo")
    public int sukurtas_vairuotojo;

    @Column(name = "ivede_savo_id")
    public String ivede_savo_id;

    /**
     * Returns all rows sorted in ascending reiso_nr order.
     */
    public static List<keliones_lapas> getAll(){
        return new Select()
                .from(keliones_lapas.class)
                .orderBy("reiso_nr")
                .execute();
    }

    /**
     * Looks up by reiso_nr, not by the row Id; it returns null when nothing matches and only the
     * first row when several share the number.
     */
    public static keliones_lapas getById(int id){
        return new Select()
                .from(keliones_lapas.class)
                .where("reiso_nr = ?", id)
                .executeSingle();
    }

    /**
     * Matches ActiveAndroid's Id primary key, the value Model.getId() returns for a saved row,
     * instead of reiso_nr.
     */
    public static keliones_lapas getByRowId(long id){
        return new Select()
                .from(keliones_lapas.class)
                .where("Id = ?", id)
                .executeSingle();
    }

    /**
     * Runs the same reiso_nr query as getById and likewise returns one whole row or null.
     */
    public static keliones_lapas getPartById(int id){
        return new Select()
                .from(keliones_lapas.class)
                .where("reiso_nr = ?", id)
                .executeSingle();
    }

    /**
     * Removes every row in one statement; the reiso_nr index created on a fresh install stays in
     * place.
     */
    public static void deleteAll(){
        new Delete()
                .from(keliones_lapas.class)
                .execute();
    }

    @Override
    public String toString() {
        // Lists every column field in declaration order; String fields are wrapped in single
        // quotes, so a null value prints as 'null'.
        return "keliones_lapas{" +
                "reiso_nr=" + reiso_nr +
                ", reiso_pavadinimas='" + reiso_pavadinimas + '\'' +
                ", vilkiko_id_infotranse=" + vilkiko_id_infotranse +
                ", vilkiko_nr='" + vilkiko_nr + '\'' +
                ", priekabos_id_infotranse=" + priekabos_id_infotranse +
                ", priekabos_nr='" + priekabos_nr + '\'' +
                ", data_nuo=" + data_nuo +
                ", data_iki=" + data_iki +
                ", spidometras_pradzioje=" + spidometras_pradzioje +
                ", spidometras_pabaigoje=" + spidometras_pabaigoje +
                ", papildomi_km=" + papildomi_km +
                ", kuras_pradzioje=" + kuras_pradzioje +
                ", kuras_pabaigoje=" + kuras_pabaigoje +
                ", pastabos='" + pastabos + '\'' +
                ", vairuotojas='" + vairuotojas + '\'' +
                ", vairuotojas2='" + vairuotojas2 + '\'' +
                ", aktualus=" + aktualus +
                ", webasto_info=" + webasto_info +
                ", motovalandos_pradzioje=" + motovalandos_pradzioje +
                ", motovalandos_pabaigoje=" + motovalandos_pabaigoje +
                ", sukurtas_vairuotojo=" + sukurtas_vairuotojo +
                ", ivede_savo_id='" + ivede_savo_id + '\'' +
                '}';
    }

}
