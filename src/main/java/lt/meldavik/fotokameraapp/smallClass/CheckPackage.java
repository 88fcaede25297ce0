/*
 * Reports whether an app with exactly the given package name is installed: it scans each
 * ApplicationInfo the PackageManager returns with no flags, returns true at the first match, and
 * returns false when none matches.
 */
package lt.meldavik.fotokameraapp.smallClass;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.List;

public class CheckPackage
{
    public static boolean existed(Context activity,String targetPackage)
    {
        List<ApplicationInfo> packages = activity.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages)
        {
            if (packageInfo.packageName.equals(targetPackage))
                return true;
        }
        return false;
    }
}
