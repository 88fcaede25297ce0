/*
 * Keeps app options in a single row of the "settings" table. Each setter loads the first row or
 * creates one when none exists, changes its fields and saves it, so every read sees the same
 * shared row.
 */
package lt.meldavik.fotokameraapp.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "settings")
public class settings extends Model {
    @Column(name = "islaidosGrynais")
    int islaidosGrynais;

    @Column(name = "kelionesLapas")
    int kelionesLapas;

    /**
     * Maps to the img_width column; this one value holds both width and height.
     */
    @Column(name = "img_width")
    public int img_width_height;

    @Column(name = "img_quality")
    public int img_quality;


    public static void setIslaidosGrynais(boolean grynais){
        settings s = new Select().from(settings.class).executeSingle();
        if (s==null) s = new settings();
        s.islaidosGrynais = grynais? 1:0;
        s.save();
    }

    public static boolean getIslaidosGrynais(){
        settings s = new Select("islaidosGrynais").from(settings.class).executeSingle();
        // With no settings row saved yet, the answer is false.
        return s!=null && s.islaidosGrynais==1;
    }

    public static int getKelionesLapas(){
        return 0;
    }

    public static void set_img_width_height_quality(int wh, int quality){
        settings s = new Select().from(settings.class).executeSingle();
        if (s==null) s = new settings();
        s.img_width_height = wh;
        s.img_quality = quality;
        s.save();
    }

    /**
     * Returns null until a setter has saved the first row.
     */
    public static settings getSettings(){
        return new Select()
                .from(settings.class)
                .executeSingle();
    }
}
