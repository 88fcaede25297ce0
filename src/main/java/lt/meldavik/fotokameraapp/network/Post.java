/*
 * Sends the given name-value pairs as a form-encoded POST to the configured server's image-saving
 * script and passes the response body or a failure to a CameraActivityResp. The whole request runs
 * inside the constructor, so the calling thread blocks until it ends. A Timer runs alongside on
 * its own thread, counting ticks in ciklas and aborting the shared httpPost when mobile data goes
 * off or the tick limit passes. The errorNotReported flag, shared by both threads, stops the catch
 * blocks from reporting an error the timer already sent.
 */
package lt.meldavik.fotokameraapp.network;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lt.meldavik.fotokameraapp.LoginActivity;
import lt.meldavik.fotokameraapp.R;
import lt.meldavik.fotokameraapp.__static_globals__;
import lt.meldavik.fotokameraapp._config;
import lt.meldavik.fotokameraapp.db.thisUserData;
import lt.meldavik.fotokameraapp.smallClass.alert;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class Post implements __static_globals__{

    /**
     * Volatile because the timer thread writes it and the constructor's thread reads it in the
     * catch blocks.
     */
    volatile boolean errorNotReported = true;
    int ciklas = 0; HttpPost httpPost; Timer abortTimer;

    public Post(List<NameValuePair> nvp, final CameraActivityResp cameraActivityResp, final Context cont){
        ciklas = 0;

        // Aborts the request when mobile data is off or after 30 ticks
        abortTimer = new Timer();
        abortTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The null check means nothing is aborted before the request object exists. The
                // first run is at 1 s with ciklas 0, so the limit is reached on the run at 1 + 30
                // × 3 = 91 s.
                if((!Mob.isMobileDataEnabled(cont) || ciklas >= 30) && httpPost != null) {
                    errorNotReported = false; // reported here, so the catch after the abort stays quiet
                    httpPost.abort();
                    cameraActivityResp.error(new Exception());
                    this.cancel();
                }
                ciklas++;
            }
        }, 1_000, 3_000);

        // Set only once a response has arrived, so an IOException thrown by success itself is not
        // also reported through error.
        boolean portavo_atsakyta = false;
        errorNotReported = true;
        try {
            // With no stored user, no request is sent and neither callback is called; the login
            // screen is opened instead.
            if (thisUserData.getUser() == null) {
                abortTimer.cancel();
                alert.toast(cont, cont.getString(R.string.jus_buvote_atjungtas));
                cont.startActivity(new Intent(cont, LoginActivity.class));
            } else {
                HttpParams httpParams = new BasicHttpParams();
                httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, new HttpVersion(1,1));
                // 180000 ms is three minutes, so the abort timer's 91 s limit normally ends a
                // stalled request first.
                int timeoutConnection = 180000;
                HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
                HttpProtocolParams.setContentCharset(httpParams, "utf-8");

                HttpClient client = new DefaultHttpClient(httpParams);
                client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "cta");
                String url = "http://" + new _config(cont).server_ip() + "/saveOneImageToServer.php";

                httpPost = new HttpPost(url);
                httpPost.setEntity(new UrlEncodedFormEntity(nvp));
                HttpResponse response = client.execute(httpPost);

                HttpEntity entity = response.getEntity();

                abortTimer.cancel();
                portavo_atsakyta = true;
                cameraActivityResp.success(EntityUtils.toString(entity));
            }
        } catch (IOException e) {
            // Cancelling the timer first stops it from firing another abort and error while this
            // block reports.
            abortTimer.cancel(); httpPost.abort();

            if(!portavo_atsakyta && errorNotReported) {
                Log.e("ERROR", "ERROR 1");
                cameraActivityResp.error(e);
            }
        } catch (IllegalStateException e) {
            abortTimer.cancel(); httpPost.abort();

            if(!portavo_atsakyta && errorNotReported) {
                Log.e("ERROR", "ERROR 2");
                cameraActivityResp.error(e);
            }
        } catch (Exception e) {
            abortTimer.cancel(); httpPost.abort();

            if(!portavo_atsakyta && errorNotReported) {
                Log.e("ERROR", "ERROR 3");
                cameraActivityResp.error(e);
            }
        }
    }

    /**
     * Each callback runs on the thread that built the Post, except an error raised by the timer,
     * which runs on the Timer's own thread.
     */
    public interface CameraActivityResp {
        void success (String response) throws IOException;
        void error (Exception e);
    }
}
