package drarelor.mysquare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Shows a color dialog that is built once in the constructor. The same dialog is reused, so it
 * keeps its last state between openings.
 */
public class ColorChooser implements View.OnClickListener {

    private com.b.a.a colorPicker;
    private Context context;
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;
    private EditText textField;
    private com.b.a.e colorSlider;
    private com.b.a.f alphaSlider;
    private LinearLayout layout;


    ColorChooser(EditText textField, Context context) {
        this.textField = textField;
        this.context = context;
        this.buildDialog();
    }

    void buildDialog() {
        this.colorPicker = new com.b.a.a(context);
        this.colorSlider = new com.b.a.e(context);
        this.alphaSlider = new com.b.a.f(context);

        // The sliders are attached to colorPicker before they are placed in the layout.
        colorPicker.a(this.colorSlider);
        colorPicker.a(this.alphaSlider);

        this.layout = new LinearLayout(context);
        this.layout.setOrientation(LinearLayout.VERTICAL);
        this.layout.setGravity(Gravity.CENTER);
        this.layout.setPadding(10, 10, 10, 10);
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
                // colorPicker's color is applied only on OK. Cancel leaves the text color
                // unchanged.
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
        this.dialog.getWindow().setBackgroundDrawableResource(R.color.colorPrimary);
    }

    @Override
    public void onClick(View v) {
        this.dialog.show();
    }
}
