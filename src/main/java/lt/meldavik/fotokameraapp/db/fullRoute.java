package lt.meldavik.fotokameraapp.db;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class fullRoute implements Parcelable {
    public static final Creator<fullRoute> CREATOR = new Creator<fullRoute>() {
        @Override
        public fullRoute createFromParcel(Parcel in) {
            return new fullRoute(in);
        }

        @Override
        public fullRoute[] newArray(int size) {
            return new fullRoute[size];
        }
    };
    public mapData route;
    private List<mapDataArray> points;
    private boolean haveValue = false;

    /**
     * This reads nothing, and writeToParcel writes nothing. An instance rebuilt from a Parcel has
     * a null route and null points, and getId and getAboutRoute need a non-null route.
     */
    protected fullRoute(Parcel in) {
    }

    public fullRoute(mapData route,List<mapDataArray> points){
        this.route = route;
        this.points = points;
        this.haveValue = true;
    }

    public mapData getMapData(){
        return route;
    }

    public String getAboutRoute(){
        return route.aboutRoute != null ? route.aboutRoute : "";
    }

    public String getComment(){
        return route.comment;
    }

    public List<mapDataArray> getPoints(){
        return points;
    }

    /**
     * The flag is ignored. A reversed copy is walked, so the stored order stays as it is. The
     * result is the points after the last status == 1 point, in list order.
     * For example, statuses 0,1,0,0 give the last two points, and with no status 1 all points are
     * returned.
     */
    public List<mapDataArray> getPoints(boolean reverse){
        if(points == null){
            Log.e("ERROR","NULL POINTES");
        } else {
            List<mapDataArray> points = new ArrayList<>(this.points); Collections.reverse(points);
            List<mapDataArray> reversePoints = new ArrayList<>();
            for (mapDataArray p : points) {
                if(p.status == 1){
                    break;
                }
                reversePoints.add(p);
            }
            Collections.reverse(reversePoints);
            return reversePoints;
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return this.route._id;
    }
}
