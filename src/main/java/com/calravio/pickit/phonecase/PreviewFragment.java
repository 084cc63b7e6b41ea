/*
 * Lets the user place the chosen image over a phone case template by dragging it, pinching to zoom
 * and twisting with two fingers to rotate. A one-time pre-draw listener shrinks the preview area
 * to a centred region with a 0.665 width-to-height ratio and gives the movable image that same
 * size. preparePrint reads the image view's margins, scale and rotation and redraws the placement
 * on a PRINT_WIDTH by PRINT_HEIGHT canvas. It then saves the result as a temporary JPEG, passes it
 * through Utils.preparePrint, queues it with PrintService and messages the host handler.
 * setHandler must be called before onCreateView, because preparePreview sends to handler without a
 * null check.
 */
package com.calravio.pickit.phonecase;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calravio.pickit.R;
import com.calravio.pickit.common.BitmapUtils;
import com.calravio.pickit.common.Constants;
import com.calravio.pickit.common.Utils;
import com.calravio.pickit.print.ppvp.P2PService;
import com.calravio.pickit.print.ppvp.PrintService;

import java.io.File;
import java.io.FileOutputStream;

public class PreviewFragment extends Fragment {


    /**
     * Touch modes: DRAG follows one finger, and ZOOM is entered when a second finger lands more
     * than 10 pixels from the first.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Static, so every instance shares it; the no-argument constructor keeps whatever path was set
     * last.
     */
    static String filename;
    ImageView imageView, tempPreview, im_move_zoom_rotate;
    TextView phoneName;
    Handler handler;
    RelativeLayout previewLayout;
    private int mode = NONE;
    /**
     * The finger spacing at the last accepted zoom step, used as the baseline for the next scale.
     */
    private float oldDist = 1f;
    private float oldRot = 0f;
    private float newRot = 0f;
    /**
     * finalHeight is the measured layout height, finalWidth is 0.665 of it, and actualViewWidth is
     * the full width. preparePrint divides margins by finalWidth and finalHeight.
     */
    int finalHeight = 0;
    int finalWidth = 0;
    int actualViewWidth = 0;
    String phonePath = "/iphone_cases/2/total.png";
    /**
     * The last accepted scale factor, which ZOOM moves add to the margins.
     */
    float scalediff;

    public PreviewFragment() {

    }

    public PreviewFragment(String filename) {
        PreviewFragment.filename = filename;

    }


    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_phonecase_preview, container, false);
        phoneName = (TextView) v.findViewById(R.id.textview_phoncase_name);
        if (Phonecase.androidMode == 1) {
            phonePath = "/android_cases/0/total.png";
            phoneName.setText("Samsung Galaxy S10");
        }
        tempPreview = (ImageView) v.findViewById(R.id.imageview_phonecase_temppreview);
        imageView = (ImageView) v.findViewById(R.id.imageview_phonecase_preview);
        im_move_zoom_rotate = (ImageView) v.findViewById(R.id.im_move_zoom_rotate);
        im_move_zoom_rotate.setImageURI(Uri.fromFile(new File(filename)));
        Bitmap phoneBitmap = BitmapFactory.decodeFile(getContext().getCacheDir() + phonePath);
        imageView.setImageBitmap(phoneBitmap);
        previewLayout = (RelativeLayout) v.findViewById(R.id.rl_phonecase_preview);
        ViewTreeObserver vto1 = previewLayout.getViewTreeObserver();
        // Runs once. Example: height 1200 gives finalWidth 798, and a full width of 1080 gives 141
        // pixels of margin on each side.
        vto1.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                previewLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                finalHeight = previewLayout.getMeasuredHeight();
                finalWidth = (int) (0.665 * finalHeight);
                actualViewWidth = previewLayout.getMeasuredWidth();
                RelativeLayout.LayoutParams prms1 = new RelativeLayout.LayoutParams(finalWidth, finalHeight);
                prms1.leftMargin = (actualViewWidth - finalWidth) / 2;
                prms1.topMargin = 0;
                prms1.bottomMargin = 0;
                prms1.rightMargin = (actualViewWidth - finalWidth) / 2;
                previewLayout.setLayoutParams(prms1);

                // The movable image gets the same size with zero margins, so it starts out
                // covering the preview exactly.
                RelativeLayout.LayoutParams prms = new RelativeLayout.LayoutParams(finalWidth, finalHeight);
                prms.leftMargin = 0;
                prms.topMargin = 0;
                prms.bottomMargin = 0;
                prms.rightMargin = 0;
                im_move_zoom_rotate.setLayoutParams(prms);


                return true;
            }
        });


        ViewTreeObserver vto = imageView.getViewTreeObserver();

        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {

                return true;
            }
        });


        im_move_zoom_rotate.setOnTouchListener(new View.OnTouchListener() {
            // parms is the live layout params object of the touched view, captured on ACTION_DOWN
            // and then edited in place on each move.
            RelativeLayout.LayoutParams parms;
            int startwidth;
            int startheight;
            float dx = 0, dy = 0, x = 0, y = 0;
            float angle = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;
                ((BitmapDrawable) view.getDrawable()).setAntiAlias(true);
                // Masking the action lets the second finger's down and up events be recognised
                // whatever its pointer index.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:
                        parms = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        startwidth = parms.width;
                        startheight = parms.height;
                        // dx and dy hold the distance from the finger to the image's top-left
                        // margin, so the image moves with the finger instead of jumping to it.
                        dx = event.getRawX() - parms.leftMargin;
                        dy = event.getRawY() - parms.topMargin;
                        mode = DRAG;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        oldDist = spacing(event);
                        if (oldDist > 10f) {
                            mode = ZOOM;
                        }

                        // Baseline angle that the first rotation is measured from.
                        oldRot = rotation(event);

                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting either of two fingers ends the gesture, and the remaining finger
                        // does not drag until the next ACTION_DOWN.
                        mode = NONE;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == DRAG) {


                            x = event.getRawX();
                            y = event.getRawY();


                            // Example: a press at rawX 300 with leftMargin 100 gives dx 200, so
                            // moving to 350 sets leftMargin to 150.
                            parms.leftMargin = (int) (x - dx);
                            parms.topMargin = (int) (y - dy);

                            parms.rightMargin = 0;

                            parms.bottomMargin = 0;
                            parms.rightMargin = parms.leftMargin + (5 * parms.width);

                            parms.bottomMargin = parms.topMargin + (10 * parms.height);

                            view.setLayoutParams(parms);

                        } else if (mode == ZOOM && event.getPointerCount() == 2) {
                            newRot = rotation(event);
                            angle = newRot - oldRot;
                            // The next event turns by the change from this one.
                            oldRot = newRot;

                            x = event.getRawX();
                            y = event.getRawY();


                            float newDist = spacing(event);
                            if (newDist > 10f) {
                                // Example: a spacing change from 100 to 150 at scale 1 gives 1.5.
                                // Scales of 0.6 or below are rejected and leave oldDist unchanged,
                                // so the image cannot shrink past that.
                                float scale = (newDist / oldDist) * view.getScaleX();
                                if (scale > 0.6) {
                                    oldDist = newDist;
                                    scalediff = scale;
                                    view.setScaleX(scale);
                                    view.setScaleY(scale);
                                }
                            }
                            // Turns by the angle change immediately (duration 0), so rotation
                            // builds up on the view across events.
                            view.animate().rotationBy(angle).setDuration(0).setInterpolator(new LinearInterpolator()).start();

                            x = event.getRawX();
                            y = event.getRawY();


                            // scalediff is added to the margins as a pixel amount.
                            parms.leftMargin = (int) (x - dx + scalediff);
                            parms.topMargin = (int) (y - dy + scalediff);

                            parms.rightMargin = 0;

                            parms.bottomMargin = 0;
                            parms.rightMargin = parms.leftMargin + (5 * parms.width);

                            parms.bottomMargin = parms.topMargin + (10 * parms.height);

                            view.setLayoutParams(parms);

                        }
                        break;
                }
                return true;
            }
        });


        preparePreview();


        return v;
    }

    /**
     * The background thread only posts MESSAGE_PREPARE_DONE to the host handler.
     */
    void preparePreview() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                handler.sendEmptyMessage(PhonecaseImageSelect.MESSAGE_PREPARE_DONE);
            }
        }).start();
    }

    /**
     * Distance between the first two pointers. Example: points (0,0) and (30,40) give 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Angle in degrees of the line between the two pointers, from atan2, in the range -180 to 180.
     * Example: delta_x 0 and delta_y 10 give 90.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Runs on a background thread and reads the view's margins, scale and rotation at that moment.
     */
    void preparePrint(final P2PService.PrinterDevice device) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) im_move_zoom_rotate.getLayoutParams();

                Log.d("test", ": Rotation:" + im_move_zoom_rotate.getRotation() + ": Scale:" + im_move_zoom_rotate.getScaleX() + ": Margins:" + parms.leftMargin + ":::" + parms.topMargin + ": View:" + finalWidth + "," + finalHeight);

                float scale = im_move_zoom_rotate.getScaleX();
                float rotation = im_move_zoom_rotate.getRotation();

                float left = parms.leftMargin;
                float top = parms.topMargin;

                try {

                    int pw = Constants.PRINT_WIDTH;
                    int ph = Constants.PRINT_HEIGHT;
                    File tempFile = File.createTempFile("print", ".jpg", getContext().getCacheDir());
                    FileOutputStream fos = new FileOutputStream(tempFile);

                    Bitmap original = BitmapFactory.decodeFile(filename);

                    // The target box scales with the view. Example: scale 1.5 asks for 1.5*pw by
                    // 1.5*ph, fitted to the image's aspect ratio.
                    Bitmap fit = BitmapUtils.getResizedImage(original, (int) (pw * scale), (int) (ph * scale), BitmapUtils.RequestSizeOptions.RESIZE_FIT);


                    Log.d("test","PREPARING "+fit.getWidth()+","+fit.getHeight()+"::"+original.getWidth()+","+original.getHeight());
                    original.recycle();

                    Bitmap printBitmap = Bitmap.createBitmap(pw, ph, Bitmap.Config.ARGB_8888);

                    Canvas canvas = new Canvas(printBitmap);

                    Paint paint = new Paint();
                    // The white fill shows wherever the placed image does not cover the print.
                    canvas.drawColor(Color.WHITE);

                    int x = printBitmap.getWidth() / 2;
                    int y = printBitmap.getHeight() / 2;

                    // map the on-screen margins to print coordinates
                    float xOffset = (left / finalWidth) * pw;
                    float yOffset = (top / finalHeight) * ph;


                    // Margins map proportionally to print offsets from the centre. Example: left
                    // 80 on a finalWidth of 800 is 10 percent, so 0.1*pw is added.
                    x += xOffset;
                    y += yOffset;


                    // Translating to the image centre before rotating makes the turn happen about
                    // that centre, which matches a View's default pivot.
                    canvas.translate(x, y);
                    canvas.rotate(rotation);

                    // Drawing at minus half its size centres the bitmap on the translated origin.
                    canvas.drawBitmap(fit, -fit.getWidth() / 2, -fit.getHeight() / 2, paint);
                    fit.recycle();

                    // The image is saved as a JPEG at quality 80.
                    printBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                    fos.close();

                    printBitmap.recycle();

                    // The same file is passed as both source and destination, together with the
                    // print size, 0 and Constants.sharpenMethod.
                    Utils.preparePrint(tempFile.getAbsolutePath(), tempFile.getAbsolutePath(), Constants.PRINT_WIDTH, Constants.PRINT_HEIGHT, 0, Constants.sharpenMethod);

                    PrintService.addPrintJob(tempFile.getAbsolutePath(), 1, device);

                    if (handler != null) {
                        // Tells the host that the job was queued. Failures are only logged and
                        // send no message.
                        handler.sendEmptyMessage(PhonecaseImageSelect.MESSAGE_START_PRINT);
                    }
                } catch (Exception ex) {
                    // An exception is only printed, so the host receives no message for a failed
                    // print.
                    ex.printStackTrace();
                }
            }
        }).start();

    }

    public void updateViews() {

    }
}
