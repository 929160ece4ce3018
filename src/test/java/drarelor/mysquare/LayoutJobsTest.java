/*
 * Robolectric tests for MainActivity's caption, paper, export, share and cache behaviour, each
 * driving the real screen as a user would. Every test calls start() first, which builds the
 * activity through the shared controller and caches the caption and printed-photo views. Dialog
 * buttons are found by walking the dialog's view tree, and every click idles the main looper so
 * that work the click posts has run before the asserts. The export and share tests first load a
 * photo through PhotoFlow so there is a printed photo to write.
 */
package drarelor.mysquare;

import static drarelor.mysquare.PhotoFlow.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Jobs 7 to 13: caption, paper, export, share and the cache. */
@RunWith(RobolectricTestRunner.class)
public class LayoutJobsTest {
    /**
     * A one-entry array, so the same value serves as the expected requested permission, the
     * permission granted to the app and the names in the permission answer.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh controller, and the
     * cache test can destroy the same activity that start() created.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    private MainActivity activity;
    private EditText caption;
    private View printedPhoto;

    /**
     * setup() takes the activity through create, start and resume, so the layout exists before the
     * lookups below.
     */
    private void start() {
        activity = controller.setup().get();
        caption = activity.findViewById(R.id.Description);
        printedPhoto = activity.findViewById(R.id.printedPhoto);
    }

    /**
     * Depth-first walk that checks the root before its children, so the list follows the view
     * tree's order and includes root itself when it matches.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /**
     * Matches the exact label and returns the first hit; the AssertionError fails the test with
     * the missing label instead of a null.
     */
    private static Button button(Dialog dialog, String text) {
        for (Button button : views(dialog.getWindow().getDecorView(), Button.class))
            if (button.getText().toString().equals(text))
                return button;
        throw new AssertionError("no button " + text);
    }

    /** Clicks, then runs what the click posted, as dialog buttons do. */
    private static void click(View view) {
        view.performClick();
        // performClick runs the listener at once, but work the listener posts, such as a dismiss,
        // only runs when the looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the first picker in the dialog and throws IndexOutOfBoundsException if the dialog has
     * none.
     */
    private static ColorPicker picker(Dialog dialog) {
        return views(dialog.getWindow().getDecorView(), ColorPicker.class).get(0);
    }

    @Test
    public void fontDialogOffersEachFontAndSetsTheCaptionTypeface() {
        start();
        // Starting from MONOSPACE means the assertSame below can only pass if the click replaced
        // the typeface.
        caption.setTypeface(Typeface.MONOSPACE);
        click(activity.findViewById(R.id.changeFontBtn));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<Button> fonts = new ArrayList<>();
        // Only font buttons carry a tag, holding the font file name, so Cancel and the dialog's
        // other buttons are filtered out.
        for (Button button : views(dialog.getWindow().getDecorView(), Button.class))
            if (button.getTag() != null)
                fonts.add(button);
        assertEquals(1, fonts.size());
        assertEquals("Bruss.ttf", fonts.get(0).getTag());
        click(fonts.get(0));
        // assertSame requires the caption to get the same Typeface object the font button displays
        // itself in, not just an equal one.
        assertSame(fonts.get(0).getTypeface(), caption.getTypeface());
        assertFalse(dialog.isShowing());

        click(activity.findViewById(R.id.changeFontBtn));
        // The font button shows the same dialog object again, so the earlier reference can be
        // searched for Cancel.
        click(button(dialog, activity.getString(R.string.Cancel)));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sizeBarSetsCaptionSize() {
        start();
        ((SeekBar) activity.findViewById(R.id.fontSize)).setProgress(7);
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, activity.getResources().getDisplayMetrics()),
                caption.getTextSize(), 0.01);
    }

    @Test
    public void colourDialogSetsCaptionColourOnOkOnly() {
        start();
        click(activity.findViewById(R.id.ChangeTextColor));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        picker(dialog).setColor(Color.GREEN);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // The expected value is read back from the picker after OK rather than taken from
        // Color.GREEN, so the test checks that the caption gets whatever colour the picker holds.
        int chosen = picker(dialog).getColor();
        assertEquals(chosen, caption.getCurrentTextColor());

        click(activity.findViewById(R.id.ChangeTextColor));
        picker(dialog).setColor(Color.MAGENTA);
        // Cancel must leave the colour chosen in the first round, so MAGENTA never reaches the
        // caption.
        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(chosen, caption.getCurrentTextColor());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void paperDialogSetsTextureColoursOrAChosenColour() throws Exception {
        start();
        click(activity.findViewById(R.id.changePaper));
        AlertDialog paper = ShadowAlertDialog.getLatestAlertDialog();
        // The asset folder must hold exactly three textures; button "1" is expected to apply
        // textures[0], the first name the asset list returns.
        String[] textures = activity.getAssets().list("paperTexture");
        assertEquals(3, textures.length);
        click(button(paper, "1"));
        assertFalse(paper.isShowing());
        Bitmap texture = BitmapFactory.decodeStream(activity.getAssets().open("paperTexture/" + textures[0]));
        // Compares only the top-left pixel of the view's background bitmap with the texture's
        // top-left pixel.
        assertEquals(texture.getPixel(0, 0), ((BitmapDrawable) printedPhoto.getBackground()).getBitmap().getPixel(0, 0));

        click(activity.findViewById(R.id.changePaper));
        click(button(paper, "4"));
        // Buttons "4" and "5" set plain colour backgrounds from resources instead of a texture.
        assertEquals(activity.getResources().getColor(R.color.grayBackground), ((ColorDrawable) printedPhoto.getBackground()).getColor());
        click(activity.findViewById(R.id.changePaper));
        click(button(paper, "5"));
        assertEquals(activity.getResources().getColor(R.color.whiteBackGround), ((ColorDrawable) printedPhoto.getBackground()).getColor());

        click(activity.findViewById(R.id.changePaper));
        // This choice must close the paper dialog and open a second dialog with a colour picker,
        // which becomes the latest alert dialog.
        click(button(paper, activity.getString(R.string.chooseAnotheColor)));
        assertFalse(paper.isShowing());
        AlertDialog colour = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(colour.isShowing());
        picker(colour).setColor(Color.CYAN);
        click(colour.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(picker(colour).getColor(), ((ColorDrawable) printedPhoto.getBackground()).getColor());
    }

    /** Answers the pending permission request as the system's permission screen does. */
    private void answerPermissions(String[] permissions, int[] results) {
        // Pops the oldest pending start-for-result, so the answer must come while the permission
        // request is the next one pending.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    @Test
    public void exportAsksForStorageThenWritesThePrintedPhoto() throws Exception {
        start();
        // Loads the red-and-blue photo so the printed photo has content to export.
        PhotoFlow.pickAndCrop(activity, PhotoFlow.photo(activity));
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + activity.getString(R.string.app_name));
        click(activity.findViewById(R.id.exportButton));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request code is 2.
        assertEquals(2, request.requestCode);
        assertEquals(STORAGE[0], request.requestedPermissions[0]);
        // Nothing may be written to the export folder before the request is answered.
        assertFalse(dir.exists() && dir.list().length > 0);
        // Empty name and result arrays, which Android delivers when the permission request is
        // interrupted, must make the activity ask again, so the last request becomes a new object.
        answerPermissions(new String[0], new int[0]);
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());

        // Granting in the shadow application makes later permission checks pass as well as the
        // answer itself.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        answerPermissions(STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.PermissionGranted)));
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        // The name is IMG, eight digits, an underscore, six digits and .jpg.
        assertTrue(files[0].getName().matches("IMG\\d{8}_\\d{6}\\.jpg"));
        assertEquals(activity.getString(R.string.SavedOn) + " " + files[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // The first broadcast the app sent must be the media scan for the new file.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(files[0]), scan.getData());

        Bitmap exported = BitmapFactory.decodeFile(files[0].getPath());
        // The JPEG has the printed photo view's exact size.
        assertEquals(printedPhoto.getWidth(), exported.getWidth());
        assertEquals(printedPhoto.getHeight(), exported.getHeight());
        View image = activity.findViewById(R.id.image);
        // A point 4 px inside the image's top-left corner must be red, from the left half of the
        // test photo; assertColor allows 2 per channel for JPEG loss.
        assertColor(Color.RED, exported.getPixel(image.getLeft() + 4, image.getTop() + 4));
        // The caption's first row takes some of the photo's colour from JPEG's shared chroma.
        for (int x = caption.getLeft(); x < caption.getRight(); x++)
            for (int y = caption.getTop() + 1; y < caption.getBottom(); y++)
                assertEquals(Color.WHITE, exported.getPixel(x, y));
        // The caption is still visible after the export.
        assertEquals(View.VISIBLE, caption.getVisibility());
    }

    @Test
    public void shareWritesThePrintedPhotoToTheCacheAndOpensAChooser() throws Exception {
        start();
        PhotoFlow.pickAndCrop(activity, PhotoFlow.photo(activity));
        click(activity.findViewById(R.id.shareButton));
        // Share needs no permission request; it starts the chooser directly.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The shared JPEG goes in the external cache directory, the same one the cache test
        // expects to be emptied.
        assertEquals(activity.getExternalCacheDir(), shared.getParentFile());
        Bitmap bitmap = BitmapFactory.decodeFile(shared.getPath());
        assertEquals(printedPhoto.getWidth(), bitmap.getWidth());
        assertEquals(printedPhoto.getHeight(), bitmap.getHeight());
    }

    @Test
    public void cacheIsEmptiedAtStartAndOnDestroy() throws Exception {
        // The file is made through the application before the activity exists, so start() must
        // delete it.
        File cache = RuntimeEnvironment.getApplication().getExternalCacheDir();
        File old = new File(cache, "old.jpg");
        // createNewFile returns true only if the file did not already exist.
        assertTrue(old.createNewFile());
        start();
        assertFalse(old.exists());
        File shared = new File(activity.getExternalCacheDir(), "shared.jpg");
        assertTrue(shared.createNewFile());
        // destroy() runs on the same controller start() used, so the activity that made the cache
        // is the one torn down.
        controller.destroy();
        assertFalse(shared.exists());
    }
}
