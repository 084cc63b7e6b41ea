/*
 * Feeds a fixed 18-cell grid with thumbnails read from the app cache directory. setSelection
 * points it at <cache>/patterns/<n>/ and refreshes the grid, and each cell i shows
 * <folder>i_icon.png.
 */
package com.calravio.pickit.phonecase;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calravio.pickit.R;

import java.io.File;

class PhonecaseGridAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    String cacheDir;

    /**
     * Must run before the grid draws, because while cacheDir is still null, getView builds paths
     * that begin with "null".
     */
    public void setSelection(int position) {
        this.cacheDir = this.context.getCacheDir() + "/patterns/" + position +"/";
        this.notifyDataSetChanged();
        Log.d("test", "Using directory: " + this.cacheDir);
    }

    public PhonecaseGridAdapter(Context applicationContext) {
        this.context = applicationContext;
        inflater = LayoutInflater.from(applicationContext);
    }
    @Override
    public int getCount() {
        // Fixed count, so each folder is expected to hold icons 0 through 17.
        return 18;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh item view is inflated on every call instead of reusing the passed-in view.
        view = inflater.inflate(R.layout.item_phonecase_imageselect, null);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);

        String path = cacheDir + i + "_icon.png";
        Log.d("test", "Getview " + path);
        icon.setImageURI(Uri.fromFile(new File(path)));
        return view;
    }
}
