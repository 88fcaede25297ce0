/*
 * Records GPS points stamped in whole Unix seconds from unix() and queries them by time: the
 * newest point, all points after a given second, or deletion of points older than thirty days.
 */
package lt.meldavik.fotokameraapp.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;
import java.util.concurrent.TimeUnit;

@Table(name = "tracking_gps")
public class tracking_gps extends Model {

    @Column(name = "speed")
    public int speed;

    @Column(name = "accuracy")
    public int accuracy;

    @Column(name = "lat")
    public double lat;

    @Column(name = "lng")
    public double lng;

    @Column(name = "timestamp")
    public int timestamp;


    @Column(name = "netikslus")
    public int netikslus;

    @Column(name = "moving")
    public int moving;

    @Column(name = "standing")
    public int standing;



    public static tracking_gps getLastPoint(){
        return new Select()
                .from(tracking_gps.class)
                .orderBy("timestamp DESC")
                .limit(1)
                .executeSingle();
    }

    /**
     * Strictly later than from; a point stamped exactly at from is left out.
     */
    public static List<tracking_gps> points(int from){
        return new Select()
                .from(tracking_gps.class)
                .where("timestamp > ? ", from)
                .execute();
    }

    public static void deleteAll(){
        new Delete()
                .from(tracking_gps.class)
                .execute();
    }

    /**
     * The cutoff is now minus 2,592,000 seconds (60*60*24*30); for example, at now = 3,000,000
     * every point stamped below 408,000 is deleted.
     */
    public static void deleteOld(){
        new Delete()
                .from(tracking_gps.class)
                .where(" timestamp < ? ", (unix()-(60*60*24*30)))
                .execute();
    }

    /**
     * The seconds are cast to int to match the int timestamp column.
     */
    public static int unix(){
        return (int)TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }

}
