/*
 * Lets the user pick a phone model for a custom case. readArrays loads one model name per line
 * from a list file in the cache directory, chosen by the static androidMode, into a ListView whose
 * click marks a selected row. The iPhone and Android handlers set that mode, reload the list and
 * swap the preview and tab images. confirm opens PhonecaseImageSelect, whose design fragment reads
 * androidMode to choose the matching case images.
 */
package com.calravio.pickit.phonecase;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calravio.pickit.R;
import com.calravio.pickit.commonui.ButtonWithText;
import com.calravio.pickit.commonui.PickitActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

public class Phonecase extends PickitActivity  implements View.OnClickListener {
    ListView listView;
    CustomAdapter adapter;
    ImageView phonePreview;
    ButtonWithText closeButton;
    ButtonWithText applyButton;


    ArrayList<String> mobileArray;

    /**
     * 0 means iPhone, 1 means Android; being static, the value outlives this activity and is read
     * by ImageSelectFragment in the same package.
     */
    static int androidMode = 0;

    void readArrays() {
        try {
            String filename = getCacheDir() +  "/iphone_cases/list";
            if (androidMode == 1)
                filename = getCacheDir() + "/android_cases/list";
            // A missing or unreadable list file throws here and is caught below, leaving the list
            // and adapter as they were.
            FileReader fr = new FileReader(new File(filename));
            BufferedReader br = new BufferedReader(fr);
            String str;
            ArrayList<String > list = new ArrayList<>();
            while ((str=br.readLine())!= null)
            {
                Log.d("test", "::"+ str);
                // Each line, including blank ones, becomes one list row in file order.
                list.add(str);
            }
            br.close();

            mobileArray = list;


            adapter = new CustomAdapter(mobileArray, getApplicationContext());

            listView.setAdapter(adapter);
            // Default highlighted row: index 2 for the iPhone list, index 0 for the Android list.
            if (androidMode == 0){
                adapter.setSelectedPosition(2);
            }else adapter.setSelectedPosition(0);



            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    Log.v("test","onItemClick(..., " + pos + ",...) => selected: " + listView.getSelectedItemPosition());
                    // A redraw is requested so the adapter repaints the highlight for the newly
                    // tapped row.
                    adapter.setSelectedPosition(pos);
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }



    public void iphoneSelected(View v)
    {
        Log.d("test", "iPhone selected");
        // The mode must be set before readArrays, which picks the list file from it.
        androidMode = 0;
        readArrays();
        phonePreview.setImageResource(R.drawable.icon_iphone11);
        ((ImageView) findViewById(R.id.imageview_phonecase_iphone)).setImageResource(R.drawable.iphone_menu_click);
        ((ImageView) findViewById(R.id.imageview_phonecase_android)).setImageResource(R.drawable.android_menu_unclick);

    }

    public void androidSelected(View v)
    {
        Log.d("test", "Android selected");
        androidMode = 1;
        readArrays();
        phonePreview.setImageResource(R.drawable.icon_galaxys10);
        ((ImageView) findViewById(R.id.imageview_phonecase_iphone)).setImageResource(R.drawable.iphone_menu_unclick);
        ((ImageView) findViewById(R.id.imageview_phonecase_android)).setImageResource(R.drawable.android_menu_click);
    }

    public void confirm(View v)
    {
        Intent imageSelectIntent = new Intent(this, PhonecaseImageSelect.class);
        startActivity(imageSelectIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonecase_selectphone);
        listView = (ListView) findViewById(R.id.mobile_list);
        phonePreview = (ImageView) findViewById(R.id.imageview_phonecase_selectphone);

        closeButton = (ButtonWithText) findViewById(R.id.btn_titlebar_close);
        closeButton.setOnClickListener(this);
        applyButton = (ButtonWithText) findViewById(R.id.btn_titlebar_apply);
        applyButton.setVisibility(View.GONE);

        TextView tv = (TextView) findViewById(R.id.textview_titlebar_text);
        tv.setText("");


        // Runs after listView is found, since readArrays sets the adapter on it; the list shown
        // follows whichever mode was last stored in the static field.
        readArrays();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_titlebar_close)
        {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

    }
}
