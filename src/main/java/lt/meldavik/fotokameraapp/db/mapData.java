/*
 * Stores route headers through ActiveAndroid and answers route queries. Each row is one route,
 * keyed by its own _id column, which is separate from the Id row key that the Model base class
 * keeps. Route points live in mapDataArray and are joined to a header by routeId equal to _id.
 * getRouteById and deleteThis work on the header and its points together. The instance query
 * methods read no fields of this, so any instance can serve as a query helper.
 */
package lt.meldavik.fotokameraapp.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

@Table(name = "mapData")
public class mapData extends Model {
    @Column(name = "_id")
    public int _id;
    @Column(name = "server_id")
    public int server_id;
    @Column(name = "aboutRoute")
    public String aboutRoute;
    @Column(name = "comment")
    public String comment;
    @Column(name = "date")
    public int date;
    @Column(name = "completed")
    public int completed;
    @Column(name = "currentActual")
    public int currentActual;
    @Column(name = "viso_km")
    public int viso_km;
    @Column(name = "viso_odo_km")
    public int viso_odo_km;
    @Column(name = "reiso_nr")
    public int reiso_nr;
    @Column(name = "ar_ptv")
    public int ar_ptv;
    @Column(name = "open_with_new_sygic")
    public int open_with_new_sygic;


    /**
     * Loads only the _id column of every row and returns the row count, or 0 when the query gives
     * null or an empty list.
     */
    public static int visoMarsrutu(){
       List<mapData> mapData_points = new Select("_id").from(mapData.class).execute();
       if(mapData_points != null && mapData_points.size() > 0)
           return mapData_points.size();
       else
           return 0;
    }

    /**
     * Matches on the stored _id column, not on the Model's Id, so it tells whether a header for
     * that route number exists.
     */
    public static boolean exist(int route_id){
        mapData mapdata = new Select("_id").from(mapData.class).where(" _id = ? ", route_id).executeSingle();
        if(mapdata != null)
            return true;
        else
            return false;
    }

    public static void deleteAll(){
        new Delete().from(mapData.class).execute();
    }

    /**
     * For completed 0, the route marked currentActual = 1 is put first. The other open routes
     * follow, newest Id first. Example: actual route 7, plus routes 3 and 5 saved in that order,
     * gives [7, 5, 3]. For any other completed value, no actual route is put in front.
     */
    public int[] getRoutes(int completed) {

        int actual_route_id = 0;

        // JEI SIC MAS KREIPIASI I ACTUAL MARSRUTUS
        if(completed == 0)
        {
            mapData md = new Select("_id").from(mapData.class).where("currentActual = ?", 1).executeSingle();
            if(md != null)
                actual_route_id = md._id;
        }

        // Excluding currentActual = 1 here keeps the actual route from showing up twice after it
        // has been put at the front.
        List<mapData> mdata = new Select(" _id ").from(mapData.class)
                .where(" completed = ? AND currentActual = ?", completed, 0)
                .orderBy(" Id DESC ")
                .execute();

        ArrayList<Integer> RouteArray = new ArrayList<>();

        if(actual_route_id > 0)
            RouteArray.add(actual_route_id);

        for(int i = 0; i < mdata.size(); i++){
            RouteArray.add(mdata.get(i)._id);
        }
        int routes[] = new int[RouteArray.size()];

        for(int i = 0; i < routes.length; i++){
            routes[i] = RouteArray.get(i);
        }
        return routes;
    }

    /**
     * Returns null when there is no header, even if points with that routeId exist. Otherwise the
     * points are passed in ascending nr order.
     */
    public fullRoute getRouteById(int route_id){

        mapData mdata = new Select().from(mapData.class)
                .where(" _id = ? ", route_id)
                .executeSingle();

        if(mdata != null){
            List<mapDataArray> mdata_array = new Select().from(mapDataArray.class)
                   .where(" routeId = ? ", route_id )
                   .orderBy(" nr ASC ")
                   .execute();

            return new fullRoute(mdata, mdata_array);
        }
        else return null;
    }

    public mapData getMapDataById(int route_id){
        return  new Select().from(mapData.class)
                .where(" _id = ? ", route_id)
                .executeSingle();
    }

    /**
     * Deletes the points before the header, both matched by the given route_id rather than by this
     * instance.
     */
    public void deleteThis(int route_id){
        new Delete().from(mapDataArray.class).where(" routeId = ? ", route_id).execute();
        new Delete().from(mapData.class).where(" _id = ? ", route_id).execute();
    }

    /**
     * executeSingle yields one row even if several are flagged currentActual = 1, and null if none
     * are.
     */
    public mapData getActualRoute(){
        return new Select().from(mapData.class).where("currentActual=?",1).executeSingle();
    }

    public List<mapData> getAll(){
        return new Select().from(mapData.class).execute();
    }

    public mapData(){}



    @Override
    public String toString() {
        return "mapData{" +
                "_id=" + _id +
                ", server_id=" + server_id +
                ", aboutRoute='" + aboutRoute + '\'' +
                ", comment='" + comment + '\'' +
                ", date=" + date +
                ", completed=" + completed +
                ", currentActual=" + currentActual +
                ", viso_km=" + viso_km +
                ", viso_odo_km=" + viso_odo_km +
                ", reiso_nr=" + reiso_nr +
                ", ar_ptv=" + ar_ptv +
                '}';
    }


}
