/*
 * Image button that shows a thumbnail with one filter already applied, so the user can preview it
 * before choosing it. One constructor blends an overlay bitmap at a given amount through
 * MainActivity.addFilterBitmap. The other applies a FilterParams preset through
 * MainActivity.applyFilterParams. Both first copy the input into a mutable ARGB_8888 bitmap, so
 * the native edit changes only this button's image and not the shared thumbnail. The getters hand
 * the click handler what it needs to repeat the same filter on the full-size image.
 */
package drarelor.mysquare;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageButton;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class FilterPreview extends AppCompatImageButton {
    private Context context;
    private Bitmap previewBitmap;
    /**
     * Only one constructor sets each of these: an overlay preview leaves satLumParams null, and a
     * preset preview leaves both filter bitmaps null and amount at 0.0.
     */
    private FilterParams satLumParams=null;
    private Bitmap filterBitmap=null;
    private Bitmap scaledFilterBitmap=null;
    private double amount;
    private String filterName;

    public FilterPreview(Bitmap bitmap, Context context, Bitmap filter, double amount, String filterName) {
        super(context);
        this.context = context;
        this.previewBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.filterBitmap=filter;
        // The overlay is scaled to the thumbnail's size for the preview blend, while filterBitmap
        // keeps the size it was given, which getBitmapFilter returns for the full-size blend.
        this.scaledFilterBitmap = Bitmap.createScaledBitmap(filter,bitmap.getWidth(),bitmap.getHeight(),false);
        this.amount=amount;
        this.filterName=filterName;
        this.setupButton();
        // The blend runs in place on the mutable copy before it is set as the image.
        MainActivity.addFilterBitmap(this.previewBitmap,scaledFilterBitmap,amount);
        this.setImageBitmap(this.previewBitmap);
    }

    public FilterPreview(Bitmap bitmap, Context context, FilterParams p) {
        super(context);
        this.context = context;
        this.previewBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.satLumParams = p;
        this.filterName=p.getName();
        this.setupButton();
        MainActivity.applyFilterParams(this.previewBitmap, p);
        this.setImageBitmap(this.previewBitmap);
    }

    private void setupButton(){
        this.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        );
    }

    public double getAmount() {
        return this.amount;
    }

    public Bitmap getBitmapFilter(){
        return this.filterBitmap;
    }

    public String getFilterName() {
        return filterName;
    }

    public FilterParams getSatLumCont() {
        return this.satLumParams;
    }
}
