/*
 * Runs shell work through su. isRoot() probes whether su works, exec() runs one command through
 * it, and getSD_folder() searches the volumes under /storage for a folder by name.
 */
package lt.meldavik.fotokameraapp.smallClass;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class rootActions {

    public static boolean isRoot(){
        Process su;
        try {
            // An IOException, such as when no su binary exists, yields false. Otherwise only exit
            // code 255 counts as no root, and any other exit code returns true.
            su = Runtime.getRuntime().exec("su");
            DataOutputStream outputStream = new DataOutputStream(su.getOutputStream());
            outputStream.writeBytes("echo \"Do I have root?\" >/system/sd/temporary.txt\n");
            outputStream.writeBytes("exit\n");
            outputStream.flush();
            try {
                su.waitFor();
                if (su.exitValue() != 255) {
                    return true;
                } else {
                    return false;
                }
            } catch (InterruptedException e){
                return false;
            }
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean exec(String cmd){
        try {
            // The command goes to su's standard input, and the stream is closed so the shell exits
            // after running it. True only means no exception occurred, not that the command
            // succeeded.
            Process process = Runtime.getRuntime().exec("su", null, new File("/system/bin/"));
            OutputStream os = process.getOutputStream();
            os.write((cmd+"\n").getBytes("ASCII"));
            os.flush();
            os.close();
            process.waitFor();
            return true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Looks one level inside each directory under /storage and returns the first subfolder named
     * folder, e.g. "DCIM" gives /storage/<volume>/DCIM, or "" when nothing matches. listFiles()
     * returns null for unreadable directories; the caught exceptions then skip that volume or end
     * the scan.
     */
    public static String getSD_folder(String folder){

        String rezult = "";
        File storage = new File("/storage");
        try {
            for (File dir : storage.listFiles()) {
                if (dir.isDirectory() && dir != null && dir.length() > 0) {

                    try {

                        for (File f : dir.listFiles()) {
                            if (f.isDirectory() && f.getName().equals(folder)) {
                                return f.getAbsolutePath();
                            }
                        }
                    }catch (NullPointerException ex){

                    }
                }
            }
        }catch (NullPointerException ex){

        }

        return rezult;
    }
}
