/*
 * Main screen of a photo-card editor. The user picks a gallery photo or shares one in, crops it
 * square, adds a caption, applies filters, and exports or shares a capture of the whole card
 * layout. onCreate finds the views, starts ads and the rate prompt, and wires the listeners.
 * Picking a photo starts request 1, whose result launches the cropper; the cropper's result loads
 * the cropped image into sourceBitmap, scaled to the view's size, and builds filter previews on a
 * background thread. Each filter is applied to a fresh copy of sourceBitmap, either as a native
 * saturation/brightness/contrast pass or as a native blend with the overlay kept in filterBitmap,
 * at the amount-bar progress divided by 100.
 */
package drarelor.mysquare;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.kobakei.ratethisapp.RateThisApp;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends AppCompatActivity {

    static {
        // The static initializer loads the native library when the class loads, so process and
        // addFilterBitmap are bound before any call.
        System.loadLibrary("bitmap-elaborator");
    }

    private ImageView imageView;
    private EditText descriptionEdit;
    private Button changeFontButton;
    private Button changePaperButton;
    private SeekBar fontSizeBar;
    private Button changeTextColorButton;
    private Button exportButton;
    private ImageButton shareButton;
    private LinearLayout printedPhotoLayout;
    private Context context;
    private LinearLayout previewList;
    private SeekBar filterAmountBar;
    private LinearLayout filterLayout;
    /**
     * The unfiltered crop, scaled to the image view; filters always work on copies of it, so
     * effects never stack.
     */
    private Bitmap sourceBitmap;
    /**
     * The overlay picked last, kept so the amount bar can re-blend it at a new strength.
     */
    private Bitmap filterBitmap;
    private LinearLayout filterAmountLayout;
    private TextView filterNameView;
    /**
     * Folder under DCIM, named after the app, where exports are written.
     */
    public Uri exportDirUri;
    private InterstitialAd interstitialAd;
    private AdView adView;


    /**
     * The arguments run saturation, light, contrast; applyFilterParams and setImageFilter pass
     * brightness as light.
     */
    public native static void process(Bitmap bitmap, int sat, int light, int cont);

    public native static void addFilterBitmap(Bitmap source, Bitmap filter, double amount);

    /**
     * The blend changes imageBitmap in place; the same object is returned only for convenience.
     */
    public static Bitmap applyFilter(Bitmap imageBitmap, Bitmap filterBitmap, double amount) {
        addFilterBitmap(imageBitmap, filterBitmap, amount);
        return imageBitmap;
    }

    /**
     * The empty caption is hidden and the cursor turned off only for the capture, then both are
     * restored. The bitmap comes from the layout's drawing cache, which onCreate enables.
     */
    public static Bitmap captureLayoutBitmap(EditText textview, LinearLayout layout) {
        if (textview.getText().toString().equals("")) {
            textview.setVisibility(View.INVISIBLE);
        }
        textview.setCursorVisible(false);
        layout.buildDrawingCache();
        Bitmap retBitmap = layout.getDrawingCache();
        textview.setVisibility(View.VISIBLE);
        textview.setCursorVisible(true);
        return retBitmap;
    }

    /**
     * Returns the saved file's absolute path, or null when storage permission is not yet granted
     * (a request is sent instead) or the write fails.
     */
    private String saveBitmap(Bitmap bitmap, Uri path) {
        if (checkStoragePermission()) {
            File dir = new File(path.getPath());

            if (!dir.exists())
                dir.mkdirs();
            // Names use second resolution, so two exports in the same second get the same file
            // name.
            String date = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String fileName = "IMG" + date + ".jpg";
            File imageFile = new File(dir, fileName);
            Log.d("FILE", imageFile.getAbsolutePath());
            imageView.destroyDrawingCache();
            try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                // Quality 100 is the top of JPEG's 0–100 scale.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                // The media-scanner broadcast makes the new file visible to gallery apps.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
                return imageFile.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Clears the old previews on the calling thread, then decodes and filters everything on a
     * worker thread. Views are added back through runOnUiThread.
     */
    private void loadFilterPreviews(final Bitmap bitmap) {
        previewList.removeAllViews();
        // The all-zero preset with an empty name acts as the "no filter" choice.
        final FilterParams[] presets = {
                new FilterParams(0, 0, 0, ""),
                new FilterParams(-256, -44, 23, "B&W"),
                new FilterParams(-256, 0, 0, "B&W C")
        };
        Thread thread = new Thread(new Runnable() {
            Bitmap scaledBitmap;

            @Override
            public void run() {
                // One 300x300 thumbnail serves every preview; each FilterPreview copies it before
                // editing.
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, 300, 300, false);
                final FilterPreview[] previews = new FilterPreview[presets.length];

                for (int i = 0; i < previews.length; i++) {
                    previews[i] = new FilterPreview(scaledBitmap, context, presets[i]);
                    previews[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainActivity.this.setImageFilter(((FilterPreview) v).getSatLumCont());
                            // Presets have no strength setting, so the amount bar is hidden.
                            filterAmountLayout.setVisibility(View.GONE);
                            MainActivity.this.showFilterName(((FilterPreview) v).getFilterName());
                        }
                    });
                }
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < previews.length; i++)
                            previewList.addView(previews[i]);
                    }
                });


                InputStream filterStream;
                try {
                    String[] fileNames = getAssets().list("FilterImage");

                    final FilterPreview[] filterPreviews = new FilterPreview[fileNames.length];
                    for (int i = 0; i < fileNames.length; i++) {
                        Log.d("HERE", fileNames[i] + " - " + i);
                        filterStream = getAssets().open("FilterImage/" + fileNames[i]);

                        // Each overlay is scaled to sourceBitmap's size, so a click can blend it
                        // straight onto a copy of the full image.
                        final Bitmap filterBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(filterStream), sourceBitmap.getWidth(), sourceBitmap.getHeight(), false);
                        filterStream.close();
                        // The label is the file name up to its first dot, e.g. "Grain.png" becomes
                        // "Grain". The starting amount is the bar's current progress over 100,
                        // e.g. 50 gives 0.5.
                        filterPreviews[i] = new FilterPreview(scaledBitmap, context, filterBitmap, (double) filterAmountBar.getProgress() / 100, fileNames[i].substring(0, fileNames[i].indexOf(".")));
                        filterPreviews[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bitmap copy = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                // The explicit blend is needed because setProgress does not notify
                                // the listener when the value is unchanged.
                                applyFilter(copy, ((FilterPreview) v).getBitmapFilter(), ((FilterPreview) v).getAmount());
                                imageView.setImageBitmap(copy);
                                // Set before setProgress, whose listener blends filterBitmap again.
                                MainActivity.this.filterBitmap = ((FilterPreview) v).getBitmapFilter();
                                // The amount goes back to bar units, e.g. 0.5 becomes 50.
                                filterAmountBar.setProgress((int) (((FilterPreview) v).getAmount() * 100));
                                filterAmountLayout.setVisibility(View.VISIBLE);
                                MainActivity.this.showFilterName(((FilterPreview) v).getFilterName());
                            }
                        });
                    }
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < filterPreviews.length; i++)
                                previewList.addView(filterPreviews[i]);
                        }
                    });
                    // Posted after the additions above, so the row becomes visible only once the
                    // overlay previews are in it; after an IOException it is not shown.
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            filterLayout.setVisibility(View.VISIBLE);
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Maps preset fields to the native argument order, with brightness going in the light slot.
     */
    public static void applyFilterParams(Bitmap bitmap, FilterParams params) {
        process(bitmap, params.getSaturation(), params.getBrightness(), params.getContrast());
    }

    /**
     * Returns true only when permission is already granted. Otherwise it sends request 2 and
     * returns false, so the caller's action waits for onRequestPermissionsResult.
     */
    private boolean checkStoragePermission() {
        boolean permissionMissing = ContextCompat.checkSelfPermission(MainActivity.this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;

        if (permissionMissing)
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        return !permissionMissing;
    }

    /**
     * Deletes only the direct children of the external cache folder; it runs on both create and
     * destroy.
     */
    private void clearCache() {
        File dir = getExternalCacheDir();
        for (File child : dir.listFiles())
            child.delete();
        Log.d("RER", "Cache Cleaned");
    }

    /**
     * Opens any URL string the platform can open. onActivityResult passes the cropper's result Uri
     * here. Returns null if anything fails, since all exceptions are caught. Both streams are
     * closed in finally.
     */
    public Bitmap loadBitmapFromUrl(String src) {
        InputStream is = null;
        BufferedInputStream bis = null;
        Bitmap myBitmap = null;
        try {
            URL url = new URL(src);
            URLConnection connection = url.openConnection();
            connection.connect();
            is = connection.getInputStream();
            bis = new BufferedInputStream(is, 8192);
            myBitmap = BitmapFactory.decodeStream(bis);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return myBitmap;
    }

    /**
     * Starts from a fresh copy, so switching presets never stacks effects.
     */
    public void setImageFilter(FilterParams p) {
        Bitmap copy = this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        process(copy, p.getSaturation(), p.getBrightness(), p.getContrast());
        imageView.setImageBitmap(copy);
    }

    /**
     * Shows the name for 500 ms; each call posts its own hide.
     */
    public void showFilterName(String name) {
        filterNameView.setText(name);
        filterNameView.setVisibility(View.VISIBLE);
        filterNameView.postDelayed(new Runnable() {
            @Override
            public void run() {
                filterNameView.setVisibility(View.GONE);
            }
        }, 500);
    }

    /**
     * Shared images arrive in EXTRA_STREAM; without one, nothing starts.
     */
    void cropImageFromIntent(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null)
            CropImage.activity(imageUri).setAspectRatio(1, 1).setGuidelines(CropImageView.Guidelines.ON).start(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {


        // Two results are handled: the cropper's, and request 1 from the photo picker started when
        // the image is tapped.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(intent);

            if (resultCode == RESULT_OK) {
                this.sourceBitmap = this.loadBitmapFromUrl(result.getUri().toString());
                // Scaling to the view's current size makes overlays, which are scaled to
                // sourceBitmap, line up with it pixel for pixel.
                this.sourceBitmap = Bitmap.createScaledBitmap(this.sourceBitmap, this.imageView.getWidth(), this.imageView.getHeight(), false);
                this.imageView.setImageBitmap(this.sourceBitmap);
                this.shareButton.setEnabled(true);
                this.exportButton.setEnabled(true);
                interstitialAd.show();
                RateThisApp.showRateDialogIfNeeded(this.context);
                this.loadFilterPreviews(this.sourceBitmap);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, result.getError().getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == 1 && resultCode == RESULT_OK && intent != null) {
            // Start Crop Activity
            CropImage.activity(intent.getData())
                    .setAspectRatio(10, 10)
                    .setInitialCropWindowPaddingRatio(0.0f)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.context = this;
        this.exportDirUri = Uri.parse(Environment.getExternalStorageDirectory().toString() + "/DCIM/" + getResources().getString(R.string.app_name));
        this.printedPhotoLayout = findViewById(R.id.printedPhoto);
        this.imageView = findViewById(R.id.image);
        this.descriptionEdit = findViewById(R.id.Description);
        this.changeFontButton = findViewById(R.id.changeFontBtn);
        this.changePaperButton = findViewById(R.id.changePaper);
        this.fontSizeBar = findViewById(R.id.fontSize);
        this.changeTextColorButton = findViewById(R.id.ChangeTextColor);
        this.exportButton = findViewById(R.id.exportButton);
        this.shareButton = findViewById(R.id.shareButton);
        this.previewList = findViewById(R.id.previewList);
        this.filterAmountBar = findViewById(R.id.FilterAmount);
        this.filterLayout = findViewById(R.id.FilterLayout);
        this.filterAmountLayout = findViewById(R.id.FilterAmountLayout);
        this.filterNameView = findViewById(R.id.filterName);

        MobileAds.initialize(this,
                "YOUR_ADMOB_APP_ID");
        this.adView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
            }
        });
        RateThisApp.onCreate(this);
        RateThisApp.init(new RateThisApp.Config(3, 2));
        this.shareButton.setEnabled(false);
        // The drawing caches enabled here are what captureLayoutBitmap reads on export and share.
        this.printedPhotoLayout.setDrawingCacheEnabled(true);
        this.printedPhotoLayout.setDrawingCacheQuality(LinearLayout.DRAWING_CACHE_QUALITY_HIGH);
        this.imageView.setDrawingCacheEnabled(true);
        this.imageView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.descriptionEdit.setDrawingCacheEnabled(true);
        this.descriptionEdit.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        this.descriptionEdit.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Bruss.ttf"));
        this.filterNameView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Bruss.ttf"));
        this.clearCache();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());


        this.exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the whole card layout, photo and caption, not only the image.
                String path = saveBitmap(captureLayoutBitmap(descriptionEdit, printedPhotoLayout), exportDirUri);
                String toastMessage = getResources().getString(R.string.SavedOn);

                if (path != null)
                    Toast.makeText(context, toastMessage + " " + path, Toast.LENGTH_LONG).show();
            }
        });

        this.shareButton.setOnClickListener(
                new ShareImageListener(this.context, descriptionEdit, printedPhotoLayout));


        PaperPickerDialog paperPickerDialog = new PaperPickerDialog(printedPhotoLayout, this.context);
        this.changePaperButton.setOnClickListener(paperPickerDialog);
        this.changeTextColorButton.setOnClickListener(new ColorChooser(descriptionEdit, this));
        this.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickPhoto, 1);
            }
        });
        this.changeFontButton.setOnClickListener(new FontChooser(descriptionEdit, this.context));
        this.fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each step adds 2 to a base of 10, e.g. progress 5 gives 20.
                descriptionEdit.setTextSize(10 + progress * 2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Only an ACTION_SEND with an image MIME type is cropped; other launches wait for the user
        // to tap the image.
        if (Intent.ACTION_SEND.equals(action) && type != null)
            if (type.startsWith("image/"))
                this.cropImageFromIntent(intent);

        // Each change re-blends filterBitmap onto a fresh copy of sourceBitmap, e.g. progress 30
        // gives 0.3. It also fires when a preview click calls setProgress.
        this.filterAmountBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Bitmap copy = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                applyFilter(copy, filterBitmap, progress / 100.);
                imageView.setImageBitmap(copy);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        this.clearCache();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 2 comes from checkStoragePermission; any other code also leads to asking for
        // storage again.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && permissions.length > 0) {
                    // Only the first entry is checked because the request asks for a single
                    // permission.
                    if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, R.string.PermissionGranted, Toast.LENGTH_SHORT).show();
                        // Repeats the export that was blocked while permission was missing.
                        this.exportButton.callOnClick();
                    }
                    // A non-empty denial stops here without asking again.
                    break;
                }
            }
            // empty results fall through and ask again
            default:
                this.checkStoragePermission();
        }
    }
}
