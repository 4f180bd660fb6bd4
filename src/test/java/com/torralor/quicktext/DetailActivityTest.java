/*
 * Drives DetailActivity under Robolectric in compose and view mode. Setup places Pictures inside
 * external storage, clears FileProvider's root cache, registers GenericFileProvider and opens
 * compose mode from MainActivity's new button. Helpers read the preview bitmap, scan it for a
 * colour and check that a send went out as a chooser whose stream matches the saved file byte for
 * byte. Tests for view mode and delete reopen the activity with their own intent through open.
 */
package com.torralor.quicktext;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    DetailActivity detail;
    ImageView image;
    EditText compose;

    /**
     * Opens compose mode as MainActivity's button does, with Pictures inside external storage as
     * on a phone. FileProvider caches its roots in a static map, and each test has new folders.
     */
    @Before
    public void openFromTheNewButton() throws ReflectiveOperationException {
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(null).toPath());
        // sCache is a private static field, so only reflection reaches it, and get(null) reads its
        // static value.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Robolectric.setupContentProvider(GenericFileProvider.class);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_new).performClick();
        // The started intent is the one MainActivity built, so compose mode opens with exactly the
        // extras a tap would give.
        open(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Replaces detail, image and compose together, so a test may call it again to switch the
     * activity to another mode.
     */
    void open(Intent intent) {
        detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        image = detail.findViewById(R.id.image);
        compose = detail.findViewById(R.id.etCompose);
    }

    Bitmap preview() {
        // Throws ClassCastException if the ImageView holds anything other than a BitmapDrawable.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /**
     * Scans row by row and stops at the first pixel whose ARGB value equals colour exactly, so
     * alpha must match as well.
     */
    static boolean hasPixel(Bitmap bitmap, int colour) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void composeRendersEachKeystrokeAndThePlaceholderWhenEmpty() {
        Bitmap placeholder = preview();
        // The top-left pixel is taken as the background colour, which the typed image must keep.
        int background = placeholder.getPixel(0, 0);
        assertFalse(detail.findViewById(R.id.btn_send).isEnabled());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lnColor).getVisibility());

        compose.setText("Hi");
        Bitmap typed = preview();
        assertEquals(background, typed.getPixel(0, 0));
        assertFalse(typed.sameAs(placeholder));
        assertTrue(detail.findViewById(R.id.btn_send).isEnabled());

        compose.setText("");
        // Clearing the text must bring back an image equal pixel for pixel to the first
        // placeholder, and disable send again.
        assertTrue(preview().sameAs(placeholder));
        assertFalse(detail.findViewById(R.id.btn_send).isEnabled());
    }

    @Test
    public void aThemeRepaintsTypedTextOnlyWhileThereIsText() {
        compose.setText("Hi");
        detail.findViewById(R.id.btnTheme2).performClick();
        // Theme 2 is expected to give a #FF0000 background with white text.
        assertEquals(Color.parseColor("#FF0000"), preview().getPixel(0, 0));
        assertTrue(hasPixel(preview(), Color.WHITE));

        compose.setText("");
        // While the field is empty, the theme 9 click must leave this same drawable object in
        // place. Typing afterwards still shows theme 2's red, so that click was ignored entirely.
        Drawable placeholder = image.getDrawable();
        detail.findViewById(R.id.btnTheme9).performClick();
        assertSame(placeholder, image.getDrawable());
        compose.setText("Hi");
        assertEquals(Color.parseColor("#FF0000"), preview().getPixel(0, 0));
    }

    @Test
    public void aLongMessageWrapsIntoATallerImage() {
        Bitmap word = BitmapGenerator.generateImage(null, "Hi", "#000000", "#FFFFFF");
        Bitmap lines = BitmapGenerator.generateImage(null,
                "A message long enough to need more than one line at this width", "#000000", "#FFFFFF");
        assertEquals(word.getWidth(), lines.getWidth());
        // Both images share the fixed width, so only the extra wrapped lines make the second one
        // taller.
        assertTrue(lines.getHeight() > word.getHeight());
    }

    /** Checks that the activity shared the file through GenericFileProvider. */
    void assertShares(File file) throws IOException {
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        // The chooser carries the actual ACTION_SEND intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // Reads exactly the file's length through the content resolver and then expects end of
        // stream, so the shared content is neither shorter nor longer than the file.
        byte[] shared = new byte[(int) file.length()];
        try (InputStream in = detail.getContentResolver().openInputStream(uri)) {
            new DataInputStream(in).readFully(shared);
            assertEquals(-1, in.read());
        }
        assertArrayEquals(Files.readAllBytes(file.toPath()), shared);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void sendSavesTheMessageAsAJpegAndSharesIt() throws IOException {
        compose.setText("Hello");
        detail.findViewById(R.id.btn_send).performClick();

        File[] saved = MainActivityTest.dir().listFiles();
        assertEquals(1, saved.length);
        // The saved name is QuickText- followed by digits and .jpg, and the same path must also
        // reach the media scanner.
        assertTrue(saved[0].getName().matches("QuickText-\\d+\\.jpg"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
        assertShares(saved[0]);
    }

    @Test
    public void aFailedSaveSharesNothing() throws IOException {
        // A plain file at the folder's path makes the save fail, because no folder can be created
        // there.
        MainActivityTest.dir().getParentFile().mkdirs();
        assertTrue(MainActivityTest.dir().createNewFile());
        compose.setText("Hello");
        detail.findViewById(R.id.btn_send).performClick();

        Intent next = shadowOf(detail).getNextStartedActivity();
        // Some other activity may still start; only a chooser would mean the failed save was
        // shared.
        assertFalse(next != null && Intent.ACTION_CHOOSER.equals(next.getAction()));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void deleteWhileComposingJustCloses() {
        // Opens with EXTRA_POSITION alone and no BITMAP path, so delete has no file to remove and
        // must only finish.
        open(new Intent().putExtra(DetailActivity.EXTRA_POSITION, 0));
        detail.findViewById(R.id.btn_delete).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void sendInViewModeSharesTheOpenedImageAgain() throws IOException {
        File saved = MainActivityTest.saveJpeg("QuickText-1.jpg");
        open(new Intent().putExtra(DetailActivity.BITMAP, saved.getPath()));
        detail.findViewById(R.id.btn_send).performClick();

        assertShares(saved);
        // Resending in view mode shares the existing file and writes no new one.
        assertEquals(1, MainActivityTest.dir().list().length);
    }
}
