/*
 * When clicked, captures the given text field and layout as a bitmap through
 * MainActivity.captureLayoutBitmap, saves it as a JPEG in the app's external cache directory, and
 * opens a system chooser to send that file with ACTION_SEND. If writing fails, the error is
 * printed and no share is started.
 */
package drarelor.mysquare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShareImageListener implements View.OnClickListener {

    private LinearLayout layout;
    private Context context;
    private EditText editText;
    ShareImageListener(Context context,EditText editText,LinearLayout layout) {
        this.context = context;
        this.editText = editText;
        this.layout = layout;
    }
    @Override
    public void onClick(View v) {
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMdd_HHmmss");
        // The file name is a timestamp in yyyyMMdd_HHmmss form, so two shares within the same
        // second write to the same path and the later one overwrites it.
        String imagePath =  context.getExternalCacheDir() + File.separator + dateFormat.format(new Date())+".jpg";
        Bitmap bitmap= MainActivity.captureLayoutBitmap(editText, layout);
        Intent shareImageIntent = new Intent(Intent.ACTION_SEND);
        shareImageIntent.setType("image/jpeg");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 100 is the JPEG maximum, and the whole image is compressed in memory before any
        // file is opened.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        File f = new File(imagePath);
        //write the bytes in file
        try {
            f.createNewFile();
            try (FileOutputStream fo = new FileOutputStream(f)) {
                fo.write(bytes.toByteArray());
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Log.d("ff",f.getAbsolutePath());
        shareImageIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+f.getAbsolutePath()));
        context.startActivity(Intent.createChooser(shareImageIntent, "Share Image"));
    }
}
