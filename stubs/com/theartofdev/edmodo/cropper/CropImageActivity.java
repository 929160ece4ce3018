// Replacement for the image cropper's crop screen (not served to this build): with no crop window
// to drag, it cuts the largest centred rectangle of the asked aspect ratio, less the padding ratio
// on each side, writes it to the cache dir and finishes with its file Uri, or with
// CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE and the error.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            Bitmap image;
            try (InputStream in = getContentResolver().openInputStream(intent.getData())) {
                image = BitmapFactory.decodeStream(in);
            }
            if (image == null)
                throw new IOException("Not an image: " + intent.getData());
            int aspectX = intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 1);
            int aspectY = intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1);
            double kept = 1 - 2 * intent.getFloatExtra(CropImage.EXTRA_PADDING_RATIO, 0);
            double scale = Math.min(image.getWidth() / (double) aspectX, image.getHeight() / (double) aspectY) * kept;
            int width = Math.max(1, (int) (aspectX * scale));
            int height = Math.max(1, (int) (aspectY * scale));
            Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2,
                    (image.getHeight() - height) / 2, width, height);
            File file = File.createTempFile("cropped", ".png", getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                // Always PNG at quality 100, where the library's own crop screen defaults to JPEG
                // at quality 90.
                cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The Uri goes on the result's data, while the library's own crop screen returns it
            // inside a parcelable result extra read through CropImage.getActivityResult.
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (IOException | RuntimeException e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        }
        finish();
    }
}
