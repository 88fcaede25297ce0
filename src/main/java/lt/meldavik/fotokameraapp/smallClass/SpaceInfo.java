/*
 * Reports device storage sizes through StatFs and formats byte counts as short readable strings.
 * The size methods need API 18 for the long-returning StatFs getters, so FreeSpace and tikMB check
 * the SDK level themselves and fall back to a fixed text or zero on older devices. Free and used
 * space come from external storage, while total space comes from the system root directory.
 */
package lt.meldavik.fotokameraapp.smallClass;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.RequiresApi;
import android.util.Log;

import java.text.DecimalFormat;

public class SpaceInfo {

    public String FreeSpace(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            Log.e("FreeSpace",bytesToHuman(freeMemory()));
            return bytesToHuman(freeMemory());
        }
        return "~ No info ~";
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public long totalMemory(){
        StatFs stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        // Capacity is block count times block size; the int from getBlockCount widens to long
        // before the multiply.
        return stat.getBlockCount() * stat.getBlockSizeLong();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public long freeMemory(){
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public long busyMemory(){
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        // Used space is total capacity minus the blocks available to the app, both scaled by block
        // size.
        return (stat.getBlockCount() * stat.getBlockSizeLong()) - (stat.getAvailableBlocksLong() * stat.getBlockSizeLong());
    }


    public static String floatForm(double d)
    {
        // "#.##" prints at most two decimals and drops trailing zeros, so 1.50 prints as 1.5 and
        // 2.0 as 2.
        return new DecimalFormat("#.##").format(d);
    }

    /**
     * Picks the largest binary unit not above the size: 1536 is at least 1024 and below 1048576,
     * so it prints 1536/1024 as 1.5 Kb. Negative sizes fall into the first branch and print as
     * bytes.
     */
    public static String bytesToHuman (long size)
    {
        long Ki = 1024;
        long Mi = Ki * 1024;
        long Gi = Mi * 1024;
        long Ti = Gi * 1024;
        long Pi = Ti * 1024;
        long Ei = Pi * 1024;

        if( size < Ki )                 return floatForm( size        ) + " byte";
        if( size >= Ki && size < Mi )   return floatForm( (double)size / Ki ) + " Kb";
        if( size >= Mi && size < Gi )   return floatForm( (double)size / Mi ) + " Mb";
        if( size >= Gi && size < Ti )   return floatForm( (double)size / Gi ) + " Gb";
        if( size >= Ti && size < Pi )   return floatForm( (double)size / Ti ) + " Tb";
        if( size >= Pi && size < Ei )   return floatForm( (double)size / Pi ) + " Pb";
        if( size >= Ei )                return floatForm( (double)size / Ei ) + " Eb";
        return "???";
    }


    /**
     * Free external space in units of 1048576 bytes (1024 squared), or 0 below API 18.
     */
    public double tikMB(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            return (double)freeMemory() / 1048576d;
        return 0;
    }


}
