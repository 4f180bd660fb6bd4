/*
 * Lists the files saved in the external Pictures subdirectory named by image_default_dir and binds
 * each one to a grid tile. getFromSdcard fills listFile and fileNames, newest index of listFiles()
 * first, and TileImageFragment calls it again on each resume before notifying. Each tile shows the
 * decoded file with its absolute path as title.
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

/**
 * Adapter for the saved image tiles
 */
public class ImageAdapter extends RecyclerView.Adapter<TileImageFragment.ViewHolder> {
    private final String[] mPlaces;
    private final Drawable[] mPlacePictures;
    ArrayList<String> fileNames = new ArrayList<>();
    Context context;
    Activity mActivity;
    File[] listFile;


    /**
     * Scans the directory immediately, so the first layout already has items.
     */
    public ImageAdapter(Context context, Activity activity) {
        final Resources resources = context.getResources();
        mPlaces = resources.getStringArray(R.array.places);
        mPlacePictures = new Drawable[]{
        };
        this.context = context;
        this.mActivity = activity;
        getFromSdcard();
    }

    @Override
    public TileImageFragment.ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        return new TileImageFragment.ViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void onBindViewHolder(TileImageFragment.ViewHolder viewHolder, int position) {

        // fileNames may lag behind listFile after a failed rescan, so positions past it are left
        // unbound.
        if (fileNames.size() <= position) {
            return;
        }
        String title = fileNames.get(position);
        // Decodes the file at full size on every bind; a file that cannot be decoded gives a null
        // bitmap and an empty picture.
        Bitmap imgBtmap = BitmapFactory.decodeFile(title);
        viewHolder.picture.setImageBitmap(imgBtmap);
        // The title is the absolute path, which the tile click sends to DetailActivity as its
        // BITMAP extra.
        viewHolder.name.setText(title);
        viewHolder.activity = mActivity;
    }

    @Override
    public int getItemCount() {
        // The count follows listFile, which is null until a directory listing succeeds.
        if (listFile != null) {
            return listFile.length;
        }
        return 0;
    }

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
