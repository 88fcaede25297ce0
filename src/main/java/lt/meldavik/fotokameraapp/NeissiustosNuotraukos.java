/*
 * Lists the photos attached to messages, one row per message, switches between unsent and sent
 * photos, and lets the user view the images or send them again. onResume wires the top menu,
 * swipe-to-refresh and the two filter buttons; each filter button sets rodyti_ and calls list().
 * list() clears the container and rebuilds every row from the database, hooking each row to a
 * thumbnail dialog and a retry flow. addImage decodes small thumbnails through
 * decodeSampledBitmapFromResource, which uses calculateInSampleSize, and then RotateBitmap.
 */
package lt.meldavik.fotokameraapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import lt.meldavik.fotokameraapp.db.messages;
import lt.meldavik.fotokameraapp.db.photoIsSended;
import lt.meldavik.fotokameraapp.db.photos;
import lt.meldavik.fotokameraapp.network.KiekMBSunaudota;
import lt.meldavik.fotokameraapp.network.sendImagesToServerF;
import lt.meldavik.fotokameraapp.smallClass.alert;

public class NeissiustosNuotraukos extends AppCompatActivity {

    /**
     * Container that list() empties and refills with one inflated row per message.
     */
    LinearLayout linearLayout;
    int rodyti_  = 0;  // 0 - NEISSIUSTOS NUOTRAUKOS; 1 - ISSIUSTOS NUOTRAUKOS

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neissiustos_nuotraukos);
        linearLayout = (LinearLayout) findViewById(R.id.noImageDiv);
    }

    @Override
    public void onResume(){
        super.onResume();
        new topLinearLayout(this, this, (LinearLayout) findViewById(R.id.neraInternetoLayout), (LinearLayout) findViewById(R.id.yraAtnaujinimaiLayout), (LinearLayout) findViewById(R.id.nuklydoteNuoMarsrutoLayout), (LinearLayout) findViewById(R.id.yra_neisiustu_fotoLayout)).topMenu(
                (Button) findViewById(R.id.returnChat), (Button) findViewById(R.id.returnPhotos), (Button) findViewById(R.id.openRoutes), (Button) findViewById(R.id.trips)
        );
        final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        // A pull runs the same rebuild as the filter buttons, then stops the spinner at once
        // because list() finishes synchronously.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                list();
                swipeLayout.setRefreshing(false);
            }
        });
        list();

        findViewById(R.id.neissiusti_foto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pressed button is disabled and the other enabled, so the disabled button
                // marks the active filter.
                rodyti_ = 0;
                findViewById(R.id.issiusti_foto).setEnabled(true);
                v.setEnabled(false);
                list();
            }
        });

        findViewById(R.id.issiusti_foto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rodyti_ = 1;
                findViewById(R.id.neissiusti_foto).setEnabled(true);
                v.setEnabled(false);
                list();
            }
        });




    }


    /**
     * Rebuilds the whole list, so any spinner or result state shown on a row is lost unless the
     * database reflects it.
     */
    public void list(){

        linearLayout.removeAllViews();

        // rodyti_ is passed straight through as the sent/unsent filter, and each returned row's
        // _id is used as the message id.
        List<photos> all = photos.getAllSendedOrNotGroupById(rodyti_);
        if(all != null && all.size() != 0){
            for(photos row: all){
                // Rows whose message can't be found are only logged and get no on-screen row.
                messages message = new messages().getMessageById(row._id);
                if(message == null){
                    Log.e("SMS", "NERASTA");
                    continue;
                }

                // A row is shown only if at least one of its photo files still exists on disk;
                // missing files are just logged.
                boolean error = true;

                // Final so the dialog listener below can reuse the same list when the row is
                // tapped.
                final List<photos> list_photos = photos.getListMobId(row._id);
                for(photos photo: list_photos){
                    File f = new File(photo.filePath);
                    if (f.exists()) { // Failas yra.
                        error = false;
                    } else {
                        Log.e("KLAIDA", "FAILAS NEBUVO RASTAS");
                    }

                }

                if(error == true){
                    Log.e("ERROR", "ALL FALSE");
                    continue;
                }

                final LinearLayout img_layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.image_layout_not_sended, null);
                linearLayout.addView(img_layout);
                TextView data_laikas = (TextView) img_layout.findViewById(R.id.data_laikas);
                // Drops the last seven characters of the server timestamp, so a 26-character value
                // keeps its first 19; a null timestamp shows an empty string.
                data_laikas.setText((message.kada_atsidure_serve != null) ? message.kada_atsidure_serve.substring(0,message.kada_atsidure_serve.length() - 7): "");


                // On non-tablets, the button's text is swapped for a 60x60 icon on its right, its
                // width is fixed at 140 px and the three labels shrink to size 14.
                if(!getResources().getBoolean(R.bool.isTablet)){
                    Button button = (Button) img_layout.findViewById(R.id.photos_div);
                    Drawable drawable = getResources().getDrawable( R.drawable.mail );
                    drawable.setBounds( 0, 0, 60, 60 );
                    button.setCompoundDrawables( null, null, drawable, null );
                    button.setText("");
                    ViewGroup.LayoutParams lp = button.getLayoutParams();
                    lp.width  = 140;
                    button.setLayoutParams(lp);


                    ((TextView) img_layout.findViewById(R.id.data_laikas)).setTextSize(14f);
                    ((TextView) img_layout.findViewById(R.id.sekmingai_issiusta)).setTextSize(14f);
                    ((TextView) img_layout.findViewById(R.id.zinute_yra_siunciama)).setTextSize(14f);
                }


                img_layout.findViewById(R.id.photos_div).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AlertDialog.Builder popup = new AlertDialog.Builder(NeissiustosNuotraukos.this);
                        popup.setTitle(getString(R.string.nuotraukos));

                        // A fresh dialog layout is inflated on each tap and filled with thumbnails
                        // of every photo in the group; unreadable files are skipped by addImage.
                        final LinearLayout popup_layout = (LinearLayout) LayoutInflater.from(NeissiustosNuotraukos.this).inflate(R.layout.image_list_for_dialog, null);
                        popup.setView(popup_layout);


                        for(photos photo: list_photos){
                            addImage(photo, (LinearLayout) popup_layout.findViewById(R.id.image_list));
                        }

                        // NEGATIVE BUTTON
                        popup.setNegativeButton(getString(R.string.uzdaryti_langa),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        popup.show();

                    }
                });


                // Copies the message's server id into a row that has no photo_id yet, and saves it
                // so later rebuilds see it.
                if(row.photo_id == 0 && message.server_id > 0){
                    row.photo_id = message.server_id;
                    row.save();
                }

                // Retry is wired only for rows with a server photo id; other rows get a disabled
                // retry button below.
                if(row.photo_id > 0){
                    // While photoIsSended reports this message as sending, the spinner replaces
                    // the retry button.
                    if(photoIsSended.thisPhotoIsSending((int) message.getId().longValue())){
                        img_layout.findViewById(R.id.progressLoading).setVisibility(View.VISIBLE);
                        img_layout.findViewById(R.id.try_send_again).setVisibility(View.GONE);
                    }
                    if(row.photo_is_sended > 0){
                        img_layout.findViewById(R.id.try_send_again).setVisibility(View.GONE);
                        img_layout.findViewById(R.id.sekmingai_issiusta).setVisibility(View.VISIBLE);
                        // Sent rows stop here, so they never get a retry listener.
                        continue;
                    }



                    img_layout.findViewById(R.id.try_send_again).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("FILE", "SEND AGAIN");
                            // The upload starts only from KiekMBSunaudota's Next callback.
                            KiekMBSunaudota.get(NeissiustosNuotraukos.this, new KiekMBSunaudota.Ev() {
                                @Override
                                public void Next() {
                                    img_layout.findViewById(R.id.progressLoading).setVisibility(View.VISIBLE);
                                    img_layout.findViewById(R.id.try_send_again).setVisibility(View.GONE);

                                    // Result callbacks change views inside runOnUiThread. On
                                    // success, list() rebuilds every row, so the sent state shown
                                    // must come from the database.
                                    new sendImagesToServerF(NeissiustosNuotraukos.this, new sendImagesToServerF.sending_messages() {
                                        @Override
                                        public void success() {
                                            NeissiustosNuotraukos.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    img_layout.findViewById(R.id.progressLoading).setVisibility(View.GONE);
                                                    img_layout.findViewById(R.id.try_send_again).setVisibility(View.GONE);
                                                    img_layout.findViewById(R.id.sekmingai_issiusta).setVisibility(View.VISIBLE);
                                                    list();
                                                }
                                            });
                                            alert.toast(NeissiustosNuotraukos.this, NeissiustosNuotraukos.this.getString(R.string.pakeitimai_issaugoti));
                                        }

                                        @Override
                                        public void error(String error) {
                                            Log.e("ERROR", "ERROR");
                                            NeissiustosNuotraukos.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    img_layout.findViewById(R.id.progressLoading).setVisibility(View.GONE);
                                                    img_layout.findViewById(R.id.try_send_again).setVisibility(View.VISIBLE);
                                                }
                                            });
                                            alert.toast(NeissiustosNuotraukos.this, NeissiustosNuotraukos.this.getString(R.string.nepavyko_ikelti_failo) + " (3)");
                                        }
                                    }).paruosti_siuntimui(row.photo_id);

                                }
                            });



                        }
                    });

                }else{
                    img_layout.findViewById(R.id.try_send_again).setEnabled(false);
                }




            }
            linearLayout.requestLayout();
        }else{
            Log.e("E", "TUSCIA");
        }


    }

    /**
     * Adds one tappable thumbnail to the given layout. Portrait images are turned 90 degrees, so
     * thumbnails come out wider than tall; tapping opens the file in an external viewer.
     */
    void addImage(final photos photo, LinearLayout linearLayout){
        ImageView image = new ImageView(NeissiustosNuotraukos.this);
        // Targets about 290x290 pixels; the sampled result can be larger, because
        // calculateInSampleSize only halves in powers of two.
        Bitmap myBitmap = decodeSampledBitmapFromResource(photo.filePath, 290, 290);
        if(myBitmap == null){ // failas nerastas arba neperskaitomas
            return;
        }

        if(myBitmap.getWidth() > myBitmap.getHeight()){ // landscape
            myBitmap = RotateBitmap(myBitmap, 0);
        }else{ // portrait
            myBitmap = RotateBitmap(myBitmap, 90);
        }

        image.setImageBitmap(myBitmap);
        linearLayout.addView(image);
        image.requestLayout();
        // Padding gives 15 px on the right and 10 px below between thumbnails.
        image.setPadding(0,0,15,10);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + photo.filePath), "image/*");
                startActivity(intent);
            }
        });
    }

    /**
     * Rotates about the origin with filtering on; createBitmap then fits the output to the rotated
     * bounds, so a 400x300 source at 90 degrees gives 300x400.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Two-pass decode: the first pass reads only outWidth and outHeight, the second decodes pixels
     * at the chosen sample size. BitmapFactory returns null when the file is missing or
     * unreadable.
     */
    public static Bitmap decodeSampledBitmapFromResource(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Must be reset, or the second decode would again return only bounds and no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Doubles the sample size until half of either dimension, divided by it, is at most the
     * request. For 4000x3000 with 290x290: halves are 2000 and 1500; 1500/8 = 187 ends the loop,
     * giving 8 and a decoded 500x375 bitmap.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Images already within both limits keep size 1, full resolution.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (true) {
                if (halfHeight / inSampleSize <= reqHeight || halfWidth / inSampleSize <= reqWidth) {
                    break;
                }
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }


}
