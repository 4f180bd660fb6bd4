/*
 * Shows saved images as a grid. onCreateView inflates the RecyclerView and attaches a
 * PlainTextAdapter. onResume, which the fragment lifecycle runs after the view exists, refills the
 * adapter and sets a grid layout manager whose column count follows the orientation.
 */
package com.torralor.quicktext;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment for showing the saved images through PlainTextAdapter
 */
public class TilePlainTextFragment extends Fragment {
    /**
     * Both fields are set in onCreateView; onResume dereferences them and depends on that order.
     */
    PlainTextAdapter adapter;
    RecyclerView recyclerView;

    public TilePlainTextFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        recyclerView = (RecyclerView)
                inflater.inflate(R.layout.recycler_view, container, false);
        adapter = new PlainTextAdapter(recyclerView.getContext(), getActivity());
        recyclerView.setAdapter(adapter);
        // Declares that adapter changes never change the RecyclerView's own size, so it need not
        // remeasure itself when items change.
        recyclerView.setHasFixedSize(true);
        final int padding = getResources().getDimensionPixelSize(R.dimen.tile_padding);
        recyclerView.setPadding(padding, padding, padding, padding);

        return recyclerView;
    }

    /**
     * Rescans on every resume, with 3 columns in landscape and 2 otherwise, as TileImageFragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        adapter.getFromSdcard();
        adapter.notifyDataSetChanged();
        final int columns = getActivity().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2;
        // A new layout manager on every resume lets a rotation, which resumes the fragment again,
        // pick up the new column count.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns));
    }

    /**
     * The same tile and click as TileImageFragment's.
     */
    public static class ViewHolder extends TileImageFragment.ViewHolder {
        public ViewHolder(LayoutInflater inflater, ViewGroup container) {
            super(inflater, container);
        }
    }
}
