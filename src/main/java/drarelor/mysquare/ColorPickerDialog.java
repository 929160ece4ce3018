/*
 * Builds a modal dialog with a holocolorpicker hue wheel that is linked to a saturation/value bar
 * and an opacity bar, and paints the chosen color onto the target layout's background when OK is
 * pressed.
 */
package drarelor.mysquare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

public class ColorPickerDialog {
    private LinearLayout targetView;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    private LinearLayout panel;
    private ColorPicker colorPicker;
    private SVBar colorSlider;
    private OpacityBar alphaBar;
    private AlertDialog outerDialog;
    ColorPickerDialog(Context context, AlertDialog outerDialog, LinearLayout target) {
        this.outerDialog = outerDialog;
        targetView = target;
        colorPicker = new ColorPicker(context);
        colorSlider = new SVBar(context);
        alphaBar = new OpacityBar(context);
        // Linking the bars makes slider moves feed into the wheel's color, so getColor() on OK
        // reflects hue, saturation/value and opacity together.
        colorPicker.addSVBar(colorSlider);
        colorPicker.addOpacityBar(alphaBar);
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.setPadding(10, 10, 10, 10);
        // Views stack top to bottom in add order (wheel, SV bar, opacity bar), and the padding is
        // in raw pixels, not dp.
        panel.addView(colorPicker);
        panel.addView(colorSlider);
        panel.addView(alphaBar);
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.ChooseAColor);
        dialogBuilder.setView(panel);
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The color is read only when OK is pressed, so the background changes on
                // confirmation alone, and Cancel leaves it untouched.
                dialog.dismiss();
                targetView.setBackgroundColor(colorPicker.getColor());
            }
        });
        dialogBuilder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dialog is created once and reused by every show() call, so the picker keeps its last
        // selection between openings.
        dialog = dialogBuilder.create();
    }

    public void show() {
        // Hides the old-color half of the wheel's center before each display, and the window
        // background is applied to the already created dialog.
        colorPicker.setShowOldCenterColor(false);
        dialog.getWindow().setBackgroundDrawableResource(R.color.colorPrimary);
        dialog.show();
    }
}
