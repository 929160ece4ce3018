/*
 * Shared helpers for the Robolectric tests: a synthetic photo, the pick-then-crop round trip,
 * waiting for the filter strip, and colour checks. pickAndCrop answers the gallery pick and then
 * calls crop, which runs CropImageActivity for real and hands its result code and intent back to
 * MainActivity. The helpers pop the activity's started-for-result intents in order, so they expect
 * the pick and then the crop to be the next ones pending.
 */
package drarelor.mysquare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Drives a photo into MainActivity as a user does: gallery pick, crop screen, result. */
final class PhotoFlow {
    private PhotoFlow() {
    }

    /** A 400x200 PNG: left half red, right half blue, so a centred square crop shows both. */
    static Uri photo(Activity activity) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Columns 200 to 399 are blue, leaving columns 0 to 199 red.
        for (int x = 200; x < 400; x++)
            for (int y = 0; y < 200; y++)
                bitmap.setPixel(x, y, Color.BLUE);
        // Written to the app's cache dir so a file: Uri can be handed to the activity.
        File file = File.createTempFile("photo", ".png", activity.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the colours stay exact; the quality value of 100 has no effect
            // on PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Taps the image, answers the gallery pick with picked and runs the crop it starts. */
    static Intent pickAndCrop(MainActivity activity, Uri picked) {
        activity.findViewById(R.id.image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick must use request code 1.
        assertEquals(1, pick.requestCode);
        // Handing back the picked Uri makes MainActivity start the crop screen, which crop below
        // picks up.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        return crop(activity);
    }

    /** Runs the crop screen that activity started and hands its result back, which it returns. */
    static Intent crop(MainActivity activity) {
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // setup() drives the crop activity through its lifecycle; by the time it returns the
        // activity has set its result, which is read next.
        CropImageActivity cropActivity = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        Intent result = shadowOf(cropActivity).getResultIntent();
        // Passes back whatever result code the crop activity set, so an error result reaches
        // MainActivity too.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropActivity).getResultCode(), result);
        return result;
    }

    /** Waits for the filter previews' thread to hand its views to the main looper. */
    static void awaitFilterStrip(MainActivity activity) throws InterruptedException {
        View strip = activity.findViewById(R.id.FilterLayout);
        // Up to 500 tries of 10 ms, about 5 seconds, idling the main looper each time so that
        // views posted from the other thread are attached.
        for (int i = 0; i < 500 && strip.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, strip.getVisibility());
    }

    static Bitmap shown(ImageView view) {
        // Throws ClassCastException if the view's drawable is not a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Asserts a pixel's colour channels, each within 2. */
    static void assertColor(int expected, int actual) {
        // Shifts for red, green and blue; alpha is not compared. For RED (255, 0, 0), an actual
        // value of (253, 1, 2) passes, and on failure the message shows the actual colour in hex.
        int[] shifts = {16, 8, 0};
        for (int shift : shifts)
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xff, (actual >> shift) & 0xff, 2);
    }
}
