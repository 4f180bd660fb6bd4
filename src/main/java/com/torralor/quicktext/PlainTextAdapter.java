/*
 * Adapter for TilePlainTextFragment tiles over the same saved-image directory that ImageAdapter
 * and DetailActivity's SaveImage use. The constructor scans at once through getFromSdcard, which
 * fills listFile and, in reverse order, fileNames. Binding decodes each file into the tile
 * picture, shows its absolute path as the name and hands the tile the hosting activity.
 */
package com.torralor.quicktext;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;

public class PlainTextAdapter extends RecyclerView.Adapter<TilePlainTextFragment.ViewHolder> {
    private final String[] mPlaces;
    private final Drawable[] mPlacePictures;
    ArrayList<String> fileNames = new ArrayList<>();
    Context context;
    Activity mActivity;
    File[] listFile;

    /**
     * Both contexts are kept: context resolves the directory name, and mActivity is passed to
     * every bound tile.
     */
    public PlainTextAdapter(Context context, Activity activity) {
        final Resources resources = context.getResources();
        mPlaces = resources.getStringArray(R.array.places);
        mPlacePictures = new Drawable[]{
        };
        this.context = context;
        this.mActivity = activity;
        getFromSdcard();
    }

    @Override
    public TilePlainTextFragment.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
        return new TilePlainTextFragment.ViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void onBindViewHolder(TilePlainTextFragment.ViewHolder viewHolder, int position) {

        // Binding reads fileNames while the count reads listFile, so a position without a name is
        // skipped rather than failing.
        if (fileNames.size() <= position) {
            return;
        }
        String title = fileNames.get(position);
        // A full-size decode on each bind; an unreadable file yields a null bitmap, and the tile
        // shows no picture.
        Bitmap imgBtmap = BitmapFactory.decodeFile(title);
        viewHolder.picture.setImageBitmap(imgBtmap);
        // The full path is shown as the name, e.g. the Pictures root plus the directory resource
        // plus QuickText-42.jpg.
        viewHolder.name.setText(title);
        // Tiles get the activity from here, so it is set on every bind, including recycled
        // holders.
        viewHolder.activity = mActivity;
    }

    @Override
    public int getItemCount() {
        // Zero until a directory listing succeeds; afterwards the size of the last successful
        // listing.
        if (listFile != null) {
            return listFile.length;
        }
        return 0;
    }

    /**
     * Scans the same external Pictures subdirectory that SaveImage writes to, in reversed
     * listFiles() order. A missing or unlistable directory keeps the previous lists.
     */
    public void getFromSdcard() {

        String root = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).toString();

        File file = new File(root+ context.getString(R.string.image_default_dir));

        if (file.isDirectory())
        {
            listFile = file.listFiles();
            if( listFile != null) {
                fileNames.clear();
                for (int i = listFile.length - 1; i >= 0; i--) {
                    String path = listFile[i].getAbsolutePath();
                    fileNames.add(path);
                }
            }
        }

    }

}
