/*
 * Shows the print progress of the first job in the print service queue, with a preview of the
 * phone case being printed. Status codes from PrintService reach printStatusHandler, which takes a
 * fresh snapshot of the queue and passes the code to handler. Code 0 redraws the views for the
 * selected job. Any other code schedules a code 0 message 20 seconds later on a background thread.
 * updateForJob sets the status text and calls preparePreviewBitmap once the pre-draw listener has
 * measured the layout, and again whenever the reported print component changes. A firmware update
 * request opens a dialog that cannot be cancelled, and its OK button tells the service to
 * continue.
 */
package com.calravio.pickit.phonecase;

import android.app.Dialog;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calravio.pickit.R;
import com.calravio.pickit.common.BitmapUtils;
import com.calravio.pickit.commonui.ButtonWithText;
import com.calravio.pickit.commonui.PickitActivity;
import com.calravio.pickit.print.ppvp.PrintJob;
import com.calravio.pickit.print.ppvp.PrintService;

public class PhonecasePrintStatus extends PickitActivity implements View.OnClickListener {

    ButtonWithText closeButton, printButton, applyButton;
    RelativeLayout progressBar;
    TextView phonecasePrintStatus;
    ImageView printPreviewView, bottomView, topView, precutView, precutViewBase, finalView, finalViewBase;
    /**
     * finalWidth and finalHeight come from bottomView's measured size in the pre-draw listener and
     * stay 0 until then, and preparePreviewBitmap does nothing while either is 0. The two preview
     * sizes are set inside preparePreviewBitmap.
     */
    int finalHeight = 0, finalWidth = 0, printPreviewHeight = 0, printPreviewWidth = 0;
    /**
     * A null value means the one-time preview setup in preparePreviewBitmap has not run yet, so
     * this field also serves as its guard.
     */
    Bitmap printBitmap = null;
    boolean firmwareUpdating = false;
    /**
     * When true, an empty queue leaves the notifications in place.
     */
    boolean receivedUnrecoverableError = false;
    PrintJob selectedJob = null;
    /**
     * -1 means no component has been reported yet, so the per-component preview strip is not
     * drawn.
     */
    int currentComponent = -1;
    /**
     * Relative to the app cache directory; onCreate switches it when Phonecase.androidMode is 1.
     */
    String phonePath = "/iphone_cases/2/area.png";

    /**
     * Set by the pre-draw listener; updateForJob waits for it before the first call to
     * preparePreviewBitmap.
     */
    boolean readyToPrepare = false;

    Bitmap printPreviewBitmap;
    Bitmap original;


    /**
     * A FIRMWARE_UPDATE status message asks for firmware update confirmation. Any other value is
     * passed to updatePrintingStatus as the refresh code.
     */
    Handler printStatusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PrintJob.FIRMWARE_UPDATE) {
                showConfirmUpdateAlert();
            } else {
                updatePrintingStatus(msg.what);
            }
        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Code 0 means refresh now from the job that updatePrintingStatus selected.
            if (msg.what == 0) {

                if (selectedJob != null) {
                    updateForJob(selectedJob);
                }

            } else {

                // For any other code, a background thread sleeps 20 seconds and then posts code 0,
                // so a refresh follows even if the service sends nothing more.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(20000L);
                            handler.sendEmptyMessage(0);
                        } catch (Exception e) {
                        }
                    }
                }).start();

            }

        }
    };


    /**
     * Works in two stages and needs selectedJob and the views to be set. The first call decodes
     * the job image, sizes the preview, and fills the phone template's transparent area with the
     * print; later calls skip this because printBitmap is then set. The second stage, once a
     * component index is known, draws the filtered print into a centred strip and slides it in.
     */
    void preparePreviewBitmap() {
        if (finalWidth != 0 && finalHeight != 0) {

            if (printBitmap == null) {
                if (original == null) {
                    original = BitmapFactory.decodeFile(selectedJob.fileName);
                    // A landscape image is turned by 90 degrees so it matches the portrait 3:4
                    // preview.
                    if (original.getWidth() > original.getHeight()) {
                        original = BitmapUtils.rotateImage(original, 90);
                    }
                }


                printPreviewBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);

                float ratio = 1.2f;

                // Example: finalHeight 1200 gives printPreviewHeight 1000 and printPreviewWidth
                // 1000*3/4 = 750.
                printPreviewHeight = (int) (finalHeight / ratio);
                printPreviewWidth = printPreviewHeight * 3 / 4;

                // The component loop below reads printBitmap pixels across printPreviewWidth by
                // printPreviewHeight, so it relies on this resize returning that size.
                printBitmap = BitmapUtils.getResizedImage(original, printPreviewWidth, printPreviewHeight, BitmapUtils.RequestSizeOptions.RESIZE_EXACT);

                topView.setImageBitmap(printBitmap);
                precutView.setImageBitmap(printBitmap);

                //merge the print bitmap with sample

                Bitmap phoneBitmap = BitmapFactory.decodeFile(getApplicationContext().getCacheDir() + phonePath);
                phoneBitmap = BitmapUtils.getResizedImage(phoneBitmap, printPreviewWidth, printPreviewHeight, BitmapUtils.RequestSizeOptions.RESIZE_FIT);

                // The offsets centre the template over the print and are clamped at 0. Example: a
                // 750-wide print and a 700-wide template give xOffset 25.
                int xOffset = (printBitmap.getWidth() - phoneBitmap.getWidth()) / 2;
                if (xOffset < 0) {
                    xOffset = 0;
                }

                int yOffset = (printBitmap.getHeight() - phoneBitmap.getHeight()) / 2;
                if (yOffset < 0) {
                    yOffset = 0;
                }

                for (int i = 0; i < phoneBitmap.getWidth(); i++) {
                    for (int j = 0; j < phoneBitmap.getHeight(); j++) {
                        int color = phoneBitmap.getPixel(i, j);
                        // Only fully transparent template pixels (alpha 0) take the print pixel,
                        // so the print shows through the case area and opaque template pixels stay
                        // as drawn.
                        if ((color & 0xFF000000) == 0) {
                            phoneBitmap.setPixel(i, j, printBitmap.getPixel(i + xOffset, j + yOffset));
                        }
                    }
                }

                finalViewBase.setImageBitmap(phoneBitmap);
                precutViewBase.setImageResource(R.drawable.paper_clipping_area);
                progressBar.setVisibility(View.GONE);
            }

            if (currentComponent > -1) {

                // Centres the strip horizontally. Example: finalWidth 1080 and printPreviewWidth
                // 750 give start 165.
                int start = (finalWidth - printPreviewWidth) / 2;

                // render the preview as it looks after the current print component
                for (int i = 0; i < printPreviewWidth; i++) {
                    for (int j = 0; j < printPreviewHeight; j++) {
                        int color = printBitmap.getPixel(i, j);

                        if (currentComponent == 0) {
                            // Keeps blue and sets alpha, red and green to 0xFF. For example, blue
                            // 0x40 becomes 0xFFFFFF40, so only blue remains after component 0.
                            color = 0xFFFFFF00 | (color & 0xFF);
                        } else if (currentComponent == 1) {
                            // Keeps green and blue and sets alpha and red to 0xFF. For example,
                            // 0x1234 becomes 0xFFFF1234. Other components show the full colour.
                            color = 0xFFFF0000 | (color & 0xFFFF);
                        }

                        printPreviewBitmap.setPixel(i + start, j, color);
                    }
                }


                printPreviewView.setImageBitmap(printPreviewBitmap);
                // The slide animation runs again each time the component changes.
                slideDown(printPreviewView);
            }

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonecase_printstatus);

        closeButton = (ButtonWithText) findViewById(R.id.btn_titlebar_close);
        closeButton.setOnClickListener(this);
        printButton = (ButtonWithText) findViewById(R.id.btn_titlebar_print);
        printButton.setOnClickListener(this);
        applyButton = (ButtonWithText) findViewById(R.id.btn_titlebar_apply);
        applyButton.setVisibility(View.GONE);

        TextView textview = (TextView) findViewById(R.id.textview_titlebar_text);
        textview.setText("");
        if (Phonecase.androidMode == 1) {
            phonePath = "/android_cases/0/area.png";
        }

        progressBar = (RelativeLayout) findViewById(R.id.progress_preview);

        phonecasePrintStatus = (TextView) findViewById(R.id.textview_phonecase_printstatus);
        printPreviewView = (ImageView) findViewById(R.id.imageview_phonecase_printingstatus_printpreview);

        bottomView = (ImageView) findViewById(R.id.imageview_phonecase_printingstatus_bottom);
        topView = (ImageView) findViewById(R.id.imageview_phonecase_printingstatus_printpreview_top);
        precutView = (ImageView) findViewById(R.id.imageview_phonecase_printingstatus_precut);
        precutViewBase = (ImageView) findViewById(R.id.imageview_phonecase_printingstatus_precut_base);
        finalView = (ImageView) findViewById(R.id.imageview_phonecase_printingstatus_finalview);
        finalViewBase = (ImageView) findViewById(R.id.imageview_phonecase_printingstatus_finalview_base);

        ViewTreeObserver vto = bottomView.getViewTreeObserver();

        // The listener removes itself so it runs only on the first draw, and it returns true so
        // that draw still goes ahead.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                PhonecasePrintStatus.this.bottomView.getViewTreeObserver().removeOnPreDrawListener(this);

                finalHeight = bottomView.getMeasuredHeight();
                finalWidth = bottomView.getMeasuredWidth();
                Log.d("test", "Height: " + finalHeight + " Width: " + finalWidth);

                readyToPrepare = true;
                return true;
            }
        });

        // Status codes now arrive on printStatusHandler; onDestroy unregisters it.
        PrintService.registerPrintStatusHandler(printStatusHandler);

        // Refreshes with code 0 straight away so the screen shows the current queue before any
        // status message arrives.
        updatePrintingStatus(0);

    }

    @Override
    public void onClick(View v) {
        // Only the close button is acted on; other clicks do nothing here.
        if (v.getId() == R.id.btn_titlebar_close) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the dialog again if the service is still waiting, for example when the user
        // returns to this activity.
        if (PrintService.isWaitingForFirmwareUpdateConfirmation()) {
            showConfirmUpdateAlert();
        }

    }

    @Override
    protected void onDestroy() {
        PrintService.unregisterPrintStatusHandler(printStatusHandler);
        super.onDestroy();
    }

    /**
     * Starts the animation before making the view visible, so it appears already animating.
     */
    public static void slideDown(View view) {
        Animation anim = AnimationUtils.loadAnimation(view.getContext(),
                R.anim.phonecase_printslidedown);

        view.startAnimation(anim);
        view.setVisibility(View.VISIBLE);

    }

    /**
     * Sets firmwareUpdating. The dialog cannot be cancelled, so the OK button is its only way to
     * close, and that button also calls doFirmwareUpdateContinue.
     */
    void showConfirmUpdateAlert() {
        firmwareUpdating = true;

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_connect_message);
        TextView tv = (TextView) dialog.findViewById(R.id.textview_dialog_connect);

        String newFirmwareAvailable = this.getString(R.string.new_firmware_availabe);
        String newFirmwareExtra = this.getString(R.string.new_firmware_availabe_extra);
        tv.setText(newFirmwareAvailable + "\r\n\r\n" + newFirmwareExtra);

        // If the OK button cannot be found or wired up, the error is printed and the dialog is
        // still shown.
        try {
            TextView textview = (TextView) dialog.findViewById(R.id.imageview_dialog_connect_message_ok);
            textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    PrintService.doFirmwareUpdateContinue();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        dialog.setCancelable(false);

        dialog.show();
    }

    Object[] jobs;

    /**
     * Takes a snapshot of the queue, and any exception leaves jobs null. A non-empty queue makes
     * its first element selectedJob and sends the code to handler.
     */
    public void updatePrintingStatus(int what) {
        try {
            jobs = PrintService.getPrintQueue().toArray();
        } catch (Exception ex) {
            jobs = null;
        }
        if (jobs != null && jobs.length > 0) {

            selectedJob = (PrintJob) jobs[0];

            handler.sendEmptyMessage(what);

        } else {
            if (firmwareUpdating) {
                firmwareUpdating = false;
            }
            if (!firmwareUpdating) {
                // With an empty queue, both the service notification and NOTIFICATION_ID are
                // removed unless receivedUnrecoverableError is set.
                if (!receivedUnrecoverableError) {
                    if (PrintService.printService != null) {
                        PrintService.printService.hideNotification();
                    }
                    try {
                        ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(PrintService.NOTIFICATION_ID);
                    } catch (Exception e) {}
                }
            }

        }
    }

    public void updateForJob(PrintJob job) {
        String printStatus = PrintService.getStatusTextForJob(this, job);

        phonecasePrintStatus.setText(printStatus);

        // When statusParam1 is 3, index 7 of currentData is read as the component index, and only
        // a change triggers a redraw. Any exception while reading, such as from a short or null
        // array, is ignored.
        if (job.statusParam1 == 3) {
            try {
                int component = job.currentData[7];
                if (currentComponent != component) {
                    currentComponent = component;
                    preparePreviewBitmap();
                }
            } catch (Exception ex) {
            }
        }

        // original stays null until preparePreviewBitmap decodes it, so this first-time setup is
        // retried on each update until the layout has been measured.
        if (original == null && readyToPrepare) {
            preparePreviewBitmap();

        }

        Log.d("test", "Updating job status: " + printStatus + " " + job.currentStatus + " " + job.statusParam1);
    }


}
