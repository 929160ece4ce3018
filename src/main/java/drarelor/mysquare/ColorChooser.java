/*
 * Builds a colour-picker dialog once and shows it each time the view it listens to is clicked;
 * pressing OK sets the text field's colour to the picked one. The constructor calls buildDialog,
 * which links a ColorPicker to a saturation/value bar and an opacity bar, stacks all three in a
 * vertical layout, and creates the AlertDialog with OK and Cancel buttons. onClick only shows the
 * dialog that already exists, so buildDialog must run before the first click.
 */
package drarelor.mysquare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

public class ColorChooser implements View.OnClickListener {

    private ColorPicker colorPicker;
    private Context context;
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;
    private EditText textField;
    private SVBar colorSlider;
    private OpacityBar alphaSlider;
    private LinearLayout layout;


    ColorChooser(EditText textField, Context context) {
        this.textField = textField;
        this.context = context;
        this.buildDialog();
    }

    void buildDialog() {
        this.colorPicker = new ColorPicker(context);
        this.colorSlider = new SVBar(context);
        this.alphaSlider = new OpacityBar(context);

        // Linking the bars makes them part of the picker, so the colour OK reads below includes
        // their settings as well as the wheel's.
        colorPicker.addSVBar(this.colorSlider);
        colorPicker.addOpacityBar(this.alphaSlider);

        this.layout = new LinearLayout(context);
        this.layout.setOrientation(LinearLayout.VERTICAL);
        this.layout.setGravity(Gravity.CENTER);
        this.layout.setPadding(10, 10, 10, 10);
        // The picker and both bars go in one vertical column, which becomes the dialog's only
        // content view.
        this.layout.addView(this.colorPicker);
        this.layout.addView(this.colorSlider);
        this.layout.addView(this.alphaSlider);

        this.dialogBuilder = new AlertDialog.Builder(context);
        this.dialogBuilder.setTitle(R.string.ChooseAColor);
        this.dialogBuilder.setView(this.layout);
        this.dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The colour is read when OK is pressed, not while the user drags, so Cancel
                // leaves the text colour unchanged.
                ColorChooser.this.textField.setTextColor(ColorChooser.this.colorPicker.getColor());
            }
        });
        this.dialogBuilder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        this.dialog = dialogBuilder.create();
        // The window exists once create() has run, so its background can be set here, before the
        // first show.
        this.dialog.getWindow().setBackgroundDrawableResource(R.color.colorPrimary);
    }

    @Override
    public void onClick(View v) {
        this.dialog.show();
    }
}
