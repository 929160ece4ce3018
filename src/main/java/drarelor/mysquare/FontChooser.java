/*
 * Builds a font picker from the files in the assets "fonts" folder. loadFontButtons makes one
 * button per file, drawn in that font with the app name as sample text and the file name stored as
 * its tag. The constructor stacks the buttons in a scrolling vertical list and builds an
 * AlertDialog that has only a Cancel button. Tapping a font button sets the text field's typeface
 * from the tagged file and closes the dialog. onClick shows the dialog and then sets its window
 * background.
 */
package drarelor.mysquare;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.IOException;

public class FontChooser implements View.OnClickListener {

    private final Context context;
    private EditText textField;
    private ScrollView scrollView;
    private LinearLayout layout;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;

    FontChooser(final EditText descriptionEdit, final Context context) {
        this.textField = descriptionEdit;
        this.context = context;
        this.scrollView = new ScrollView(context);
        this.layout = new LinearLayout(context);
        this.layout.setOrientation(LinearLayout.VERTICAL);
        this.layout.setHorizontalGravity(Gravity.CENTER);
        // Full width lets each button span the dialog, so the samples line up one per row.
        this.layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Font size is in sp, the unit that setTextSize(float) uses, so each sample is 28sp.
        Button[] buttons = loadFontButtons(28,      // 28sp
                this.dialog);
        for (Button button : buttons) {
            button.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              textField.setTypeface(Typeface.createFromAsset(
                                                      context.getAssets(),
                                                      "fonts/" + v.getTag().toString()));

                                              // The field is read at click time, after the
                                              // constructor has assigned the created dialog below.
                                              FontChooser.this.dialog.dismiss();
                                          }
                                      }
            );
            this.layout.addView(button);
        }

        // The vertical list goes inside a ScrollView so that many fonts can still be reached in a
        // fixed-height dialog.
        this.scrollView.addView(this.layout);

        this.dialogBuilder = new AlertDialog.Builder(context);
        this.dialogBuilder.setTitle(R.string.ChooseAFont);
        this.dialogBuilder.setView(this.scrollView);
        this.dialogBuilder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        this.dialog = this.dialogBuilder.create();
    }

    private Button[] loadFontButtons(float fontSize, Dialog dialog) {
        String[] fontFileNames = null;
        try {
            // list returns names relative to "fonts", which is why each asset path below adds the
            // "fonts/" prefix again.
            fontFileNames = this.context.getAssets().list("fonts");
            Button[] fontButtons = new Button[fontFileNames.length];
            for (int i = 0; i < fontFileNames.length; i++) {
                fontButtons[i] = new Button(this.context);
                // Every button shows the same app-name text, so the fonts are compared on
                // identical words.
                fontButtons[i].setText(R.string.app_name);
                fontButtons[i].setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT)
                );
                fontButtons[i].setTextSize(fontSize);
                fontButtons[i].setGravity(Gravity.CENTER_HORIZONTAL);
                fontButtons[i].setTypeface(Typeface.createFromAsset(this.context.getAssets(), "fonts/" + fontFileNames[i]));
                // The file name is kept as the tag so the click listener can load the same font
                // without the array.
                fontButtons[i].setTag(fontFileNames[i]);
            }
            return fontButtons;

        } catch (IOException e) {
            // On a failed asset listing no buttons are built and the method returns null.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        this.dialog.show();
        // The background is set after show, when the dialog's window is in use.
        this.dialog.getWindow().setBackgroundDrawableResource(R.color.colorPrimary);
    }
}
