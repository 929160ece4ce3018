// Replacement for the image cropper's CropImageView (not served to this build): only its
// Guidelines option, which the replacement's crop screen, having no crop window, just carries.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines {
        /**
         * The library also offers OFF and ON_TOUCH.
         */
        ON
    }
}
