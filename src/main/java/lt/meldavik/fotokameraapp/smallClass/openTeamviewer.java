/*
 * Detects and launches a TeamViewer QuickSupport app, checking two package names through
 * CheckPackage with the Context given to the constructor.
 */
package lt.meldavik.fotokameraapp.smallClass;

import android.content.Context;
import android.content.Intent;

public class openTeamviewer {

    String TeamviewerPackage1 = "com.teamviewer.quicksupport.market";
    String TeamviewerPackage2 = "com.teamviewer.quicksupport.samsung";

    Context cont;

    public openTeamviewer(Context c){
        cont = c;
    }

    /**
     * True if either package is installed; the market package is checked first.
     */
    public boolean teamviewerInstaled(){
        if(CheckPackage.existed(cont, TeamviewerPackage1)){
            return true;
        }else if(CheckPackage.existed(cont, TeamviewerPackage2)){
            return true;
        }
        return false;
    }

    /**
     * A method, not a constructor, despite sharing the class name. It prefers the samsung package
     * when both exist and does nothing when neither is installed.
     */
    public void openTeamviewer(){

        if(CheckPackage.existed(cont, TeamviewerPackage2)){
            Intent TeamViewerApplication = cont.getPackageManager().getLaunchIntentForPackage(TeamviewerPackage2);
            cont.startActivity(TeamViewerApplication);
        }else if(CheckPackage.existed(cont, TeamviewerPackage1)) {
            Intent TeamViewerApplication = cont.getPackageManager().getLaunchIntentForPackage(TeamviewerPackage1);
            cont.startActivity(TeamViewerApplication);
        }

    }
}
