/*
 * Offers a scrollable dialog of numbered buttons for changing a layout's backdrop: one per image
 * in the paperTexture assets folder, two fixed colors, and one that opens a ColorPickerDialog. The
 * instance is itself the click listener that opens the dialog, so callers attach it to a trigger
 * view. Texture buttons reload their asset on click and set it as the target's background, while
 * color buttons read their color from the view tag. The color picker is built against the same
 * target, so its OK also recolors that layout.
 */
package drarelor.mysquare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.IOException;
import java.io.InputStream;

public class PaperPickerDialog implements View.OnClickListener {
    private ScrollView scrollView;
    private Context context;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    private LinearLayout buttonContainer;
    private LinearLayout targetView;
    private ColorPickerDialog colorDialog;
    PaperPickerDialog(LinearLayout targetView,Context context) {
        this.targetView = targetView;
        this.context = context;
        scrollView = new ScrollView(context);
        buttonContainer =new LinearLayout(context);
        buttonContainer.setOrientation(LinearLayout.VERTICAL);
        buttonContainer.setGravity(Gravity.CENTER);
        buttonContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // If listing or reading assets fails, the error is printed and the dialog is still built
        // with whatever buttons were added before the failure, possibly none, including no color
        // buttons.
        try {
            loadPaperTextures();
        } catch (IOException e) {
            e.printStackTrace();
        }
        scrollView.addView(buttonContainer);
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(scrollView);
        dialogBuilder.setTitle(R.string.changePaper);
        dialogBuilder.setNegativeButton(R.string.Cancel,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog = dialogBuilder.create();
        // Built after create() so it receives the finished dialog, and it shares targetView, so
        // both dialogs write to the same layout.
        colorDialog = new ColorPickerDialog(context,dialog,this.targetView);
    }

    private void loadPaperTextures() throws IOException {
        String texturesPath = "paperTexture";
        String texturesFiles[] = context.getAssets().list(texturesPath);
        // One params object of 500 by 200 pixels is shared by every button, so changing it resizes
        // them all.
        LinearLayout.LayoutParams layoutParams =  new LinearLayout.LayoutParams(500, 200);
        layoutParams.setMargins(0, 10, 0, 10);
        int count = 0;
        for (String fileName : texturesFiles) {
            final Button button = new Button(context);
            // The tag holds the asset file name so the click handler can reopen that exact file.
            button.setTag(fileName);
            count++;
            // Labels follow the asset listing order; with three textures they read 1 to 3 and the
            // color buttons get 4 and 5.
            button.setText(String.valueOf(count));
            button.setLayoutParams(layoutParams);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String fileName = (String) v.getTag();
                    // The asset is decoded afresh on each click, giving the target its own
                    // Drawable rather than the one shown on this button.
                    try (InputStream stream = context.getAssets().open(texturesPath + "/" + fileName)) {
                        Drawable drawable = Drawable.createFromStream(stream, null);
                        targetView.setBackground(drawable);
                        dialog.dismiss();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Each texture is also decoded once here to paint the button as a preview.
            InputStream stream = context.getAssets().open(texturesPath + "/" + fileName);
            Drawable drawable = Drawable.createFromStream(stream, null);
            stream.close();
            button.setBackground(drawable);
            buttonContainer.addView(button);
        }
        // tags hold either a color value or the "openPalette" marker
        View.OnClickListener colorListener =  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Color buttons carry an Integer tag, so the String cast throws ClassCastException
                // and the tag is treated as a color; only the palette button has a String tag.
                boolean openPalette = false;
                try {
                    openPalette = ((String) v.getTag()).equals("openPalette");
                } catch (ClassCastException e) {
                    openPalette = false;
                }
                if (openPalette) {
                    colorDialog.show();
                } else {
                    targetView.setBackgroundColor((int) v.getTag());
                }
                // After colorDialog.show(), this closes only the list dialog, and the color dialog
                // stays open.
                dialog.dismiss();
            }
        };
        // count is now the number of textures plus one, the label for the gray button; the white
        // button uses count+1 without updating count.
        count++;
        Button pureColorButton = new Button(context);
        pureColorButton.setText(String.valueOf(count));
        pureColorButton.setLayoutParams(layoutParams);
        // The resolved color int is both painted on the button and stored as its tag, which
        // colorListener later applies to the target.
        int color = context.getResources().getColor(R.color.grayBackground);
        pureColorButton.setBackgroundColor(color);
        pureColorButton.setTag(color);
        pureColorButton.setOnClickListener(colorListener);

        Button pureColorButton1 = new Button(context);
        pureColorButton1.setText(String.valueOf(count+1));
        pureColorButton1.setLayoutParams(layoutParams);
        int color1= context.getResources().getColor(R.color.whiteBackGround);
        pureColorButton1.setBackgroundColor(color1);
        pureColorButton1.setTag(color1);
        pureColorButton1.setOnClickListener(colorListener);

        Button pickAnotherColor = new Button(context);
        pickAnotherColor.setText(R.string.chooseAnotheColor);
        pickAnotherColor.setLayoutParams(layoutParams);
        pickAnotherColor.setTag("openPalette");
        pickAnotherColor.setOnClickListener(colorListener);
        // Color buttons are appended after all the textures, so they sit at the bottom of the
        // list.
        buttonContainer.addView(pureColorButton);
        buttonContainer.addView(pureColorButton1);
        buttonContainer.addView(pickAnotherColor);
    }

    @Override
    public void onClick(View v) {
        // Shows the same dialog built in the constructor; buttons are not rebuilt, so new assets
        // appear only in a new instance.
        this.dialog.show();
        this.dialog.getWindow().setBackgroundDrawableResource(R.color.colorPrimary);
    }
}
