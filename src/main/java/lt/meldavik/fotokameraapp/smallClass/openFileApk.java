/*
 * Downloads an APK named by the caller from the configured server into the Download folder of
 * external storage, then opens the system package installer on it. All work starts in the
 * constructor: the download runs on a new thread and its boolean result is posted to the main
 * looper. There, either the installer is launched and success() is called, or a failure toast is
 * shown and error() is called.
 */
package lt.meldavik.fotokameraapp.smallClass;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;

import java.io.File;

import lt.meldavik.fotokameraapp.R;
import lt.meldavik.fotokameraapp.__static_globals__;
import lt.meldavik.fotokameraapp._config;

public class openFileApk implements __static_globals__ {
    /**
     * Callback pair, both called on the main thread: success() after the installer activity is
     * started, error() when the download returns false.
     */
    public interface events{
        void success();
        void error();
    }
    public openFileApk(final Context context, final String filename, final events listener){
        // Relaxes StrictMode for the thread that calls the constructor, so operations that policy
        // would otherwise flag are allowed there.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        final Handler handler = new Handler(context.getMainLooper());
        // The download runs on its own thread; the installer, the toast and the listener run back
        // on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                String dir =  Environment.getExternalStorageDirectory() + "/Download/";
                File file = new File(dir);
                // When the Download folder is missing it is created with a single mkdir, so the
                // APK has a place to be written.
                if(!file.exists()){
                    file = new File(Environment.getExternalStorageDirectory() + "/Download");
                    file.mkdir();
                }

                final File apk = new File(Environment.getExternalStorageDirectory() + "/Download/"+filename);
                final boolean downloaded = downloader.fromUrl("http://"+new _config(context).server_ip()+"/apps/"+filename, apk.getAbsolutePath());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(downloaded){

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Uri apkURI = FileProvider.getUriForFile(
                                        context,
                                        "lt.meldavik.fotokameraapp.provider",
                                        apk);

                                Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                                intent.setData(apkURI);
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                context.startActivity(intent);

                            } else {

                                // Older versions accept the plain file URI. The APK MIME type
                                // routes it to the installer, and FLAG_ACTIVITY_NEW_TASK lets it
                                // start from a non-Activity context.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                context.startActivity(intent);
                            }
                            alert.toast(context, "Failas atsi\u0173stas. Atidaroma");
                            // Success means the installer was opened, not that the installation
                            // finished.
                            listener.success();
                        }else{
                            alert.toast(context, context.getString(R.string.nepavyko_atsisiusti_failo));
                            listener.error();
                        }
                    }
                });
            }
        }).start();
    }

}
