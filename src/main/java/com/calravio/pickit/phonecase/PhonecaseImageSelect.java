/*
 * Hosts the phone-case flow: one frame swaps between the design picker, a device-gallery view and
 * a preview, under a title bar with close and print buttons. A pick from either source puts a path
 * in imageSelectFragment.casePath and sends MESSAGE_IMAGE_SELECTED to the shared handler. The
 * handler then builds a PreviewFragment on that path and shows a progress overlay. The preview
 * gets the same handler, and MESSAGE_PREPARE_DONE refreshes it and hides the overlay. Printing
 * hands the preview the first Wi-Fi device in the PrintDialog's list, and MESSAGE_START_PRINT
 * returns to the picker and opens the print status screen.
 */
package com.calravio.pickit.phonecase;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.binaryveda.gallery.DateViewFragment;
import com.binaryveda.gallery.GalleryFragmentInterface;
import com.binaryveda.gallery.data.GalleryItem;
import com.calravio.pickit.R;
import com.calravio.pickit.common.Utils;
import com.calravio.pickit.commonui.ButtonWithText;
import com.calravio.pickit.commonui.PickitActivity;
import com.calravio.pickit.print.PrintDialog;

import java.util.List;

public class PhonecaseImageSelect extends PickitActivity implements View.OnClickListener, GalleryFragmentInterface {
    View stickerView;
    View albumView;
    View googleView;

    ButtonWithText closeButton;
    ButtonWithText printButton;
    ButtonWithText applyButton;

    int selectedColor = 0xfffdb800;
    int unselectColor = 0xffe1dfdf;
    RelativeLayout progressBar;

    PrintDialog printDialog;
    /**
     * True only while the preview is shown. Both print paths check it, and every tab switch and
     * close clears it.
     */
    boolean inPreviewMode = false;

    PreviewFragment previewFragment;

    //TODO: 전역으로 재정의시킬것.
    static final int MESSAGE_START_PRINT = 4;
    static final int MESSAGE_PREPARE_DONE = 1;
    static final int MESSAGE_IMAGE_SELECTED = 10;
    static final int MESSAGE_PRINT = 5;

    ImageSelectFragment imageSelectFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonecase_imageselect);

        progressBar = (RelativeLayout) findViewById(R.id.progress_preview);

        closeButton = (ButtonWithText) findViewById(R.id.btn_titlebar_close);
        closeButton.setOnClickListener(this);
        printButton = (ButtonWithText) findViewById(R.id.btn_titlebar_print);
        printButton.setOnClickListener(this);

        TextView tv = (TextView) findViewById(R.id.textview_titlebar_text);
        tv.setText("");


        applyButton = (ButtonWithText) findViewById(R.id.btn_titlebar_apply);
        applyButton.setVisibility(View.GONE);

        findViewById(R.id.layout_titlebar_printextra).setVisibility(View.GONE);

        // The handler field's initializer runs when the activity is constructed, so the handler
        // already exists here even though it is declared further down.
        printDialog = new PrintDialog(this, handler, false, true);


        stickerView = findViewById(R.id.phonecase_stikers);
        albumView = findViewById(R.id.phonecase_album);
        googleView = findViewById(R.id.phonecase_google);

        stickerView.setOnClickListener(this);
        albumView.setOnClickListener(this);
        googleView.setOnClickListener(this);

        imageSelectFragment = new ImageSelectFragment();
        // Both fragments are created once and reused. Each loadFragment call replaces the frame's
        // content, so the picker's onCreateView reruns and resets its grid whenever it comes back.
        imageSelectFragment.setHandler(handler);
        folderViewFragment = new DateViewFragment();
        inPreviewMode = false;
        loadFragment(imageSelectFragment);

    }

    DateViewFragment folderViewFragment;

    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if (msg.what == MESSAGE_IMAGE_SELECTED){
                inPreviewMode = true;
                progressBar.setVisibility(View.VISIBLE);
                stickerView.setBackgroundColor(unselectColor);
                albumView.setBackgroundColor(unselectColor);
                googleView.setBackgroundColor(unselectColor);

                // casePath must already be set, by a grid tap or by onItemClick, before this
                // message arrives. A new preview is built for every selection.
                previewFragment = new PreviewFragment(imageSelectFragment.casePath);
                previewFragment.setHandler(handler);

                loadFragment(previewFragment);

            } else if (msg.what == MESSAGE_PREPARE_DONE )
            {
                Log.d("test", "PREPARE DONE" );
                // Relies on an earlier MESSAGE_IMAGE_SELECTED having created previewFragment.
                previewFragment.updateViews();
                progressBar.setVisibility(View.GONE);
            } else if (msg.what == -1 )
            {
                Log.d("test", "print..." );
                // Same as the title bar print button: it acts only while a preview is shown and a
                // printer has connected, and prints to the first device in the dialog's Wi-Fi list.
                if ((inPreviewMode) && !printDialog.wifiDeviceList.isEmpty()){
                    progressBar.setVisibility(View.VISIBLE);
                    previewFragment.preparePrint(printDialog.wifiDeviceList.get(0));
                }
            } else if ( msg.what == MESSAGE_START_PRINT)
            {
                try {
                    // Puts the picker back in the frame and hides the overlay, then opens
                    // PhonecasePrintStatus as a new activity. Any exception is caught and only
                    // printed.
                    loadFragment(imageSelectFragment);
                    progressBar.setVisibility(View.GONE);
                    Intent printIntent = new Intent();
                    printIntent.setClass(getApplicationContext(), PhonecasePrintStatus.class);
                    startActivity(printIntent);


                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

        }
    };

    @Override
    protected void onPause() {


        // The dialog is paused before the activity pauses and resumed after the activity resumes.
        printDialog.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        printDialog.onResume();
    }

    @Override
    public void onClick(View v) {
        // The tabs are matched by their views' own ids, while the title-bar buttons are matched by
        // layout ids. A tap on the google view matches no branch.
        if (v.getId() == stickerView.getId())
        {
            stickerView.setBackgroundColor(selectedColor);
            albumView.setBackgroundColor(unselectColor);
            googleView.setBackgroundColor(unselectColor);
            inPreviewMode = false;
            loadFragment(imageSelectFragment);
        }

        else   if (v.getId() == albumView.getId())
        {
            stickerView.setBackgroundColor(unselectColor);
            albumView.setBackgroundColor(selectedColor);
            googleView.setBackgroundColor(unselectColor);
            inPreviewMode = false;
            loadFragment(folderViewFragment );
        }

        else  if (v.getId() == R.id.btn_titlebar_close)
        {
            finish();
            // The transition is set right after finish so that the screen slides out to the right.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            inPreviewMode = false;
        } else if (v.getId() == R.id.btn_titlebar_print)
    {
        Log.d("test", "print..." );
        // Acts only when a preview is shown and at least one Wi-Fi device is listed. Otherwise the
        // tap does nothing.
        if ((inPreviewMode) && !printDialog.wifiDeviceList.isEmpty()){
            progressBar.setVisibility(View.VISIBLE);
            previewFragment.preparePrint(printDialog.wifiDeviceList.get(0));
        }
    }
    }

    @Override
    public void onDayClick(GalleryItem galleryItem) {

    }

    @Override
    public void onFolderClick(GalleryItem galleryItem) {

    }

    @Override
    public void onItemClick(GalleryItem galleryItem) {
        Log.d("test", "ITEM CLICK" + galleryItem);
        // Gallery picks reuse the picker's casePath field, storing the value Utils returns for the
        // item's id. MESSAGE_IMAGE_SELECTED then builds the preview the same way it does for a
        // grid tap.
        imageSelectFragment.casePath = Utils.getUriFromImageID(this, galleryItem.id);
        handler.sendEmptyMessage(MESSAGE_IMAGE_SELECTED);
    }

    @Override
    public void onItemSelectionChanged(List<GalleryItem> selectedItems) {

    }

    @Override
    public void onVideostart(GalleryItem galleryItem) {

    }

    @Override
    public void onItemsLoaded() {

    }

    private void loadFragment( Fragment fragment ) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        // replace removes whatever fragment the frame is showing. commit only schedules the
        // change, so it takes effect after this method returns.
        fragmentTransaction.replace(R.id.frameLayout, fragment );
        fragmentTransaction.commit();
    }
}
