/*
 * Test print screen: it shows the cached test_print.jpg, and the print button resizes and sharpens
 * it into a second cache file and queues that file with PrintService. PrintDialog, resumed and
 * paused with the screen, starts the service and tracks the connected printer. One Handler on the
 * main thread is registered with PrintService, and every message it gets, whatever its what,
 * refreshes the status line from the job last queued.
 */
package com.calravio.pickit.preview;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calravio.pickit.R;
import com.calravio.pickit.common.Constants;
import com.calravio.pickit.common.Utils;
import com.calravio.pickit.commonui.ButtonWithText;
import com.calravio.pickit.commonui.PickitActivity;
import com.calravio.pickit.print.PrintDialog;
import com.calravio.pickit.print.ppvp.PrintJob;
import com.calravio.pickit.print.ppvp.PrintService;

import java.io.File;

/**
 * Test print: previews the bundled test image and prints it to the first printer of the Wi-Fi
 * list, then shows the job's status as PrintService reports it.
 */
public class PreviewActivity extends PickitActivity implements View.OnClickListener {
    PrintDialog printDialog;
    TextView statusText;
    String testImage;
    PrintJob job;

    /**
     * Created while the activity is constructed on the main thread, so its messages run there,
     * where statusText may be touched; job stays null until the first print is queued.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (job != null) {
                statusText.setText(PrintService.getStatusTextForJob(PreviewActivity.this, job));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        ((ButtonWithText) findViewById(R.id.btn_titlebar_close)).setOnClickListener(this);
        ((ButtonWithText) findViewById(R.id.btn_titlebar_print)).setOnClickListener(this);
        findViewById(R.id.btn_titlebar_apply).setVisibility(View.GONE);
        findViewById(R.id.layout_titlebar_printextra).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.textview_titlebar_text)).setText("");

        // This is the copy that the application class puts into the cache folder at start-up.
        testImage = getCacheDir() + "/test_print.jpg";
        ((ImageView) findViewById(R.id.imageview_preview)).setImageURI(Uri.fromFile(new File(testImage)));
        statusText = (TextView) findViewById(R.id.textview_preview_status);

        printDialog = new PrintDialog(this, handler, false, true);
        // Registered here and removed only in onDestroy, so status keeps arriving while the screen
        // is paused.
        PrintService.registerPrintStatusHandler(handler);
    }

    @Override
    protected void onPause() {
        // Unregisters PrintDialog's connection receiver before the activity pauses; onResume
        // registers it again once the activity has resumed.
        printDialog.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        printDialog.onResume();
    }

    @Override
    protected void onDestroy() {
        PrintService.unregisterPrintStatusHandler(handler);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_titlebar_close) {
            finish();
            overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        } else if (v.getId() == R.id.btn_titlebar_print) {
            print();
        }
    }

    void print() {
        // A separate output file, so the bundled image stays unchanged for the preview and for
        // later prints.
        final File printFile = new File(getCacheDir(), "test_print_out.jpg");
        // Decoding, resizing and sharpening the full-size bitmap and writing the JPEG all run off
        // the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Utils.preparePrint(testImage, printFile.getAbsolutePath(), Constants.PRINT_WIDTH, Constants.PRINT_HEIGHT, 0, Constants.sharpenMethod);
                    // Uses the first printer PrintDialog holds; with none connected, get(0)
                    // throws, the catch logs it and no job is queued.
                    job = PrintService.addPrintJob(printFile.getAbsolutePath(), 1, printDialog.wifiDeviceList.get(0));
                    // Makes the handler show the new job's status on the main thread.
                    handler.sendEmptyMessage(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }
}
