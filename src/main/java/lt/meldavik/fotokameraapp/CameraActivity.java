/*
 * Collects photos in a shared image folder on external storage, shows them as a grid of previews
 * two to a row, and sends them one at a time through sendImagesToServerF or, when the config asks
 * for it, packs them into one PDF built with iText. Photos come in three ways: from the camera
 * intent, from a gallery pick that onActivityResult copies into the folder, and from a scanner
 * app's folder that onResume moves over through perkelti. Each onResume ends by rebuilding the
 * grid with updatePhotos. Before the camera opens, dispatchTakePictureIntent writes the comment
 * and object parameters to a temp JSON file, and onCreate reads that file back and deletes it, so
 * the values survive the activity being recreated. The comment and its views sit in static fields
 * shared by setComment and the click handlers, so onCreate must have found those views before
 * setComment runs.
 */
package lt.meldavik.fotokameraapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfWriter;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import lt.meldavik.fotokameraapp.db.thisUserData;
import lt.meldavik.fotokameraapp.network.KiekMBSunaudota;
import lt.meldavik.fotokameraapp.network.sendImagesToServerF;
import lt.meldavik.fotokameraapp.smallClass.CheckPackage;
import lt.meldavik.fotokameraapp.smallClass.alert;
import lt.meldavik.fotokameraapp.smallClass.fileStream;
import lt.meldavik.fotokameraapp.smallClass.getFilePath;
import lt.meldavik.fotokameraapp.smallClass.imgResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The comment and its views are static, so a comment typed on an earlier visit stays in memory
 * until onCreate, onBackPressed or setComment replaces it.
 */
public class CameraActivity  extends AppCompatActivity implements __static_globals__ {

    /**
     * These static view references are replaced on every onCreate. setComment reads all three, so
     * it must not run before the first onCreate has set them.
     */
    private static Button commentButton;
    private static String comment = "";

    private static View commentView;
    private static TextView commentViewComment;

    /**
     * Both come only from the launching intent and default to 0. After a successful send or a back
     * press, the pair 0/0 opens ShowMessage or MenuActivity, types 1 and 2 open ActivityRoute, and
     * type 3 opens VairuotojoKelionesLapasListas.
     */
    int objekto_tipas;
    int objekto_id;

    Button persiustiNuotrauka;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.vertical_horizontal);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.vertical_horizontal);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.camera_activity_layout);
        // onResume reads this again from the intent, so a value restored from the temp file below
        // only lasts until then.
        clickEvtype = getIntent().getIntExtra("buttonClickType", 0);

        // tikrinam, ar liko issaugoti kameros parametrai
        comment = "";
        // An empty result means nothing was saved. Otherwise the text is expected to be the JSON
        // that dispatchTakePictureIntent writes.
        String fileData = fileStr.readFileTxt(".__temp_failas_kameros_parametrai__");

        if (fileData.length() > 0)
        {
            // A missing key or malformed text throws JSONException, which is swallowed. Keys read
            // before the failure keep their new values and the file is not deleted. For example,
            // if "comment" parses but "simple" is missing, the comment is restored, clickEvtype
            // keeps its intent value and the file stays on disk.
            try {
                JSONObject jo = new JSONObject(fileData);
                comment = jo.getString("comment");
                clickEvtype = jo.getInt("simple");
                have_database_id = jo.getInt("have_database_id");
                // The file is deleted only after all three keys have parsed, so a later fresh
                // start of this screen does not restore the same values again.
                fileStream.trintiVienaFaila(".__temp_failas_kameros_parametrai__");
            } catch (JSONException e) { }
        }

        // These come only from the intent. The copies saved in the temp file are not read back.
        objekto_tipas = getIntent().getIntExtra("objekto_tipas", 0);
        objekto_id = getIntent().getIntExtra("objekto_id", 0);

        commentView = findViewById(R.id.commentLayout);
        commentView.setVisibility(View.GONE);

        commentViewComment = (TextView) findViewById(R.id.commentViewComment);

        findViewById(R.id.darytiNuotrauka).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dispatchTakePictureIntent();
            }
        });

        // Opens the scanner app if it is installed, otherwise its store page. If no store app can
        // handle that link, the ActivityNotFoundException is ignored and nothing happens.
        findViewById(R.id.scanner_app_camScanner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if ( CheckPackage.existed(CameraActivity.this, "com.intsig.camscanner") )
                {
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.intsig.camscanner");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                else
                {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.intsig.camscanner")));
                    } catch (ActivityNotFoundException ignored) { }
                }
            }
        });

        findViewById(R.id.customFiles).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean useKITKAT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

                if (useKITKAT) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent,0);
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent,0);
                }
            }
        });

        persiustiNuotrauka = (Button) findViewById(R.id.persiustiNuotrauka);
        persiustiNuotrauka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The upload starts only from the Next callback of KiekMBSunaudota.get. If the
                // photo folder is empty, nothing happens and the button stays enabled.
                KiekMBSunaudota.get(CameraActivity.this, new KiekMBSunaudota.Ev() {
                    @Override
                    public void Next() {
                        if (fileStr.nuskaitoVisaAplankala().size()>0) {
                            // yra nuotrauku siuntimui

                            persiustiNuotrauka.setEnabled(false);
                            persiustiNuotrauka.setText(getString(R.string.persiusti_foto_clicked_siunciama));

                            // This branch builds the PDF and removes the source photos. The
                            // returned path is not used in this handler, and on success the button
                            // stays disabled until onResume.
                            if ( new _config(CameraActivity.this).send_photos_as_pdf() )
                            {
                                try {
                                    generatePDF();
                                }
                                catch(IOException | DocumentException e) {
                                    e.printStackTrace();
                                    // A failed PDF is reported and the button is given back.
                                    alert.toast(CameraActivity.this, getString(R.string.nepavyko_ikelti_failo));
                                    persiustiNuotrauka.setText(getString(R.string.persiusti_foto));
                                    persiustiNuotrauka.setEnabled(true);
                                }
                            }
                            else
                            {
                                // paruosti_siuntimui is called on the new sender with the current
                                // comment and object pair. Its outcome comes back only through
                                // success or error.
                                new sendImagesToServerF (CameraActivity.this, new sendImagesToServerF.sending_messages(){
                                    @Override
                                    public void success() {
                                        // persikraunam informacija ir pastumiam toliau

                                        SharedPreferences prefs = CameraActivity.this.getSharedPreferences("infotrans_object", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor e = prefs.edit();

                                        e.putInt("objekto_tipas", 0)
                                                .putInt("objekto_id", 0);
                                        e.commit();

                                        // issitrinam laikinus parametrus
                                        fileStream.trintiVienaFaila(".__temp_failas_kameros_parametrai__");
                                                // Example: type 2 with id 15 stores 2/15 and opens
                                                // ActivityRoute with the same extras. A type outside
                                                // 0 to 3, or type 0 with a non-zero id, opens
                                                // nothing.
                                                if (objekto_tipas == 0 && objekto_id == 0)
                                                    startActivity(new Intent(CameraActivity.this, ShowMessage.class));
                                                else if (objekto_tipas == 1 || objekto_tipas == 2) {
                                                    e.putInt("objekto_tipas", objekto_tipas)
                                                            .putInt("objekto_id", objekto_id);
                                                    e.commit();

                                                    Intent intent = new Intent(CameraActivity.this, ActivityRoute.class);
                                                    intent.putExtra("objekto_tipas", objekto_tipas);
                                                    intent.putExtra("objekto_id", objekto_id);
                                                    startActivity(intent);
                                                } else if (objekto_tipas == 3) {
                                                    e.putInt("objekto_tipas", objekto_tipas)
                                                            .putInt("objekto_id", objekto_id);
                                                    e.commit();

                                                    Intent intent = new Intent(CameraActivity.this, VairuotojoKelionesLapasListas.class);
                                                    intent.putExtra("objekto_tipas", objekto_tipas);
                                                    intent.putExtra("objekto_id", objekto_id);
                                                    startActivity(intent);
                                                }
                                    }

                                    @Override
                                    public void error(String error_message) {
                                        // The button is not re-enabled here, so after an error it
                                        // stays disabled with the sending text until the next
                                        // onResume.
                                        alert.toast(CameraActivity.this, error_message);
                                    }
                                }).paruosti_siuntimui(comment, objekto_tipas, objekto_id);
                            }
                        }
                    }
                });
            }

        });



        commentButton = (Button) findViewById(R.id.commentButton);
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button and the shown comment area open the same input dialog, filled with
                // the current comment, and store whatever alertWithInput returns.
                comment = alert.alertWithInput(CameraActivity.this, getString(R.string.rasyti_komentara), comment);
            }
        });

        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comment = alert.alertWithInput(CameraActivity.this, getString(R.string.rasyti_komentara), comment);
            }
        });

        // Shows the comment restored from the temp file, or hides the comment area when it is
        // empty.
        setComment(comment);
    }

    /**
     * Field initializers run before onCreate, so the value restored from the temp file is not
     * reset to 0 afterwards. Apart from that save-and-restore round trip, this class never reads
     * it.
     */
    int have_database_id = 0;

    /**
     * Generate PDF by using itextPDF library
     *
     * @return pdf path
     * @throws IOException
     * @throws DocumentException
     */
    public String generatePDF() throws IOException, DocumentException {
        // Page size and margins are the iText Document defaults, which path uses to fit each
        // image.
        Document document = new Document();
        String mFilePath = Environment.getExternalStorageDirectory().getPath();
        // The file is named by a millisecond timestamp inside an infotrans folder.
        // FileOutputStream throws an IOException if that folder is missing, and the click handler
        // reports it.
        String pdfPath = mFilePath + "/infotrans/" + System.currentTimeMillis() + ".pdf";
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfPath));

        document.open();

        // puslapis
        ArrayList<imgResource> failyte = fileStr.nuskaitoVisaAplankala();

        // puslapiai
        int photo_count = failyte.size();

        // Each photo is first recompressed and overwritten in place, then added on its own page.
        // newPage is skipped after the last photo, so 3 photos give exactly 3 pages.
        for (int i=0; i<photo_count; i++)
        {

            String imgPack = "/.infotrans_images/"+failyte.get(i).getFilename();

            fileStream fs = new fileStream();

            // compress image to expected size
            Bitmap bp = fs.compressImage(mFilePath + imgPack);
            // The compressed bitmap replaces the file before iText reads it, so the PDF embeds the
            // smaller version.
            fs.writeImageT(mFilePath + imgPack, bp);

            document.add( path(mFilePath, imgPack, document) );

            if ((i + 1) != photo_count) {
                document.newPage();
            }

        }

        document.close();
        writer.close();

        // pal issitrinam visas nuotraukas
        photo_count = failyte.size();

        // The photos are deleted only after the PDF is closed. An exception earlier leaves them
        // all on disk.
        for (int i=0; i<photo_count; i++){
            new File(mFilePath + "/.infotrans_images/"+failyte.get(i).getFilename()).delete();
        }

        return pdfPath;
    }


    /**
     * Load an image file and scale it to the page width for the pdf
     *
     * @param mFilePath
     * @param imgPack
     * @param document
     * @throws IOException
     * @throws BadElementException
     */
    Image path(String mFilePath, String imgPack, Document document) throws IOException, BadElementException {
        // Fits the image to the printable width. With the default A4 page, 595 points wide with
        // 36-point margins, 523 points are free. An image 1046 wide then gets scaler 50 and prints
        // 523 points wide.
        Image img = Image.getInstance(mFilePath+imgPack);
        // The width is measured before rotation, so a landscape image turned by -90 is sized by
        // its longer original side.
        float scaler = ((document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin() - 0) / img.getWidth()) * 100;
        if ( img.getPlainWidth() > img.getPlainHeight() )
            img.setRotationDegrees(-90);
        img.scalePercent(scaler);
        img.setAlignment( 5 );
        return img;
    }


    /**
     * A non-empty comment hides the add button and shows the text. An empty one does the reverse.
     * A null argument throws at length().
     */
    public static void setComment(String _comment)
    {
        comment = _comment;

        if ( comment.length() > 0 )
        {
            commentButton.setVisibility(View.GONE);
            commentView.setVisibility(View.VISIBLE);
            commentViewComment.setText(comment);
        }
        else
        {
            commentButton.setVisibility(View.VISIBLE);
            commentViewComment.setText("");
            commentView.setVisibility(View.GONE);
        }
    }

    /**
     * The three output paths below are only carried through saved instance state. Nothing else in
     * this class reads them.
     */
    private static int clickEvtype;
    private final static String SCANNED_IMAGE = "scanned_img";
    private final static String SCANNED_PDF = "scanned_pdf";
    private final static String ORIGINAL_IMG = "ori_img";
    private String mOutputImagePath;
    private String mOutputPdfPath;
    private String mOutputOrgPath;


    /**
     * Rebuilds the grid from the folder contents each time. The counter starts a new row when it
     * reaches 2, so 5 photos give rows of 2, 2 and 1. The first row is added even when there are
     * no photos.
     */
    public void updatePhotos()
    {
        LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayoutForImages);
        ll.removeAllViews();

        ArrayList<imgResource> failyte = fileStr.nuskaitoVisaAplankala();

        int counter = 0;
        LinearLayout row = new LinearLayout(this);

        ll.addView(row);

        for (int i = 0; i < failyte.size(); i++) {
            final imgResource ims = failyte.get(i);

            final RelativeLayout rl = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.camera_activity_single_photo_layout, null);

            if (counter == 2)
            {
                counter = 0;
                row = new LinearLayout(this);
                ll.addView(row);
            }

            row.addView(rl);
            counter += 1;

            // Converts 3 dp to pixels with rounding. At density 2.0 the result is 3 × 2 + 0.5 =
            // 6.5, truncated to 6.
            final float scale = getResources().getDisplayMetrics().density;
            final int fpadding = (int) (3 * scale + 0.5f);

            // add images to view
            final String imgPack = ims.getFilename();

            // RGB_565 uses 2 bytes per pixel instead of 4, which halves the memory of the
            // full-size decode before it is scaled down.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            options.inPreferredConfig=Bitmap.Config.RGB_565;

            // decodeFile returns null for a file it cannot decode. That cell then gets no preview
            // and no tap handlers on the image, but its remove and crop buttons still work.
            Bitmap bitmap = BitmapFactory.decodeFile(ims.getPath(), options);

            final ImageView imageView = (ImageView) rl.findViewById(R.id.showFotoLayout);

            // scale the preview so its longer side is 600 px, portrait images are rotated
            if (bitmap != null) {
                Bitmap preview;

                Matrix matrix = new Matrix();
                boolean rotate = false;

                // Scales the longer side to 600 px. A 4000×3000 image gives ratio 6.667 and a
                // 600×450 preview. A 3000×4000 image gives 450×600 and is then rotated, and square
                // images also take the rotating branch.
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    int imageSize = 600;
                    float ratio = bitmap.getWidth() / (float) imageSize;
                    int width = (int) Math.floor(bitmap.getWidth() / ratio);
                    int height = (int) Math.floor(bitmap.getHeight() / ratio);
                    preview = Bitmap.createScaledBitmap(bitmap, width, height, false);
                } else {
                    int imageSize = 600;
                    float ratio = bitmap.getHeight() / (float) imageSize;
                    int width = (int) Math.floor(bitmap.getWidth() / ratio);
                    int height = (int) Math.floor(bitmap.getHeight() / ratio);
                    preview = Bitmap.createScaledBitmap(bitmap, width, height, false);
                    rotate = true;
                }

                if (rotate)
                {
                    matrix.postRotate(90);
                    preview = Bitmap.createBitmap(preview, 0, 0, preview.getWidth(), preview.getHeight(), matrix, true);
                }

                imageView.setAdjustViewBounds(true);
                imageView.setImageBitmap(preview);
                imageView.setPadding(0, 0, fpadding, 0);

                // A long press and the remove button do the same thing: hide this cell's controls
                // and delete the file. The empty cell keeps its place in the grid until the next
                // updatePhotos.
                imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        alert.deleteFileDialog(CameraActivity.this, new alert.click_event() {
                            @Override
                            public void ev() {
                                imageView.setVisibility(View.GONE);
                                rl.findViewById(R.id.removePhoto).setVisibility(View.GONE);
                                rl.findViewById(R.id.crop_image).setVisibility(View.GONE);
                                fileStream.trintiVienaFoto(imgPack);
                            }
                        });
                        return true;
                    }
                });

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse("file://" + ims.getPath()), "image/*");
                        startActivity(intent);
                    }
                });

            }

            rl.findViewById(R.id.removePhoto).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert.deleteFileDialog(CameraActivity.this, new alert.click_event() {
                        @Override
                        public void ev() {
                            imageView.setVisibility(View.GONE);
                            rl.findViewById(R.id.removePhoto).setVisibility(View.GONE);
                            rl.findViewById(R.id.crop_image).setVisibility(View.GONE);
                            fileStream.trintiVienaFoto(imgPack);
                        }
                    });
                }
            });

            rl.findViewById(R.id.crop_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The original path is kept in edit_current_ so that onActivityResult can copy
                    // the cropped result back over it.
                    Uri source = Uri.fromFile(new File(ims.getPath()));
                    edit_current_ = ims.getPath();
                    CropImage.activity(source).start(CameraActivity.this);
                }
            });

            rl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
        }

        ll.requestLayout();
    }


    /**
     * The save comes first so the parameters survive if the activity is recreated while the camera
     * is open. Write or JSON failures are ignored and the camera still starts.
     */
    private void dispatchTakePictureIntent() {
        // issisaugom parametrus
        try {
            JSONObject jo = new JSONObject();
            jo.put("comment", comment)
                    .put("have_database_id", have_database_id)
                    .put("simple", clickEvtype)
                    .put("objekto_tipas", objekto_tipas)
                    .put("objekto_id", objekto_id);

            fileStr.writeFileTxt(".__temp_failas_kameros_parametrai__", jo.toString());
        }
        catch (IOException | JSONException e) {

        }

        // The folder is created, the intent built and startActivityForResult called on a new
        // thread. onActivityResult does not handle request code 100, so a new photo appears only
        // as the file named in EXTRA_OUTPUT when onResume rebuilds the grid.
        new Thread(new Runnable() {
            @Override
            public void run() {

                String mImageCaptureUri = Environment.getExternalStorageDirectory().toString() + "/.infotrans_images";
                File dmImageCaptureUri = new File(mImageCaptureUri);
                dmImageCaptureUri.mkdirs();
                File file = new File(mImageCaptureUri, "image_"+System.currentTimeMillis());

                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // From Android M onwards, the target is shared through a FileProvider whose
                // authority is the package name plus ".provider". Older versions pass a plain file
                // URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(CameraActivity.this, getApplicationContext().getPackageName() + ".provider", new File(dmImageCaptureUri, "image_"+System.currentTimeMillis())));
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(CameraActivity.this, getApplicationContext().getPackageName() + ".provider", new File(dmImageCaptureUri, "image_"+System.currentTimeMillis())));
                }
                else
                {
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                }

                startActivityForResult(captureIntent, 100);
            }
        }).start();
    }


    @Override
    public void onResume() {
        // With no logged-in user, MenuActivity is started, but the rest of onResume still runs on
        // this screen.
        new thisUserData();
        thisUserData loggedUser = thisUserData.getUser();
        if ( loggedUser != null ) {
            if (loggedUser.haveUpgrades == 1) {
                findViewById(R.id.yraAtnaujinimaiLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.yraAtnaujinimaiLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(CameraActivity.this, LoggedInActivity.class));
                    }
                });
            }
        }
        else {
            startActivity(new Intent(this, MenuActivity.class));
        }

        // The button's text and enabled state are reset on every resume, which undoes the disabled
        // state left by a send.
        persiustiNuotrauka.setText(getString(R.string.persiusti_foto));

        // padaryti geriau sita
        findViewById(R.id.returnPhotos).setEnabled(false);

        topLinearLayout tp = new topLinearLayout(this, this,
                (LinearLayout) findViewById(R.id.neraInternetoLayout), (LinearLayout) findViewById(R.id.yraAtnaujinimaiLayout), (LinearLayout) findViewById(R.id.nuklydoteNuoMarsrutoLayout), (LinearLayout) findViewById(R.id.yra_neisiustu_fotoLayout)
        );

        tp.topMenu((Button) findViewById(R.id.returnChat), (Button) findViewById(R.id.returnPhotos), (Button) findViewById(R.id.openRoutes), (Button) findViewById(R.id.trips));


        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.vertical_horizontal);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

        } else {

            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.vertical_horizontal);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        }

        persiustiNuotrauka.setEnabled(true);
        super.onResume();

        // Scanned images are moved in before updatePhotos below, so they show up in the same grid
        // rebuild.
        if ( CheckPackage.existed(this, "com.intsig.camscanner") )
            perkelti();

        clickEvtype = getIntent().getIntExtra("buttonClickType", 0);

        updatePhotos();
    }

    @Override
    public void onBackPressed() {
        // Clears the saved parameters and comment, resets the stored pair, then routes the same
        // way as a successful send. super.onBackPressed is not called, so this screen only starts
        // the next one and is not finished here.
        fileStream.trintiVienaFaila(".__temp_failas_kameros_parametrai__");
        fileStr.trintiNuotraukas();
        comment = "";

        SharedPreferences prefs = getSharedPreferences("infotrans_object", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();

        e.putInt("objekto_tipas", 0)
                .putInt("objekto_id", 0);
        e.commit();

        if (objekto_tipas == 0 && objekto_id == 0)
            startActivity(new Intent(this, MenuActivity.class));
        else if (objekto_tipas == 1 || objekto_tipas == 2)
        {
            e.putInt("objekto_tipas", objekto_tipas)
                    .putInt("objekto_id", objekto_id);
            e.commit();

            Intent intent = new Intent(this, ActivityRoute.class);
            intent.putExtra("objekto_tipas", objekto_tipas);
            intent.putExtra("objekto_id", objekto_id);
            startActivity(intent);
        }
        else if (objekto_tipas == 3)
        {
            e.putInt("objekto_tipas", objekto_tipas)
                    .putInt("objekto_id", objekto_id);
            e.commit();

            Intent intent = new Intent(this, VairuotojoKelionesLapasListas.class);
            intent.putExtra("objekto_tipas", objekto_tipas);
            intent.putExtra("objekto_id", objekto_id);
            startActivity(intent);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // For restoring UI state if user rotates the phone
        mOutputImagePath = savedInstanceState.getString(SCANNED_IMAGE);
        mOutputPdfPath = savedInstanceState.getString(SCANNED_PDF);
        mOutputOrgPath = savedInstanceState.getString(ORIGINAL_IMG);

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Save output file uri to the eventual rotation
        outState.putString(SCANNED_IMAGE, mOutputImagePath);
        outState.putString(SCANNED_PDF, mOutputPdfPath);
        outState.putString(ORIGINAL_IMG, mOutputOrgPath);

        super.onSaveInstanceState(outState);
    }
    /**
     * An empty value means no crop was started from this screen, and the crop result is then only
     * logged.
     */
    String edit_current_ = "";
    fileStream fileStr = new fileStream();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the gallery pick. The file behind the returned URI is copied into
        // fileStream.PATH under a timestamped name. When getPath gives null, a toast with "(1)" is
        // shown and the method returns.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            String path = getFilePath.getPath(CameraActivity.this, data.getData());

            if (path != null) {
                // success
                try {
                    File source = new File(path);
                    File dst = new File(fileStream.PATH + "/image_" + System.currentTimeMillis());
                    fileStr.copy(source, dst);

                } catch (IOException e) {
                    alert.toast(CameraActivity.this, getString(R.string.nepavyko_ikelti_failo) + " (2)");
                }

            } else {
                alert.toast(CameraActivity.this, getString(R.string.nepavyko_ikelti_failo)+" (1)");
                return;
            }
        }

        // On success, the cropped file is copied over the original path saved when cropping began.
        // A crop error is fetched but has no effect.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                String resultUri = result.getUri().getPath();

                if (!edit_current_.equals("")) {
                    // issaugom apkirpta nuotrauka vietoj originalo
                    try {
                        File source = new File(resultUri);
                        File dst = new File(edit_current_);

                        fileStr.copy(source, dst);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("E", "ERROR");
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }
    }

    /**
     * Moves images out of the scanner app's hidden folder into the photo folder, then empties the
     * scanner folder. It returns at once when that folder does not exist.
     */
    void perkelti()
    {
        File folder = new File(Environment.getExternalStorageDirectory() + "/CamScanner/.images");

        if (!folder.exists()) {
            return;
        }

        File[] listOfFiles = folder.listFiles();

        for (File f : listOfFiles) {

            String filevardas = f.getName();

            // A name counts as a match when removing every regex match of ".jpg" changes it. The
            // dot matches any character, so a name such as scan_jpg.png matches too.
            String f_plius_rani_pratesimas = filevardas.replaceAll(".jpg", "");

            if ( !f_plius_rani_pratesimas.equals(filevardas) )
            {
                // tik tuo atveju jei atitinka pratesimas
                String oldName = f.getPath();
                String newName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.infotrans_images/compr_" + System.currentTimeMillis() + "_" + filevardas;

                File from = new File(oldName);
                File to = new File(newName);
                // Each matching file is renamed with a "compr_" prefix and a millisecond
                // timestamp before its own name, into the photo folder made if missing. If one
                // cannot be moved, the scanner folder is left as it is, so no picture is lost.
                to.getParentFile().mkdirs();
                if (!from.renameTo(to))
                    return;

                f.delete();
            }

        }

        // This is reached only if every matching file moved. It deletes the whole scanner folder,
        // including files that did not match, and then recreates it empty.
        deleteRecursive(new File(Environment.getExternalStorageDirectory() + "/CamScanner"));
        new File(Environment.getExternalStorageDirectory() + "/CamScanner").mkdir();
    }

    /**
     * Children are deleted first so each directory is empty when its own delete runs. Failed
     * deletes are ignored.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

}
