/*
 * Draws the chat screen of a ShowMessage activity into its messageList and handles the files,
 * routes and map links attached to messages. printMsg loads up to max_show_messages rows and
 * inflates one row per message by type, sender and importance. Each row may get a trip-sheet
 * button, a coordinate icon, an acknowledge box for important messages, and file previews built by
 * have_photo_for_download and loadImage. Own unsent rows are polled once a second on the shared
 * sentPoll handler until the database reports a server id. The rowG field is the row currently
 * being built, and the helper methods read it, so they must run right after that row is inflated.
 */
package lt.meldavik.fotokameraapp.ShowMessagesInterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lt.meldavik.fotokameraapp.R;
import lt.meldavik.fotokameraapp.ShowMessage;
import lt.meldavik.fotokameraapp.VairuotojoKelionesLapasAct;
import lt.meldavik.fotokameraapp.db.fileList;
import lt.meldavik.fotokameraapp.db.mapData;
import lt.meldavik.fotokameraapp.db.messages;
import lt.meldavik.fotokameraapp.network.KiekMBSunaudota;
import lt.meldavik.fotokameraapp.network.SocketService;
import lt.meldavik.fotokameraapp.smallClass.alert;
import lt.meldavik.fotokameraapp.smallClass.dataFixer;
import lt.meldavik.fotokameraapp.smallClass.fileStream;
import lt.meldavik.fotokameraapp.smallClass.showGpsButtons;

import org.json.JSONArray;

public class messagesInterface {

    /**
     * rowG is shared between printMsg and its helpers: leftImportantMessage and
     * have_photo_for_download attach to it, and custom_message replaces it with a new row.
     */
    ShowMessage show;  LinearLayout rowG;
    /**
     * scroll_height is saved before a "show more" redraw and handed to scrollDownDiference so the
     * visible position is kept.
     */
    private int scroll_height= 0;    Context cont;
    /**
     * A one-shot flag that printMsg resets to true after use, so only the redraw started by "show
     * more" skips scrolling to the bottom.
     */
    public boolean scroll_down = true;
    /**
     * Reset by have_photo_for_download. The download poll declares its own field with the same
     * name, which shadows this one inside that runnable.
     */
    int rep2 = 0;
    /**
     * Handed to showGpsButtons when route buttons are built for a file row.
     */
    boolean hide_igo, hide_sygic, hide_sygic_truck, hide_ptv;
    /**
     * Static, so the raised limit is shared by all instances and outlives any one of them. Each
     * "show more" click adds 25, and nothing here lowers it.
     */
    public static int max_show_messages = 25;
    // Polls of the shown unsent rows; dropped when the list is drawn again or the screen closes.
    public Handler sentPoll = new Handler();

    public messagesInterface(ShowMessage show, Context cont,  boolean hide_igo, boolean hide_sygic , boolean hide_sygic_truck , boolean hide_ptv){
        this.show = show;
        this.cont = cont;
        this.hide_igo = hide_igo;
        this.hide_sygic = hide_sygic;
        this.hide_sygic_truck = hide_sygic_truck;
        this.hide_ptv = hide_ptv;
    }

    /**
     * Rebuilds the whole list on every call, then reports read messages, scrolls, and logs the
     * elapsed time.
     */
    public void printMsg() {
       long c = System.currentTimeMillis();
        List<messages> msg = new messages().getMessages(max_show_messages);
        // Getting exactly the limit back means more rows may exist, so the "more" bar is shown.
        // For example, 25 rows at limit 25 shows it and 24 rows hides it. A click raises the limit
        // to 50 and redraws without jumping to the bottom.
        if( msg.size() == max_show_messages){
            final LinearLayout more = show.findViewById(R.id.showMoreMessagesLayout);
            more.setVisibility(View.VISIBLE);
            more.findViewById(R.id.show25messages).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    more.setVisibility(View.GONE);
                    max_show_messages = max_show_messages+25;
                    scroll_down = false;
                    // Saved before the redraw so the list can be scrolled back by the same height
                    // once the older rows are added above.
                    scroll_height = show.getScrollHeight();
                    printMsg();
                }
            });
        }else show.findViewById(R.id.showMoreMessagesLayout).setVisibility(View.GONE);

        show.messageList.removeAllViews();
        // Drops the pending-status polls of the previous drawing, whose rows were just removed. A
        // null token clears every callback and message on this handler.
        sentPoll.removeCallbacksAndMessages(null);
        if( msg!= null && msg.size()>0) {
            for (final messages msg_r:msg) {

                // Every text goes through backStr before any other use, including the coordinate
                // check and display.
                msg_r.message = dataFixer.backStr( msg_r.message);
                // Types 0 and 1 become text rows, type 3 is drawn by custom_message below, and any
                // other type adds no row.
                if (msg_r.type == 0 || msg_r.type == 1) {

                    // fromID 0 marks the user's own message.
                    if( msg_r.fromID == 0 ) {
                        rowG = (LinearLayout) LayoutInflater.from(cont).inflate(R.layout._msg_me_lt, null);
                        show.messageList.addView(rowG);

                        // server_id 0 means the server has not confirmed the message yet, so the
                        // row reads neissiusta and is checked every 1000 ms.
                        if( msg_r.server_id == 0 ) {
                            ((TextView) rowG.findViewById(R.id.sended)).setText( cont.getString(R.string.neissiusta));
                            // Copied into a final local because rowG will point at later rows by
                            // the time the runnable fires.
                            final LinearLayout row = rowG;
                            sentPoll.postDelayed(new Runnable() {
                                                public void run() {
                                                    // The runnable re-posts itself until getServerIdById
                                                    // returns true. It has no retry limit and stops only
                                                    // then or when sentPoll is cleared.
                                                    if (new messages().getServerIdById( (int ) msg_r.getId().longValue())) {
                                                            ((TextView) row.findViewById(R.id.sended)).setText(cont.getString(R.string.issiusta));
                                                    } else sentPoll.postDelayed(this, 1000);
                                                }
                                            }, 1000);
                            }
                    }else{
                        // After the loop this holds the fromID of the last incoming text message
                        // in list order.
                        show.currentManagerId = msg_r.fromID;
                        if( msg_r.important == 0 )
                            rowG = (LinearLayout) LayoutInflater.from(cont).inflate(R.layout._msg_lt, null);
                        else rowG = (LinearLayout) LayoutInflater.from(cont).inflate(R.layout._msg_important_lt, null);
                        show.messageList.addView(rowG);

                        //Jeigu yra vairuotojo klausimynas tuomet rodomas mygtukas
                        if (msg_r.structure != null){
                            // The trip-sheet button appears only when structure is non-null and
                            // structure_id is positive. That id is passed as reiso_nr, together
                            // with susirasinejimas set to 1.
                            if(msg_r.structure_id>0){
                                LinearLayout helper = rowG.findViewById(R.id.customButtonaiJeiTuriMasinaKlausimyna);
                                helper.setVisibility(View.VISIBLE);
                                final Button button = new Button(cont);
                                button.setText(cont.getText(R.string.naujas_keliones_lapas));
                                helper.addView(button);
                                final int reiso_nr = msg_r.structure_id;
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(cont, VairuotojoKelionesLapasAct.class);
                                        intent.putExtra("reiso_nr",reiso_nr);
                                        intent.putExtra("susirasinejimas",1);
                                        cont.startActivity(intent);
                                    }
                                });
                            }
                        }

                        TextView manager_name = (TextView) rowG.findViewById(R.id.user_name);
                        // Same fallback as for short names: the imone string, with the svarbu
                        // suffix appended for important messages.
                        String managerName = (msg_r.managerName == null || msg_r.managerName.length() < 2)
                                ? show.getString(R.string.imone) : msg_r.managerName;
                        manager_name.setText(managerName + (msg_r.important==0 ? "" : show.getString(R.string.svarbu)));

                        //Lokacijos ikelimo pakrovimo nuskaitymas is zinuciu
                        String chcoords= dataFixer.chHaveTp(msg_r.message);
                        // chHaveTp returns null when no coordinates are found. Otherwise the
                        // displayed text is the replaced one, and the coordinate icon is added
                        // only when the returned string is longer than 3 characters.
                        if(chcoords!=null){
                            msg_r.message = dataFixer.chHaveTpReplace(msg_r.message, chcoords);
                        }

                        if (chcoords != null && chcoords.length() > 3) {
                            new pasikrovimas_isikrovimas_icon().show_coordinates_in_message(chcoords, msg_r, rowG, cont);
                        }

                        // The acknowledge box is shown for important messages unless readed is
                        // already 2.
                        if(msg_r.important > 0) {
                            if( msg_r.readed != 2) {
                                leftImportantMessage(msg_r);
                            }
                        }

                        // Looks up the files stored under this message's server id and appends
                        // them into this row's photo block.
                        have_photo_for_download(msg_r.server_id);
                }

                // Applies to both own and incoming text rows; a null or empty text is shown as
                // "...".
                EditText msg_text =  rowG.findViewById(R.id.msg_text);
                msg_text.setText( msg_r.message != null && msg_r.message.length() > 0 ? msg_r.message : "..." );

                TextView sended_time = (TextView) rowG.findViewById(R.id.currTime);
                sended_time.setText(new dataFixer().unixToTime( msg_r.sended_received_date ));
                }

                // Type 3 messages get their own row from custom_message rather than a text row.
                if(msg_r.type == 3){
                    custom_message(msg_r);
                }
            }
        }

        // Runs only while online with the socket connected. The ids returned by
        // setAllReadedMessages are sent as one JSON array under "tblr", and an empty list sends
        // nothing.
        if(show.isOnline() && SocketService.socket_connected){
            ArrayList<Integer> messageList = new messages().setAllReadedMessages();
            if(messageList.size()>0){
                JSONArray messages = new JSONArray();
                for( int i : messageList){
                    messages.put(i);
                }
                SocketService.sendInstantMessage("tblr",messages);
            }
        }

        show.messageList.requestLayout();

        // With the flag set, the view scrolls to the bottom after 500 ms; otherwise it restores
        // the saved offset. In both cases the flag is then set back to true.
        if(scroll_down) show.scrollDown(500);
        else show.scrollDownDiference(scroll_height, 500);
        scroll_down = true;

        // Elapsed seconds, so a 250 ms draw logs 0.25.
        double stop = (System.currentTimeMillis() - c)/1000.0;
        Log.e("R",""+stop);
    }

    /**
     * Sends "mapR" with id before opening the map. A value with no ';' is treated as a single
     * point "a,b" and becomes q=loc:a,b. With ';' the first pair is the start and the second the
     * destination, so "1,2;3,4" becomes saddr=1,2&daddr=3,4&mode=driving. Each point needs at
     * least two comma-separated parts, and only the first two are used.
     */
    public static void openMapWith(String coords,int id,Context context){

        SocketService.sendInstantMessage("mapR",id);

        String url = "http://maps.google.com/maps?";

        // Removing ';' leaves the string unchanged exactly when it contains none.
        if( coords.replace(";","").equals(coords) ){
            String[] coord = coords.split(",");
            url = url +"q=loc:"+coord[0]+","+coord[1];
        }else{
            String[] coordRoute = coords.split(";");
            String[] coord_from = coordRoute[0].split(",");
            String[] coord_to = coordRoute[1].split(",");
           url = url + "saddr="+coord_from[0]+","+coord_from[1]+"&daddr="+coord_to[0]+","+coord_to[1]+"&mode=driving";
        }

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Works on rowG as it is at call time, so the box belongs to the row just built. A click hides
     * the box and sends "tbl2r" with the server id only while the socket is connected; otherwise
     * it shows a no_internet toast. cont is cast to Activity, so it must be one.
     */
    void leftImportantMessage(final messages msg_r){
        final LinearLayout alert_comfirm = rowG.findViewById(R.id.left_important_message_ok);
        alert_comfirm.setVisibility(View.VISIBLE);
        alert_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if( SocketService.socket_connected ) {
                    alert_comfirm.setVisibility(View.GONE);
                    SocketService.sendInstantMessage("tbl2r",msg_r.server_id);
                }else  alert.toast((Activity) cont,show.getString(R.string.no_internet));

            }
        });
    }

    /**
     * Uses the own-message layout whatever the fromID, shows the camera block with its caption (or
     * no_comment), hides msg_text, and leaves rowG pointing at this new row.
     */
    void custom_message(messages msg_r){
        rowG = (LinearLayout) LayoutInflater.from(cont).inflate(R.layout._msg_me_lt, null);
        show.messageList.addView(rowG);
        rowG.findViewById(R.id.showCameraLayout).setVisibility(View.VISIBLE);
        rowG.findViewById(R.id.camera_l_txt).setPadding(0,7,0,8);
        rowG.findViewById(R.id.msg_text).setVisibility(View.GONE);


        ((TextView) rowG.findViewById(R.id.camera_l_txt)).setText( msg_r.message != null && msg_r.message.length() > 0 ? msg_r.message : cont.getString(R.string.no_comment) );
        ((TextView) rowG.findViewById(R.id.currTime)).setText(new dataFixer().unixToTime( msg_r.sended_received_date ));

        // Only own rows without a server id get the pending label and the same 1000 ms poll that
        // printMsg uses for text rows.
        if( msg_r.server_id == 0 && msg_r.fromID == 0) {
            try {
                ((TextView) rowG.findViewById(R.id.sended)).setText(cont.getString(R.string.neissiusta));
            }catch (NullPointerException e){
                e.printStackTrace();
            }
            final LinearLayout row = rowG;
            sentPoll.postDelayed(new Runnable() {
                public void run() {
                    if (new messages().getServerIdById((int) msg_r.getId().longValue())) {
                        ((TextView) row.findViewById(R.id.sended)).setText(cont.getString(R.string.issiusta));
                    } else sentPoll.postDelayed(this, 1000);
                }
            }, 1000);
        }
    }

    /**
     * Inflates one show_file_layout per file and adds each to the row's photo block. The branches
     * below show the block for downloaded images, routes and undownloaded files. Rows with
     * isSettings other than 0 are added but left as inflated.
     */
    void have_photo_for_download( int msg_server_id ) {
        rep2 = 0;
        final List<fileList> files = new fileList().getFileList(msg_server_id);
        LinearLayout blockTop = (LinearLayout) rowG.findViewById(R.id.photoBlockLinear);
        for (int i = 0; i < files.size(); i++) {
            final fileList fl = files.get(i);
                final LinearLayout ll = (LinearLayout) LayoutInflater.from(cont).inflate(R.layout.show_file_layout, null);
                blockTop.addView(ll);
                if( fl.isSettings == 0 ) {
                    if( fl.isRoute == 0  && fl.isDownloaded == 1) {
                        blockTop.setVisibility(View.VISIBLE);
                        loadImage(fl.filename, (ImageView) ll.findViewById(R.id.displayDownloadImage), fl.fileId );
                        ll.findViewById(R.id.downloadIcon).setVisibility(View.GONE);
                        ll.findViewById(R.id.downloadText).setVisibility(View.GONE);
                        ll.findViewById(R.id.displayDownloadImage).setVisibility(View.VISIBLE);
                    }
                    if( fl.isRoute == 1) {
                        blockTop.setVisibility(View.VISIBLE);
                        // Navigation buttons are wired only when mapData has the route, but the
                        // route button layout is made visible in either case.
                        if( new mapData().getRouteById(fl.isRouteId) != null) {
                            new showGpsButtons(show, hide_igo, hide_sygic, hide_sygic_truck, hide_ptv)
                                    .sygicTruck((ImageButton) ll.findViewById(R.id.openSygicTruckIcon), fl.isRouteId, msg_server_id)
                                    .sygic((ImageButton) ll.findViewById(R.id.openSygicIcon), fl.isRouteId, msg_server_id)
                                    .ptvNavigator((ImageButton) ll.findViewById(R.id.openPtvNavigator), fl.isRouteId, msg_server_id)
                                    .iGO_navigator((ImageButton) ll.findViewById(R.id.openIgoIcon), fl.isRouteId, msg_server_id)
                                    .google_maps_route((ImageButton) ll.findViewById(R.id.google_maps_route), fl.isRouteId);
                        }
                        ll.findViewById(R.id.openRouteButtonslayout).setVisibility(View.VISIBLE);
                        ll.findViewById(R.id.loadingImageBar).setVisibility(View.GONE);
                        ll.findViewById(R.id.downloadText).setVisibility(View.GONE);
                        ll.findViewById(R.id.downloadIcon).setVisibility(View.GONE);
                        ll.findViewById(R.id.displayDownloadImage).setVisibility(View.GONE);
                    }
                    if ( fl.isRoute == 0 && fl.isDownloaded == 0) {
                        Log.e("ALE","FAILAS TIPO NEATSIUSTAS");
                        blockTop.setVisibility(View.VISIBLE);
                        ll.findViewById(R.id.displayDownloadImage).setVisibility(View.GONE);
                        // A tap goes through KiekMBSunaudota.get, and only its Next callback
                        // requests the file with "F" and starts checking the database for it.
                        ll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                KiekMBSunaudota.get(cont, new KiekMBSunaudota.Ev() {
                                    @Override
                                    public void Next() { /// Nuskaitys fileId ir pagal ta grazins uzduota
                                        SocketService.sendInstantMessage("F", fl.fileId);
                                        ll.findViewById(R.id.loadingImageBar).setVisibility(View.VISIBLE);
                                        ll.findViewById(R.id.downloadIcon).setVisibility(View.GONE);
                                        final Handler han = new Handler();
                                        han.postDelayed(new Runnable() {
                                            // Counts failed checks: after the 12th miss, about 12
                                            // seconds in, polling stops and the loading bar stays
                                            // visible.
                                            int rep2 = 0; // this download's own count
                                            public void run() {
                                                fileList file2  = new fileList().getFile(fl.fileId);
                                                if( file2 !=null && file2.isDownloaded == 1 )
                                                {
                                                    loadImage(file2.filename, (ImageView) ll.findViewById(R.id.displayDownloadImage),file2.fileId);
                                                    ll.findViewById(R.id.loadingImageBar).setVisibility(View.GONE);
                                                    ll.findViewById(R.id.downloadIcon).setVisibility(View.GONE);
                                                    ll.findViewById(R.id.downloadText).setVisibility(View.GONE);
                                                    ll.findViewById(R.id.displayDownloadImage).setVisibility(View.VISIBLE);
                                                }else {
                                                    rep2++;
                                                    if (rep2 == 12) {
                                                        Log.e("FILE", "UPLOADED");
                                                    } else
                                                        han.postDelayed(this, 1000);
                                                }
                                            }
                                        }, 1000);
                                    }
                                });
                            }
                        });
                    }
                }
            // Runs once per file, inside the loop.
            blockTop.requestLayout();
        }
    }

    /**
     * The text after the last '.' is taken as the extension, so "a.b.PDF" yields "PDF". "FR" with
     * fileId is sent every time a preview is set up. Names that split into no parts are skipped
     * entirely.
     */
    void loadImage( final String filename, ImageView displayDownloadImage, final int fileId){
        final String[] name = filename.split("\\.");
        if(name.length>0) {

            SocketService.sendInstantMessage("FR", fileId);

            // Matches are exact strings, so a variant such as "Jpg" falls through to the document
            // branch.
            if ( name[name.length - 1].equals("jpg") || name[name.length - 1].equals("png")  || name[name.length - 1].equals("JPG") || name[name.length - 1].equals("jpeg")  || name[name.length - 1].equals("PNG") ) {

                // The preview is a reduced bitmap read from PATH_OTHER, and a tap opens the full
                // file as an image.
                displayDownloadImage.setImageBitmap( new fileStream().smallBitmapForDisplay( new File( fileStream.PATH_OTHER, filename) ) );
                displayDownloadImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFile(filename,1);
                    }
                });

            } else {
                if ( name[name.length - 1].equals("APK") || name[name.length - 1].equals("apk")) {

                    displayDownloadImage.setImageDrawable(cont.getResources().getDrawable(R.drawable.apk));
                    displayDownloadImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // From Android N onward, the file is shared through the FileProvider
                            // authority with a read grant, because plain file URIs are refused
                            // when passed to other apps there. Older versions use a file URI with
                            // the package-archive type.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                Uri apkUri = FileProvider.getUriForFile(cont, "lt.meldavik.fotokameraapp.provider", new File(fileStream.PATH_OTHER, filename));
                                Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                                intent.setData(apkUri);
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                cont.startActivity(intent);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(new File(fileStream.PATH_OTHER, filename)), "application/vnd.android.package-archive");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                cont.startActivity(intent);
                            }
                        }
                    });
                } else {
                    // Every other extension gets the doc icon and is opened as application/pdf,
                    // whatever its real format.
                    displayDownloadImage.setImageDrawable(cont.getResources().getDrawable(R.drawable.doc));
                    displayDownloadImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                          openFile(filename,2);
                        }
                    });
                }
            }
        }
    }

    public void openFile(String filename,int image_pdf){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            File file = new File(fileStream.PATH_OTHER +"/"+ filename);
            if (file.exists()) {
                Uri fileuri = FileProvider.getUriForFile(cont, "lt.meldavik.fotokameraapp.provider", file);
                if (image_pdf == 1) {
                    intent.setDataAndType(fileuri, "image/*");
                }
                if (image_pdf == 2) {
                    intent.setDataAndType(fileuri, "application/pdf");
                }
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cont.startActivity(intent);
            } else {
                alert.toast(cont, cont.getString(R.string.failas_nerastas));
            }
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            if (image_pdf == 1) {
                intent.setDataAndType(Uri.parse("file://" + fileStream.PATH_OTHER +"/"+ filename), "image/*");
            }
            if (image_pdf == 2) {
                intent.setDataAndType(Uri.parse("file://" + fileStream.PATH_OTHER +"/"+ filename), "application/pdf");
            }
            cont.startActivity(intent);
        }
    }
}
