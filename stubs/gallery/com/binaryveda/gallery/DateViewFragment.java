// Stand-in for the outside gallery library com.binaryveda.gallery, which no registry serves.
package com.binaryveda.gallery;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.binaryveda.gallery.data.GalleryItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A grid of the device's photos, newest first. A tap hands the photo to the hosting activity's
 * onItemClick.
 */
public class DateViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final GalleryFragmentInterface host = (GalleryFragmentInterface) getActivity();
        final List<GalleryItem> items = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        try (Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                GalleryItem item = new GalleryItem();
                item.id = cursor.getLong(0);
                items.add(item);
                paths.add(cursor.getString(1));
            }
        }

        GridView grid = new GridView(getContext());
        grid.setNumColumns(3);
        grid.setAdapter(new ArrayAdapter<String>(getContext(), 0, paths) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                ImageView image = view != null ? (ImageView) view : new ImageView(getContext());
                image.setMinimumHeight(240);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setImageURI(Uri.fromFile(new File(getItem(position))));
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                host.onItemClick(items.get(position));
            }
        });
        host.onItemsLoaded();
        return grid;
    }
}
