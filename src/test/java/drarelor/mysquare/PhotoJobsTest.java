/*
 * Robolectric tests for how a photo gets into MainActivity and what happens after: a gallery pick
 * or a shared image is cropped square and shown, a failed crop changes nothing, and the filter
 * previews apply greys or blends. startWithPhoto runs the whole path to a visible filter strip,
 * and blend computes the colour a blending filter is expected to produce. The last two tests check
 * the rate prompt and the interstitial after a crop, using the stub libraries' preferences and the
 * activity's private ad field.
 */
package drarelor.mysquare;

import static drarelor.mysquare.PhotoFlow.assertColor;
import static drarelor.mysquare.PhotoFlow.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.kobakei.ratethisapp.RateThisApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** Jobs 2 to 6, 14 and 15: a photo comes in, is cropped, and filters apply to it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {
    /**
     * Target colours for the Cool and Warm filters; the tests expect a blend toward them, not a
     * replacement by them.
     */
    private static final int COOL = Color.rgb(0, 96, 255);
    private static final int WARM = Color.rgb(255, 128, 0);

    private MainActivity activity;
    private ImageView image;

    /** Starts the screen, puts a photo in and waits for the filter strip; returns the crop result. */
    private Intent startWithPhoto() throws Exception {
        // Builds a new activity on each call, so a test that calls this several times gets several
        // launches.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        image = activity.findViewById(R.id.image);
        Intent crop = PhotoFlow.pickAndCrop(activity, PhotoFlow.photo(activity));
        PhotoFlow.awaitFilterStrip(activity);
        return crop;
    }

    /**
     * Looks the preview up by filter name; every child of the list is cast to FilterPreview, and a
     * missing name fails the test.
     */
    private FilterPreview preview(String name) {
        LinearLayout list = activity.findViewById(R.id.previewList);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((FilterPreview) list.getChildAt(i)).getFilterName().equals(name))
                return (FilterPreview) list.getChildAt(i);
        throw new AssertionError("no preview " + name);
    }

    /**
     * Linear blend per channel, rounded. For example, blend(RED, COOL, 0.6) gives red 255 - 255 *
     * 0.6 = 102, green 96 * 0.6 = 57.6, rounded to 58, and blue 255 * 0.6 = 153.
     */
    private static int blend(int from, int to, double amount) {
        return Color.rgb((int) Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * amount),
                (int) Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * amount),
                (int) Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * amount));
    }

    @Test
    public void pickedPhotoIsCroppedSquareAndShownWithFilterStrip() throws Exception {
        // The 400x200 photo is cut to a 200x200 square that spans both halves: the left edge is
        // red and the right edge blue.
        Bitmap cropped = BitmapFactory.decodeFile(startWithPhoto().getData().getPath());
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
        assertColor(Color.RED, cropped.getPixel(0, 100));
        assertColor(Color.BLUE, cropped.getPixel(199, 100));

        // The image view shows a bitmap scaled to its own size, not the 200 px crop.
        assertEquals(image.getWidth(), shown(image).getWidth());
        assertEquals(image.getHeight(), shown(image).getHeight());
        assertTrue(activity.findViewById(R.id.shareButton).isEnabled());
        assertTrue(activity.findViewById(R.id.exportButton).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.FilterLayout).getVisibility());
        // Five previews, including the unfiltered one, whose name is empty.
        assertEquals(5, ((LinearLayout) activity.findViewById(R.id.previewList)).getChildCount());
        preview("");
        preview("B&W");
        preview("B&W C");
        preview("Cool");
        preview("Warm");
    }

    @Test
    public void sharedPhotoIsCroppedAndShownButNotWithoutStream() throws Exception {
        // ACTION_SEND without EXTRA_STREAM must start nothing and leave share disabled.
        MainActivity noStream = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_SEND).setType("image/jpeg")).setup().get();
        assertNull(shadowOf(noStream).getNextStartedActivity());
        assertFalse(noStream.findViewById(R.id.shareButton).isEnabled());

        // The noStream activity is used here only for its cache dir to hold the photo.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, PhotoFlow.photo(noStream));
        activity = Robolectric.buildActivity(MainActivity.class, send).setup().get();
        // A shared image goes straight to the crop screen with no gallery pick, so only crop runs.
        Bitmap cropped = BitmapFactory.decodeFile(PhotoFlow.crop(activity).getData().getPath());
        assertEquals(cropped.getWidth(), cropped.getHeight());
        assertNotNull(((ImageView) activity.findViewById(R.id.image)).getDrawable());
        assertTrue(activity.findViewById(R.id.shareButton).isEnabled());
    }

    @Test
    public void failedCropLeavesTheScreenAsItWas() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File notAnImage = new File(activity.getCacheDir(), "note.png");
        // Text bytes under a .png name, so the crop fails and returns its error result to the
        // activity.
        Files.write(notAnImage.toPath(), "not an image".getBytes());
        PhotoFlow.pickAndCrop(activity, Uri.fromFile(notAnImage));
        assertFalse(activity.findViewById(R.id.shareButton).isEnabled());
        assertNull(((ImageView) activity.findViewById(R.id.image)).getDrawable());
    }

    @Test
    public void presetFilterGreysAFreshCopyAndShowsItsNameBriefly() throws Exception {
        startWithPhoto();
        // B&W C is applied first to record plain greyscale red at pixel (0, 0) as a reference.
        preview("B&W C").performClick();
        int plainGrey = shown(image).getPixel(0, 0);
        preview("B&W").performClick();
        int pixel = shown(image).getPixel(0, 0);
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.green(pixel), Color.blue(pixel));
        // B&W also lightens and lowers contrast, so red's dark grey moves up toward mid-grey.
        assertTrue(Color.red(plainGrey) < Color.red(pixel) && Color.red(pixel) < 128);
        TextView name = activity.findViewById(R.id.filterName);
        assertEquals("B&W", name.getText().toString());
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.FilterAmountLayout).getVisibility());
        // The filter name must be hidden again within 500 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, name.getVisibility());

        // The unfiltered preview shows pure red again, so filters start from a fresh copy of the
        // photo and do not stack.
        preview("").performClick();
        assertColor(Color.RED, shown(image).getPixel(0, 0));
    }

    @Test
    public void imageFilterBlendsAtThePreviewAmount() throws Exception {
        startWithPhoto();
        FilterPreview cool = preview("Cool");
        Bitmap thumbnail = PhotoFlow.shown(cool);
        // The bottom-left pixel of the thumbnail lies in the red half and must show the 0.6 blend.
        assertColor(blend(Color.RED, COOL, 0.6), thumbnail.getPixel(0, thumbnail.getHeight() - 1));
        cool.performClick();
        assertColor(blend(Color.RED, COOL, 0.6), shown(image).getPixel(0, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.FilterAmountLayout).getVisibility());
        assertEquals("Cool", ((TextView) activity.findViewById(R.id.filterName)).getText().toString());
    }

    @Test
    public void amountBarReblendsTheChosenFilter() throws Exception {
        startWithPhoto();
        SeekBar bar = activity.findViewById(R.id.FilterAmount);
        preview("Cool").performClick();
        // Progress 0 gives the original red and 100 gives COOL itself, so progress works as a
        // percentage of the blend.
        bar.setProgress(0);
        assertColor(Color.RED, shown(image).getPixel(0, 0));
        bar.setProgress(100);
        assertColor(COOL, shown(image).getPixel(0, 0));

        // Picking another filter after the bar was at 100 must blend at 0.6 again, not keep the
        // bar's last value.
        preview("Warm").performClick();
        assertColor(blend(Color.RED, WARM, 0.6), shown(image).getPixel(0, 0));
    }

    private static void installedDaysAgo(int days) {
        // Moves the stored first-launch time back by the given days; commit() writes
        // synchronously, so the next activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(RateThisApp.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putLong(RateThisApp.KEY_INSTALL_DATE, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)).commit();
    }

    @Test
    public void ratePromptShowsAfterCropOnlyOnceInstalledThreeDaysAndLaunchedTwice() throws Exception {
        // First start at three days old: the launch count is still too low, so no dialog.
        installedDaysAgo(3);
        startWithPhoto();
        assertNull(ShadowDialog.getLatestDialog());
        // Second start: the count is higher, but two days is too recent.
        installedDaysAgo(2);
        startWithPhoto();
        assertNull(ShadowDialog.getLatestDialog());

        // Third start, three days old again: both conditions hold, so the dialog must show.
        installedDaysAgo(3);
        startWithPhoto();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void interstitialShowsAfterCropAndReloadsForTheTestDevice() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reads the activity's private interstitialAd field by reflection.
        Field field = MainActivity.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        InterstitialAd interstitial = (InterstitialAd) field.get(activity);
        AdRequest first = interstitial.getLoadedRequest();
        // The load made at start carries no test device.
        assertFalse(first.isTestDevice("YOUR_TEST_DEVICE_ID"));
        PhotoFlow.pickAndCrop(activity, PhotoFlow.photo(activity));
        // The stub's show() clears the loaded request, so a request carrying the test device here
        // proves the ad was shown and then loaded again.
        assertTrue(interstitial.getLoadedRequest().isTestDevice("YOUR_TEST_DEVICE_ID"));
    }
}
