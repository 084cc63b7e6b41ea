/*
 * Shows the phone-case design picker: five category tabs, a hidden thumbnail grid, and a
 * clear-case image with the phone's name. Tapping a tab highlights only that tab, swaps the
 * clear-case image and name for the grid, and points the shared PhonecaseGridAdapter at a numbered
 * folder under the cache directory. Tapping a grid cell stores the matching full-size image path
 * in casePath and, if a handler was set, sends MESSAGE_IMAGE_SELECTED so the host can read that
 * path.
 */
package com.calravio.pickit.phonecase;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calravio.pickit.R;

public class ImageSelectFragment extends Fragment implements View.OnClickListener {
    View flowersView;
    View patternsView;
    View kidsView;
    View travelView;
    View paintingView;
    GridView itemGrid;
    Handler handler;
    PhonecaseGridAdapter adapter;
    /**
     * Path of the last chosen design. A grid tap here fills it, and so can the host activity for
     * gallery picks. It stays null until one of those happens.
     */
    public String casePath;

    /**
     * Without a handler, grid taps still set casePath, but no one is notified.
     */
    public void setHandler(Handler h)
    {
        this.handler = h;
    }

    String phonePath = "/iphone_cases/2/area.png";
    /**
     * Relative to the app cache directory. Android mode overrides it in onCreateView.
     */
    String clearCasePath = "/iphone_cases/2/total.png";
    TextView phoneName;
    ImageView phonecaseClearView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_phonecase_imageselect, container, false);
        flowersView = v.findViewById(R.id.phonecase_flower);
        patternsView = v.findViewById(R.id.phonecase_patterns);
        kidsView = v.findViewById(R.id.phonecase_kids);
        travelView = v.findViewById(R.id.phonecase_travel);
        paintingView = v.findViewById(R.id.phonecase_painting);
        flowersView.setOnClickListener(this);
        patternsView.setOnClickListener(this);
        kidsView.setOnClickListener(this);
        travelView.setOnClickListener(this);
        paintingView.setOnClickListener(this);

        adapter = new PhonecaseGridAdapter(getContext());
        // Starts on folder 1, the patterns folder, with the grid hidden. The host swaps this
        // fragment out and back in, so this method reruns and resets both each time the fragment
        // is shown.
        adapter.setSelection(1);

        phoneName = (TextView) v.findViewById(R.id.textview_phoncase_name);
        phonecaseClearView = (ImageView) v.findViewById(R.id.imageview_phonecase_clearcase);
        // An androidMode of 1 switches the clear-case image and label to the Android model. Any
        // other value keeps the iPhone defaults.
        if (Phonecase.androidMode == 1)
        {
            phonePath =  "/android_cases/0/area.png";
            clearCasePath = "/android_cases/0/total.png";
            phoneName.setText("Samsung Galaxy S10");
        }

        // The URI is the cache directory path joined with clearCasePath, e.g.
        // <cache>/iphone_cases/2/total.png.
        phonecaseClearView.setImageURI(Uri.parse(getContext().getCacheDir() + clearCasePath));

        itemGrid = (GridView) v.findViewById(R.id.gridview_phonecase);



        itemGrid.setAdapter(adapter);
        itemGrid.setVisibility(View.INVISIBLE);
        itemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cell position maps straight to a file in the adapter's current folder. Position
                // 5 on the patterns tab gives <cache>/patterns/1/5.jpg, beside the 5_icon.png
                // thumbnail that the cell shows.
                casePath = adapter.cacheDir + position + ".jpg";
                Log.d("test", "Selected case: " + casePath);
                // PhonecaseImageSelect reads casePath to build the preview.
                if (handler!=null)
                    handler.sendEmptyMessage(PhonecaseImageSelect.MESSAGE_IMAGE_SELECTED);
            }
        });
        return v;
    }

    @Override
    public void onClick(View v) {
        // Every branch does the same steps: show the grid, hide the clear-case image and name,
        // give only the tapped tab the highlight value, and pick a folder. Folder numbers do not
        // follow tab order: flowers 0, patterns 1, travel 2, kids 3, painting 4.
        if (v.getId() == R.id.phonecase_flower)
        {
            itemGrid.setVisibility(View.VISIBLE);
            phonecaseClearView.setVisibility(View.INVISIBLE);
            phoneName.setVisibility(View.INVISIBLE);
            flowersView.setBackgroundColor(0xfffdb800);
            patternsView.setBackgroundColor(0xffe1dfdf);
            kidsView.setBackgroundColor(0xffe1dfdf);
            travelView.setBackgroundColor(0xffe1dfdf);
            paintingView.setBackgroundColor(0xffe1dfdf);
            adapter.setSelection(0);
        }
        else if (v.getId() == R.id.phonecase_patterns)
        {
            itemGrid.setVisibility(View.VISIBLE);
            phonecaseClearView.setVisibility(View.INVISIBLE);
            phoneName.setVisibility(View.INVISIBLE);
            flowersView.setBackgroundColor(0xffe1dfdf);
            patternsView.setBackgroundColor(0xfffdb800);
            kidsView.setBackgroundColor(0xffe1dfdf);
            travelView.setBackgroundColor(0xffe1dfdf);
            paintingView.setBackgroundColor(0xffe1dfdf);
            adapter.setSelection(1);
        }
        else if (v.getId() == R.id.phonecase_kids)
        {
            itemGrid.setVisibility(View.VISIBLE);
            phonecaseClearView.setVisibility(View.INVISIBLE);
            phoneName.setVisibility(View.INVISIBLE);
            flowersView.setBackgroundColor(0xffe1dfdf);
            patternsView.setBackgroundColor(0xffe1dfdf);
            kidsView.setBackgroundColor(0xfffdb800);
            travelView.setBackgroundColor(0xffe1dfdf);
            paintingView.setBackgroundColor(0xffe1dfdf);
            adapter.setSelection(3);
        }
        else if (v.getId() == R.id.phonecase_travel)
        {
            itemGrid.setVisibility(View.VISIBLE);
            phonecaseClearView.setVisibility(View.INVISIBLE);
            phoneName.setVisibility(View.INVISIBLE);
            flowersView.setBackgroundColor(0xffe1dfdf);
            patternsView.setBackgroundColor(0xffe1dfdf);
            kidsView.setBackgroundColor(0xffe1dfdf);
            travelView.setBackgroundColor(0xfffdb800);
            paintingView.setBackgroundColor(0xffe1dfdf);
            adapter.setSelection(2);
        }
        else if (v.getId() == R.id.phonecase_painting)
        {
            itemGrid.setVisibility(View.VISIBLE);
            phonecaseClearView.setVisibility(View.INVISIBLE);
            phoneName.setVisibility(View.INVISIBLE);
            flowersView.setBackgroundColor(0xffe1dfdf);
            patternsView.setBackgroundColor(0xffe1dfdf);
            kidsView.setBackgroundColor(0xffe1dfdf);
            travelView.setBackgroundColor(0xffe1dfdf);
            paintingView.setBackgroundColor(0xfffdb800);
            adapter.setSelection(4);
        }
    }
}
