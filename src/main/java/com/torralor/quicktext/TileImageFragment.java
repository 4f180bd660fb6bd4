/*
 * Shows the saved images as a grid and opens DetailActivity for a tapped tile. onCreateView builds
 * the RecyclerView and an ImageAdapter, which scans the directory at once. onResume rescans,
 * notifies the adapter and sets a grid of three columns in landscape or two in portrait, so files
 * added or deleted while DetailActivity was open appear on return. A tile click reads the file
 * path from its title view and starts DetailActivity for a result with request code 12, passing
 * the path and the picture's size.
 */
package com.torralor.quicktext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Fragment for showing a tiled grid of saved images
 */
public class TileImageFragment extends Fragment {
    ImageAdapter adapter;
    RecyclerView recyclerView;

    public TileImageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated layout root must itself be a RecyclerView, since it is cast and returned as
        // the fragment's whole view.
        recyclerView = (RecyclerView)
                inflater.inflate(R.layout.recycler_view, container, false);
        adapter = new ImageAdapter(recyclerView.getContext(), getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        final int padding = getResources().getDimensionPixelSize(R.dimen.tile_padding);
        recyclerView.setPadding(padding, padding, padding, padding);

        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so adapter is already set; rescanning here picks up
        // changes made in DetailActivity.
        adapter.getFromSdcard();
        adapter.notifyDataSetChanged();
        final int columns = getActivity().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2;
        // A new layout manager on every resume, so the column count follows the current
        // orientation, e.g. two in portrait.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView picture;
        public TextView name;
        /**
         * Set by the adapter in onBindViewHolder; the click handler starts DetailActivity through
         * it.
         */
        public Activity activity;

        public ViewHolder(LayoutInflater inflater, ViewGroup container) {
            super(inflater.inflate(R.layout.item_tile, container, false));
            picture = itemView.findViewById(R.id.tile_picture);
            name = itemView.findViewById(R.id.tile_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Context context = v.getContext();
                    final Intent intent = new Intent(context, DetailActivity.class);

                    // The title view holds the file's absolute path, so its text becomes
                    // DetailActivity's BITMAP extra.
                    final TextView body = v.findViewById(R.id.tile_title);
                    final ImageView picture = v.findViewById(R.id.tile_picture);
                    intent.putExtra(DetailActivity.BITMAP,
                            body.getText());
                    // Sizes are read at click time, after layout, so they are the rendered tile
                    // picture's pixel dimensions.
                    intent.putExtra(DetailActivity.BITMAP_W, picture.getWidth());
                    intent.putExtra(DetailActivity.BITMAP_H, picture.getHeight());
                    startDetail(activity, intent, 12);
                }
            });
        }
    }

    /**
     * Starts DetailActivity for a result, so the hosting activity gets the RESULT_OK that
     * DetailActivity sets after a delete.
     */
    public static void startDetail(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
