/*
 * Checks MainActivity and its tile tabs under Robolectric against real files in
 * Pictures/QuickText. saveJpeg writes small JPEGs there before the activity starts, and tab
 * fetches a tab's RecyclerView through the fragment manager. tilePaths runs pending main-looper
 * work and reads each tile's title as a path, and clickTile checks the DetailActivity launch a
 * tile makes. The tests cover the permission request, both tabs' contents, orientation-dependent
 * columns and a delete seen after the next resume.
 */
package com.torralor.quicktext;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Pictures/QuickText, where SaveImage writes and both tabs look. */
    static File dir() {
        // Rebuilt from the public Pictures directory on each call, so it follows whatever external
        // storage the test environment has set.
        return new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "QuickText");
    }

    static File saveJpeg(String name) throws IOException {
        // mkdirs returns false when the folder already exists, which is harmless here; a second
        // call adds another file beside the first.
        dir().mkdirs();
        File file = new File(dir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 x 8 bitmap compressed as JPEG at quality 90 gives a real, decodable image file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The tile grid of tab 0 or 1. */
    static RecyclerView tab(MainActivity main, int position) {
        // Relies on the fragment manager listing fragments in page order, so index 0 is the images
        // tab.
        return (RecyclerView) main.getSupportFragmentManager().getFragments().get(position).getView();
    }

    /** The paths that the tiles show, each tile with its picture. */
    static Set<String> tilePaths(RecyclerView tiles) {
        // Idling the main looper runs queued layout work, so the RecyclerView has bound its
        // children before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        Set<String> paths = new HashSet<>();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            assertNotNull(((ImageView) tile.findViewById(R.id.tile_picture)).getDrawable());
            // Each tile's title text is taken as its file path, and collecting them in a set
            // ignores tile order.
            paths.add(((TextView) tile.findViewById(R.id.tile_title)).getText().toString());
        }
        return paths;
    }

    static Set<String> setOf(String... paths) {
        return new HashSet<>(Arrays.asList(paths));
    }

    /** Clicks the first tile and checks that it opens DetailActivity for result on a listed path. */
    static Intent clickTile(MainActivity main, RecyclerView tiles, Set<String> paths) {
        tiles.getChildAt(0).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Tiles start DetailActivity for result with request code 12 and pass the tile's path as
        // BITMAP.
        assertEquals(12, started.requestCode);
        assertEquals(DetailActivity.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(paths.contains(started.intent.getStringExtra(DetailActivity.BITMAP)));
        return started.intent;
    }

    @Test
    public void startShowsBothTabsAsksForStorageAndOpensANewMessage() throws IOException {
        File saved = saveJpeg("QuickText-1.jpg");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        // Without a grant, creation asks for WRITE_EXTERNAL_STORAGE and nothing else.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        List<Fragment> tabs = main.getSupportFragmentManager().getFragments();
        assertEquals(2, tabs.size());
        assertTrue(tabs.get(0) instanceof TileImageFragment);
        assertTrue(tabs.get(1) instanceof TilePlainTextFragment);
        assertEquals(setOf(saved.getPath()), tilePaths(tab(main, 0)));

        main.findViewById(R.id.btn_new).performClick();
        Intent compose = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals("", compose.getStringExtra(DetailActivity.BITMAP));
    }

    @Test
    public void startAsksNothingOnceStorageIsGranted() {
        // Granting first makes MainActivity's permission check pass, so no request is recorded.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertNull(shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void aTileOfTheFirstTabOpensItsImage() throws IOException {
        saveJpeg("QuickText-1.jpg");
        saveJpeg("QuickText-2.jpg");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView tiles = tab(main, 0);
        Set<String> paths = tilePaths(tiles);
        assertEquals(2, paths.size());
        // With the default portrait orientation the grid has 2 columns.
        assertEquals(2, ((GridLayoutManager) tiles.getLayoutManager()).getSpanCount());

        Intent open = clickTile(main, tiles, paths);
        // Building DetailActivity from the tile's intent opens view mode, with the image shown,
        // the text field invisible and the colour row gone.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        assertNotNull(((ImageView) detail.findViewById(R.id.image)).getDrawable());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.etCompose).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.lnColor).getVisibility());
    }

    @Test
    public void theSecondTabListsTheSameFolder() throws IOException {
        File one = saveJpeg("QuickText-1.jpg");
        File two = saveJpeg("QuickText-2.jpg");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        // Page 1 was made current above, so its grid is the one on screen when the tiles are read.
        Set<String> paths = tilePaths(tab(main, 1));
        assertEquals(setOf(one.getPath(), two.getPath()), paths);

        // Both tabs list the same folder, so a tile on the second tab opens one of the same two
        // paths.
        clickTile(main, tab(main, 1), paths);
    }

    @Test
    @Config(qualifiers = "land")
    public void bothTabsShowThreeColumnsInLandscape() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        for (int position = 0; position < 2; position++) {
            assertEquals(3, ((GridLayoutManager) tab(main, position).getLayoutManager()).getSpanCount());
        }
    }

    @Test
    public void deleteRemovesTheImageAndTheTabDropsIt() throws IOException {
        File saved = saveJpeg("QuickText-1.jpg");
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView tiles = tab(controller.get(), 0);
        Intent open = clickTile(controller.get(), tiles, tilePaths(tiles));

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        detail.findViewById(R.id.btn_delete).performClick();
        assertFalse(saved.exists());
        // Deleting also passes the removed path to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        // DetailActivity ends with RESULT_OK as the result of the for-result launch the tile made.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());

        // Pausing and resuming runs the tab's onResume again, which rescans the folder, so the
        // deleted image has no tile afterwards.
        controller.pause().resume();
        assertTrue(tilePaths(tiles).isEmpty());
    }
}
