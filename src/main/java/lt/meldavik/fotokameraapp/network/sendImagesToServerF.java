/*
 * Uploads the photos of one server message one per request, and prepares new photo messages for
 * sending. sendAllImages runs on a fresh thread and posts the first unsent photo with the user's
 * login fields. On an ok reply it marks that photo sent and calls itself again, so a chain of
 * threads goes on until a request flagged as last succeeds. The message is then marked fully sent,
 * the server is told over SocketService, and stored photos beyond the keep limit are deleted. The
 * fields check_photo_as_sended_id and is_last are shared by every call on one instance.
 */
package lt.meldavik.fotokameraapp.network;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lt.meldavik.fotokameraapp.__static_globals__;
import lt.meldavik.fotokameraapp.db.messages;
import lt.meldavik.fotokameraapp.db.photoIsSended;
import lt.meldavik.fotokameraapp.db.photos;
import lt.meldavik.fotokameraapp.db.thisUserData;
import lt.meldavik.fotokameraapp.smallClass.alert;
import lt.meldavik.fotokameraapp.smallClass.fileStream;
import lt.meldavik.fotokameraapp.smallClass.imgResource;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class sendImagesToServerF implements __static_globals__
{
    /**
     * Id of the photo carried by the latest request, which the reply handler marks as sent. It is
     * set only when a photo is found and is never cleared.
     */
    Long check_photo_as_sended_id;
    Context context;

    /**
     * Root of external storage, read once per instance; the hidden source folder and Pictures are
     * taken relative to it.
     */
    File dir = Environment.getExternalStorageDirectory();
    /**
     * Listener for the outcome; it may be null, and every use checks for that.
     */
    sending_messages onEvent;

    /**
     * Set once a request carries the final unsent photo, or none is left. It is never reset, so the
     * chain on this instance ends after that reply.
     */
    boolean is_last = false;

    public sendImagesToServerF(Context context, sending_messages onEvent)
    {
        this.onEvent = onEvent;
        this.context = context;
    }


    /**
     * server_id selects which photo rows count as unsent, while msg supplies the local id and the
     * server id sent as msg_id.
     */
    public void sendAllImages(final messages msg, final int server_id)
    {

        new Thread(new Runnable()
        {
            public void run()
            {

                thisUserData thisUserData = new thisUserData();
                final thisUserData current_user = thisUserData.getUser();

                // Without a logged-in user the thread ends quietly, with no request and no
                // listener call.
                if (current_user == null)
                {
                    return;
                }

                List<photos> l;
                l = photos.getListNotSended(server_id);

                // Pushes the message's resend time 135 s ((45 + 90) * 1000 ms) ahead before
                // posting; the error handler sets it back to the current time.
                photoIsSended.updateTime(msg.getId().intValue(), System.currentTimeMillis() + (45 + 90) * 1000);

                final List<NameValuePair> data = new ArrayList<>();
                data.add(new BasicNameValuePair("dbName", current_user.databaseName));
                data.add(new BasicNameValuePair("number", "" + current_user.phoneNumber));
                data.add(new BasicNameValuePair("password", current_user.password));
                data.add(new BasicNameValuePair("version", String.valueOf(APP_VERSION)));
                data.add(new BasicNameValuePair("msg_id", "" + msg.server_id));


                fileStream myFileStream = new fileStream();

                if (l != null && l.size() > 0)
                {
                    // Only the first pending photo is sent, and the rest go in later requests made
                    // from the ok reply. Example: three pending photos give three requests, and
                    // only the third carries is_last_image.
                    photos p = l.get(0);
                    check_photo_as_sended_id = p.getId();

                    String base64Image = myFileStream.imageToBase64(p.filePath);
                    // The image goes under a field named by the photo's file name, and its base64
                    // length is sent alongside.
                    data.add(new BasicNameValuePair(p.fileName, base64Image));
                    data.add(new BasicNameValuePair("length", "" + base64Image.length()));
                    data.add(new BasicNameValuePair("andr_img_id", "" + p.getId()));

                    // A single remaining photo is the last one, so this request also ends the
                    // chain.
                    if (l.size() == 1)
                    {
                        data.add(new BasicNameValuePair("is_last_image", "1"));
                        is_last = true;
                    }
                } else
                {
                    // No unsent photo is left, so this reply ends the chain.
                    is_last = true;
                }


                new Post(data, new Post.CameraActivityResp()
                {
                    @Override
                    public void success(String response)
                    {
                        try
                        {

                            //atsakymas serverio ar viskas gerai nusiusta
                            JSONObject obj = new JSONObject(response);

                            // Replies are matched by key alone, bad_db before ok; valid JSON with
                            // neither key goes to the final branch.
                            if (obj.has("bad_db"))
                            {

                                Log.e("PostError", "bad_db");


                                if (onEvent != null) onEvent.error("ERROR");

                            } else if (obj.has("ok"))
                            {
                                // Skipped while no photo id has been set on this instance, as when
                                // the first request found nothing pending.
                                if (check_photo_as_sended_id != null && check_photo_as_sended_id > 0)
                                {
                                    alert.toast(context,"FOTO IŠSIŲSTA");
                                    photos.updateById(check_photo_as_sended_id);
                                }

                                if (is_last == false)
                                {
                                    // Starts the next request on a new thread, which reads the
                                    // pending list for server_id again.
                                    sendAllImages(msg, server_id);
                                } else
                                {
                                    // The chain has finished: the message is marked fully sent,
                                    // r_file 9 goes over the socket, and stored photos are trimmed
                                    // before the listener hears of success.
                                    photoIsSended.setAsAllSended(msg.getId().intValue());
                                    JSONObject json = new JSONObject();
                                    json.put("id", msg.server_id).put("r_file", 9);
                                    SocketService.sendInstantMessage("r_fl", json);
                                    check_photo_limit();

                                    if (onEvent != null) onEvent.success();


                                }
                            } else
                            {//buvo kazkas blogo
                                // Any other reply sends r_file 1 over the socket and tells the
                                // listener.
                                JSONObject json = new JSONObject();
                                json.put("id", msg.server_id).put("r_file", 1);
                                SocketService.sendInstantMessage("r_fl", json);
                                if (onEvent != null) onEvent.error("ERROR");

                            }

                        } catch (JSONException e)
                        {
                            // Reached when the reply isn't valid JSON or a put fails; unlike the
                            // other failure branches, nothing goes over the socket here.
                            e.printStackTrace();
                            if (onEvent != null)
                            {
                                Log.e("PostError", "tryCatchCrash");

                                onEvent.error("ERROR");
                            }
                        }
                    }

                    @Override
                    public void error(Exception e)
                    {
                        e.printStackTrace();


                        // On a transport failure the resend time goes back to now, and the server
                        // gets r_file 1, the same report as a rejected reply.
                        photoIsSended.updateTime(msg.getId().intValue(), System.currentTimeMillis());

                        JSONObject json = new JSONObject();
                        try
                        {
                            json.put("id", msg.server_id).put("r_file", 1);
                            SocketService.sendInstantMessage("r_fl", json);
                        } catch (JSONException e1)
                        {
                            e1.printStackTrace();
                        }


                        if (onEvent != null)
                        {
                            Log.e("PostError", "kita");
                            onEvent.error("ERROR");
                        }
                    }
                }, context);

            }

        }).start();

    }


    /**
     * Saves a local type 3 message and links every image from the hidden folder to it as a copy in
     * Pictures (or as itself, when its copy failed). SocketService is then asked to send.
     */
    public void paruosti_siuntimui(String tekstas, int objekto_tipas, int objekto_id)
    {
        messages m = new messages();
        m.message = tekstas;
        m.objekto_tipas = objekto_tipas;
        m.objekto_id = objekto_id;
        m.type = 3;
        m.readed = 1;
        m.gauta_siusta = 1;
        // Seconds since the epoch, cast to int.
        m.sended_received_date = (int) (System.currentTimeMillis() / 1000);

        // Held back (sendLater 0) until its photos are linked below, so that SocketService's timer
        // can't send it without them.
        m.sendLater = 0;
        m.kada_atsidure_serve = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new java.util.Date());
        // Saved first so the message has an id for the photoIsSended and photos rows below.
        m.save();


        photoIsSended pi = new photoIsSended();
        pi.sms_id = m.getId().intValue();

        // With a live socket the message is flagged 9 and its resend time set 135 s ahead;
        // otherwise it is flagged 1 and due now.
        if (SocketService.socket_connected)
        {
            m.send_with_file = 9;
            pi.last_sended_time = System.currentTimeMillis() + (45 + 90) * 1000;


        } else
        {
            m.send_with_file = 1;
            pi.last_sended_time = System.currentTimeMillis();
        }
        pi.save();
        m.save();

        //PRIDEDAM NUOTRAUKAS

        ///1. NERASTUOJE ZINUTESE IRASOM KAD BUS SIUNCIAMA FOTKA
        ///2. NUKOPIJUOJAM FAILA
        ///3. IRASOM I DB NUORODA I FAILA SIUNTIMUI



        fileStream myFileStream = new fileStream();
        List<imgResource> files;

        files = myFileStream.nuskaitoVisaAplankala();
        boolean visi_nukopijuoti = true;


        for (imgResource c : files)
        {
            File sourceF = new File(dir + "/.infotrans_images", c.getFilename());

            // Checked again on every pass of the loop.
            if (!(new File(dir + "/Pictures").exists()))
            {
                new File(dir + "/Pictures").mkdir();
            }

            File destinationF = new File(dir + "/Pictures", c.getFilename());
            // After a failed copy the photos row below points at the source, which is then kept.
            try
            {
                myFileStream.copy(sourceF, destinationF);
            } catch (IOException e)
            {
                e.printStackTrace();
                destinationF = sourceF;
                visi_nukopijuoti = false;
            }

            photos p = new photos();
            // Links the photo to the local message through the message's id.
            p._id = m.getId().intValue();
            p.fileName = c.getFilename();
            p.filePath = destinationF.getPath();
            p.save();

        }

        // Runs only after every file in the loop has been copied, and only when all copies succeeded.
        if (visi_nukopijuoti) myFileStream.trintiNuotraukas();

        // Released for sending only now that all of its photo rows exist.
        m.sendLater = 1;
        m.save();
        SocketService.sendMessages();

        // Reports success once the message is queued, without waiting for any upload.
        if (onEvent != null) onEvent.success();


    }


    /**
     * Resumes uploading for a message found by its server id, and the same id picks its pending
     * photos. An unknown id does nothing and calls no listener.
     */
    public void paruosti_siuntimui(int messages_id)
    {
        messages m = new messages();
        m = m.getServerMessageById(messages_id);

        if (m != null)
        {
            sendAllImages(m, messages_id);
        }
    }

    /**
     * Keeps the first kiek_max_laikyti_zinuciu_su_paveiksliukais entries of the grouped list and
     * deletes the rest by photo_id. Example: with a limit of 10, a list of 13 loses indices 10, 11
     * and 12, and a list of 10 or fewer loses nothing.
     */
    public void check_photo_limit()
    {
        photos p = new photos();
        List<photos> l = photos.getAllSendedOrNotGroupById(1);

        if (l != null) if (l.size() > kiek_max_laikyti_zinuciu_su_paveiksliukais)
        {
            for (int i = kiek_max_laikyti_zinuciu_su_paveiksliukais, t = l.size(); i < t; i++)
            {
                photos.deleteById(l.get(i).photo_id);
            }
        }
    }


    /**
     * Outcome callbacks; in every branch here, error receives the string ERROR.
     */
    public interface sending_messages
    {
        void success();

        void error(String error);
    }


}
