/*
 * Shows, shares or deletes one saved text image, or composes a new one. When the launching intent
 * carries a file path in the BITMAP extra, the activity shows that image in view mode. Without one
 * it enters compose mode, where each keystroke re-renders a preview through BitmapGenerator and
 * the colour buttons change the background. Send renders the typed text, saves it as a JPEG in the
 * public Pictures subdirectory and hands the path to SendMessageHelper. Delete removes the shown
 * file and returns RESULT_OK. textToDisplay, bgColor and textColor are shared by the text watcher,
 * the colour listener and send, so the preview and the saved image match.
 */
package com.torralor.quicktext;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class DetailActivity extends Activity {

    /**
     * Intent extra keys; BITMAP holds a file path string, read with getString and parsed as a Uri,
     * not bitmap data.
     */
    public static final String
            EXTRA_POSITION = "position",
            BITMAP_W = "bitmap_w",
            BITMAP_H = "bitmap_h",
            BITMAP = "bitmap";

    ImageView placePicture;
    ImageButton btnSend;
    Button btn1, btn2, btn3, btn4;

    EditText etCompose;

    private LinearLayout lnColor;

    Bitmap bitmap;
    /**
     * Path of the image being shown or shared: it comes from the intent and is replaced by the
     * saved file's path when typed text is sent.
     */
    String uri;

    /**
     * Static, so a background or text colour chosen here carries over into the next DetailActivity
     * created in the same process.
     */
    private static String bgColor = "#d3d3d3";
    private static String textColor= "#4b4f56";
    /**
     * Last text read by the watcher, the colour listener or send; the watcher sets it to the
     * placeholder string when the field is empty.
     */
    private String textToDisplay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        final Resources resources = getResources();

        placePicture = findViewById(R.id.image);
        btnSend = findViewById(R.id.btn_send);
        etCompose = findViewById(R.id.etCompose);
        lnColor = findViewById(R.id.lnColor);

        uri = getIntent().getExtras()
                .getString(BITMAP);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // A non-empty path selects view mode, which hides the editor and colour row, so send can
        // only share the existing file there.
        if (uri != null && !uri.isEmpty()) {
            placePicture.setImageURI(Uri.parse(uri));
            etCompose.setVisibility(View.INVISIBLE);
            lnColor.setVisibility(View.GONE);

        } else {
            // Compose mode starts from a preview of the placeholder message in the current
            // colours, with send disabled until text is typed.
            bitmap = BitmapGenerator.generateImage(null, getString(R.string.type_your_mesage), textColor, bgColor);
            placePicture.setImageBitmap(bitmap);
            btnSend.setEnabled(false);
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            lnColor.setVisibility(View.VISIBLE);

        }

        placePicture.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // 200 density-independent pixels converted to pixels and rounded up, e.g. density 2.625
        // gives ceil(525.0) = 525 px.
        final int thumbnailHeight =
                (int) Math.ceil(200 * displayMetrics.density);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, thumbnailHeight);
        placePicture.setLayoutParams(layoutParams);
        placePicture.requestLayout();


        final ImageButton btnDelete = findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes whatever uri holds; RESULT_OK tells the launching activity that the file
                // may be gone.
                deleteFile(getApplicationContext(), uri);
                setResult(RESULT_OK);
                finish();
            }
        });


        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Typed text takes precedence. It is re-rendered with the current colours and
                // saved as a new file, which replaces uri (null if the save failed, so nothing is
                // shared). With no text, the existing path from view mode is shared. The activity
                // finishes either way.
                textToDisplay = etCompose.getText().toString();
                if(textToDisplay != null && !textToDisplay.isEmpty()) {
                    bitmap = BitmapGenerator.generateImage(null, textToDisplay, textColor, bgColor);
                    uri = SaveImage(bitmap);
                }
                if (uri != null && !uri.isEmpty()) {
                    SendMessageHelper.sendAction(DetailActivity.this, uri);
                }
                finish();

            }
        });
        etCompose.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before,
                                      int count) {
                // Re-renders the preview on every change; an empty field shows the placeholder and
                // disables send, so empty text is never saved.
                textToDisplay = charSequence.toString();
                if (textToDisplay == null || textToDisplay.isEmpty()) {
                    textToDisplay = getString(R.string.type_your_mesage);
                    btnSend.setEnabled(false);
                }else{
                    btnSend.setEnabled(true);
                }

                placePicture.setImageBitmap(BitmapGenerator.generateImage(null, textToDisplay, textColor, bgColor));
            }

        });

        // Binds btnTheme1 to btnTheme9 by resource name; each of the nine ids must exist in
        // activity_detail, or findViewById returns null here.
        for(int i =1; i <10; i++) {
            String btnThemeName = "btnTheme" + i;
            findViewById(resources.getIdentifier(btnThemeName, "id", getPackageName())).setOnClickListener(fillColor);
        }

    }

    // Delete a file from the storage/cache directory
    // note that "context" here is the activity or whatever Context you're operating under
    // and "url" represents the url of the resource you're trying to delete
    private void deleteFile(Context context, String url) {
        // Only the path part of the URI is used, so a plain file path works as-is. If the file
        // survives the canonical delete, Context.deleteFile is tried with the bare name, which
        // only reaches this app's private files. Compose mode may have no path, and deletes nothing.
        if (url == null) return;
        Uri imageUri = Uri.parse(url);
        File fdelete = new File(imageUri.getPath());
        if (fdelete.exists()) {
            try {
                fdelete.getCanonicalFile().delete();
                if (fdelete.exists()) {
                    context.deleteFile(fdelete.getName());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Rescans the deleted path so the media index catches up with the removal; the
            // completion callback does nothing.
            MediaScannerConnection.scanFile(this, new String[] {fdelete.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        }
    }

    /**
     * Writes a JPEG at quality 90 into the Pictures directory plus image_default_dir, named
     * QuickText-n.jpg with n in 0..9999. A file with the same name is replaced. The string
     * resource is appended directly to the root, so it must start with a separator. A write error
     * is logged and gives null, so nothing is shared.
     */
    private String SaveImage(Bitmap finalBitmap) {

        String root = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).toString();
        File myDir = new File(root + getString(R.string.image_default_dir));
        myDir.mkdirs();
        Random generator = new Random();
        int n = generator.nextInt(10000);
        String fname = "QuickText" + "-"+ n +".jpg";
        File file = new File (myDir, fname);
        if (file.exists ()) file.delete ();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) return null;
            out.flush();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        MediaScannerConnection.scanFile(this, new String[] {file.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });

        // A plain absolute path, not a content URI; deleteFile accepts it because Uri.parse keeps
        // a bare path as the path part.
        return file.getAbsolutePath();

    }


    /**
     * An instance field initializer, so it is already set before onCreate attaches it to the theme
     * buttons.
     */
    View.OnClickListener fillColor = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            textToDisplay = etCompose.getText().toString();
            // With no typed text the click is ignored, leaving the placeholder preview and both
            // colours unchanged.
            if(textToDisplay == null || textToDisplay.isEmpty()) {
                return;
            }
            // Maps the clicked view's id back to its entry name, e.g. btnTheme3 gives background
            // #FFC000.
            String themeResName = DetailActivity.this.getResources().getResourceEntryName(view.getId());
            switch (themeResName) {
                case "btnTheme1":
                    bgColor = "#C00000";
                    break;
                case "btnTheme2":
                    bgColor = "#FF0000";
                    break;
                case "btnTheme3":
                    bgColor = "#FFC000";
                    break;
                case "btnTheme4":
                    bgColor = "#92D050";
                    break;
                case "btnTheme5":
                    bgColor = "#00B050";
                    break;
                case "btnTheme6":
                    bgColor = "#00B0F0";
                    break;
                case "btnTheme7":
                    bgColor = "#0070C0";
                    break;
                case "btnTheme8":
                    bgColor = "#7030A0";
                    break;
                case "btnTheme9":
                    bgColor = "#002060";
                    break;
                default: break;

            }
            // Any theme click switches the text to white, even the default branch, which leaves
            // the background unchanged.
            textColor = "#FFFFFF";
            placePicture.setImageBitmap(BitmapGenerator.generateImage(null, textToDisplay, textColor, bgColor));
        }
    };
}
