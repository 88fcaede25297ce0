/*
 * Stores extra per-route records through ActiveAndroid. Each record is keyed by route_id together
 * with an id1/id2 pair, with their types, and holds its data as a JSON string. The methods delete
 * or list a route's records, or fetch the one record for a given pair.
 */
package lt.meldavik.fotokameraapp.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "marsruto_papildomi_taskai")
public class marsruto_papildomi_taskai extends Model {
    @Column(name = "route_id")
    public int route_id;
    @Column(name = "id1")
    public int id1;
    @Column(name = "id2")
    public int id2;
    @Column(name = "type1")
    public int type1;
    @Column(name = "type2")
    public int type2;
    @Column(name = "encoded_array_json")
    public String encoded_array_json;


    public void deleteByRouteId(int route_id){
        new Delete().from(marsruto_papildomi_taskai.class).where("route_id = ?", route_id).execute();
    }

    public List<marsruto_papildomi_taskai> get(int route_id){
       // Returned in Id order, which is the order the rows were saved in.
       return new Select().from(marsruto_papildomi_taskai.class).where("route_id = ?", route_id).orderBy("Id").execute();
    }

    /**
     * Returns one row for the exact route_id, id1 and id2 combination, or null when none exists.
     */
    public marsruto_papildomi_taskai getPart(int route_id, int id1, int id2){
        return new Select().from(marsruto_papildomi_taskai.class).where("route_id = ? AND id1 = ? AND id2 = ?", route_id, id1, id2).executeSingle();
    }

    public static void deleteAll(){
        new Delete().from(marsruto_papildomi_taskai.class).execute();
    }

    @Override
    public String toString() {
        return "marsruto_papildomi_taskai{" +
                "route_id=" + route_id +
                ", id1=" + id1 +
                ", id2=" + id2 +
                ", type1=" + type1 +
                ", type2=" + type2 +
                ", encoded_array_json='" + encoded_array_json + '\'' +
                '}';
    }
}
