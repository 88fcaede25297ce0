/*
 * Stand-in for the image cropper library's crop screen (com.theartofdev.edmodo.cropper; no
 * registry serves it). Shows the picture of the intent's Uri with a rectangle, at first the whole
 * picture, whose nearest corner follows the finger. OK writes the part inside the rectangle as a
 * JPEG into the cache folder and returns its Uri with RESULT_OK. A picture that can't be read, or
 * a copy that can't be written, returns CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the exception.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends AppCompatActivity {
    private Bitmap bitmap;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            InputStream in = getContentResolver().openInputStream(getIntent().getData());
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (bitmap == null) throw new IOException("Not a picture: " + getIntent().getData());
        } catch (Exception e) {
            finishWithError(e);
            return;
        }

        cropView = new CropView(this, bitmap);
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(cropView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    private void save() {
        Rect crop = new Rect(cropView.crop);
        crop.sort();
        // A rectangle squeezed to a line keeps one pixel.
        if (crop.width() == 0) { if (crop.right < bitmap.getWidth()) crop.right++; else crop.left--; }
        if (crop.height() == 0) { if (crop.bottom < bitmap.getHeight()) crop.bottom++; else crop.top--; }
        Bitmap cropped = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            finishWithError(e);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_URI, Uri.fromFile(file)));
        finish();
    }

    private void finishWithError(Exception e) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        finish();
    }

    /**
     * The picture fitted into the view, and the crop rectangle (in picture pixels) over it.
     */
    static class CropView extends View {
        final Rect crop;
        private final Bitmap bitmap;
        private final Paint frame = new Paint();
        private float scale;
        private float left;
        private float top;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            crop = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(4);
            frame.setColor(Color.YELLOW);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            scale = Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
            left = (w - bitmap.getWidth() * scale) / 2;
            top = (h - bitmap.getHeight() * scale) / 2;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            RectF picture = new RectF(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
            canvas.drawBitmap(bitmap, null, picture, null);
            canvas.drawRect(left + crop.left * scale, top + crop.top * scale, left + crop.right * scale, top + crop.bottom * scale, frame);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (scale <= 0) return false;
            int x = Math.max(0, Math.min(bitmap.getWidth(), Math.round((event.getX() - left) / scale)));
            int y = Math.max(0, Math.min(bitmap.getHeight(), Math.round((event.getY() - top) / scale)));
            // The nearest corner is the one with the nearest side on each axis.
            if (Math.abs(x - crop.left) < Math.abs(x - crop.right)) crop.left = x; else crop.right = x;
            if (Math.abs(y - crop.top) < Math.abs(y - crop.bottom)) crop.top = y; else crop.bottom = y;
            invalidate();
            return true;
        }
    }
}
