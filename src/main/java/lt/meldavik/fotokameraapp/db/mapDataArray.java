/*
 * Stores the ordered points of each route through ActiveAndroid, linked to a header by routeId and
 * ordered by nr. The static helpers keep the aktualus flag on the current point. The usual
 * sequence is to clear the flag across a route with pazymeti_visus_taskus_kaip_neaktualius, then
 * set it on the first eligible point with pazymeti_pirma_taska_kaip_aktualu.
 * turi_bent_viena_aktualu checks the result. The remaining methods fetch points by _id, by Id, by
 * route or by reiso_nr, or fetch the next point after a given nr.
 */
package lt.meldavik.fotokameraapp.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "mapDataArray")
public class mapDataArray extends Model {
    @Column(name = "routeId")
    public int routeId;
    @Column(name = "_id")
    public int _id;
    @Column(name = "nr")
    public int nr;
    @Column(name = "lat")
    public double lat;
    @Column(name = "lng")
    public double lng;
    @Column(name = "date")
    public int date;
    @Column(name = "dateFromInput")
    public long dateFromInput;
    @Column(name = "type")
    public int type;
    @Column(name = "address")
    public String address;
    @Column(name = "miestas")
    public String miestas;
    @Column(name = "regionas")
    public String regionas;
    @Column(name = "status")
    public int status;
    @Column(name = "note")
    public String note;
    @Column(name = "cargoNote")
    public String cargoNote;
    @Column(name = "km")
    public double km;
    @Column(name = "odo_km")
    public int odo_km;
    @Column(name = "iki_sekancio_tasko_km")
    public int iki_sekancio_tasko_km;
    @Column(name = "tonos_vadyb")
    public int tonos_vadyb;
    @Column(name = "tonos_vair")
    public int tonos_vair;
    @Column(name = "vienetai_vadyb")
    public int vienetai_vadyb;
    @Column(name = "vienetai_vair")
    public int vienetai_vair;
    @Column(name = "paleciu_sk")
    public int paleciu_sk;
    @Column(name = "ldm")
    public int ldm;
    @Column(name = "reiso_nr")
    public int reiso_nr;
    @Column(name = "salies_id")
    public int salies_id;
    @Column(name = "ref_nr")
    public String ref_nr;
    @Column(name = "vairuotojoPastabos")
    public String vairuotojoPastabos;
    @Column(name = "aktualus")
    public int aktualus;

    @Column(name = "uzs_krovin_nr")
    public String uzs_krovin_nr;
    @Column(name = "krov_pav")
    public String krov_pav;
    @Column(name = "kliento_pav")
    public String kliento_pav;
    @Column(name = "paskutinis_klausimo_id")
    public int paskutinis_klausimo_id;

    /**
     * Saves each flagged point of the route one by one. Rows of other routes and already cleared
     * rows are left untouched.
     */
    public static void pazymeti_visus_taskus_kaip_neaktualius(int route_id){
        List<mapDataArray> mda = new Select().from(mapDataArray.class).where("aktualus = ? AND routeId = ?", 1, route_id).execute();
        if(mda != null){
            for(mapDataArray task : mda){
                task.aktualus = 0;
                task.save();
            }
        }
    }

    /**
     * Picks the lowest nr point that is not flagged, not of type 2 and has status 0. If the flag
     * was not cleared first, a route can end up with two flagged points.
     */
    public static void pazymeti_pirma_taska_kaip_aktualu(int route_id){
        // PAZYMIMA PIRMA NEATLIKTA UZDUOTIS KAIP AKTUALI
        mapDataArray mdapda = new Select()
                .from(mapDataArray.class)
                .where("aktualus = ? AND routeId = ? AND type != ? AND status = ?", 0, route_id, 2, 0)
                .orderBy("nr ASC")
                .executeSingle();
        if(mdapda != null){
            mdapda.aktualus = 1;
            mdapda.save();
        }
    }

    /**
     * Uses the same filter as pazymeti_pirma_taska_kaip_aktualu but with aktualus = 1, so flagged
     * points of type 2 or with a nonzero status do not count.
     */
    public static boolean turi_bent_viena_aktualu(int route_id){
        mapDataArray mdapda = new Select("nr")
                .from(mapDataArray.class)
                .where("aktualus = ? AND routeId = ? AND type != ? AND status = ?", 1, route_id, 2, 0)
                .orderBy("nr ASC")
                .executeSingle();

        if(mdapda != null) return true;
        return false;
    }

    /**
     * Loads the _id of every point in the route just to test whether the list is non-empty.
     */
    public static boolean exist(int route_id){
        List<mapDataArray> mda = new Select("_id").from(mapDataArray.class).where("routeId = ?", route_id).execute();
        return mda != null && mda.size() > 0;
    }

    /**
     * Matches the stored _id column. The nr ordering only decides which row comes back if several
     * share that _id.
     */
    public mapDataArray getFullRoute(int route_id_point_id){
        return new Select().from(mapDataArray.class)
                .where(" _id =? ", route_id_point_id )
                .orderBy(" nr ASC ")
                .executeSingle();
    }

    /**
     * The long overload matches the Model's own Id key instead of the _id column.
     */
    public mapDataArray getFullRoute(long id){
        return new Select().from(mapDataArray.class)
                .where(" Id =? ", id )
                .orderBy(" nr ASC ")
                .executeSingle();
    }

    /**
     * Returns null, not an empty list, when reiso_nr is 0 or negative. A positive number with no
     * matching rows gives whatever the query returns.
     */
    public List<mapDataArray> getFullRoute_pagalReisoNr(int reiso_nr){

        if(reiso_nr > 0) {

            List<mapDataArray> mdata_array = new Select().from(mapDataArray.class)
                    .where(" reiso_nr =? ", reiso_nr)
                    .orderBy(" nr ASC ")
                    .execute();
            if (mdata_array != null) {
                return mdata_array;
            }
        }
       return null;
    }

    /**
     * Returns all points of the route in nr order, or null for a route_id of 0 or below.
     */
    public List<mapDataArray> getFullRoute_pagalMarsrutoId(int route_id){
        if(route_id > 0) {
            List<mapDataArray> mdata_array = new Select().from(mapDataArray.class)
                    .where(" routeId =? ", route_id)
                    .orderBy(" nr ASC ")
                    .execute();
            if (mdata_array != null) {
                return mdata_array;
            }
        }
        return null;
    }

    /**
     * Same as the one-argument overload, except that points of type 2 are left out.
     */
    public List<mapDataArray> getFullRoute_pagalMarsrutoId(int route_id, boolean start_from_second_task){
        if(route_id > 0) {
            List<mapDataArray> mdata_array = new Select().from(mapDataArray.class)
                    .where(" routeId = ? AND type != ? ", route_id, 2)
                    .orderBy(" nr ASC ")
                    .execute();
            if (mdata_array != null) {
               return mdata_array;
            }
        }
        return null;
    }

    /**
     * Returns the point with the smallest nr above the given one. Example: points 1, 3, 4, 7 and
     * nr 3 give point 4. Past the last point the result is null.
     */
    public mapDataArray getNextPointId(int routeId, int nr){
        return new Select().from(mapDataArray.class)
                .where(" routeId = ? AND nr > ? ", routeId, nr)
                .orderBy(" nr ASC ")
                .executeSingle();
    }

    public static void deleteAll(){
        new Delete().from(mapDataArray.class).execute();
    }

    public mapDataArray(){}


    @Override
    public String toString() {
        return "mapDataArray{" +
                "routeId=" + routeId +
                ", _id=" + _id +
                ", nr=" + nr +
                ", lat=" + lat +
                ", lng=" + lng +
                ", date=" + date +
                ", dateFromInput=" + dateFromInput +
                ", type=" + type +
                ", address='" + address + '\'' +
                ", miestas='" + miestas + '\'' +
                ", regionas='" + regionas + '\'' +
                ", status=" + status +
                ", note='" + note + '\'' +
                ", cargoNote='" + cargoNote + '\'' +
                ", km=" + km +
                ", odo_km=" + odo_km +
                ", tonos_vadyb=" + tonos_vadyb +
                ", tonos_vair=" + tonos_vair +
                ", reiso_nr=" + reiso_nr +
                ", salies_id=" + salies_id +
                ", ref_nr=" + ref_nr +
                ", vairuotojoPastabos='" + vairuotojoPastabos + '\'' +
                '}';
    }
}
