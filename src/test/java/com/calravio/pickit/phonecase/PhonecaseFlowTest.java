/*
 * Drives the phone case screens under Robolectric: the model picker and its highlighted row, the
 * image select tabs, a pattern's preview with drag and two-finger pinch, and a gallery photo
 * served by the Photos provider. Helpers run the main looper with idle after each action so posted
 * work runs, and pickPattern also waits in real time for a preview loaded on another thread. The
 * static state that tests depend on, Phonecase.androidMode and Photos.paths, is set at the start
 * of those tests.
 */
package com.calravio.pickit.phonecase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.calravio.pickit.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhonecaseFlowTest {

    @Before
    public void iphoneMode() {
        // androidMode is static, so each test sets it rather than relying on the mode an earlier
        // test left; the tests expect the iPhone list, where row 2 is "iPhone 11".
        Phonecase.androidMode = 0;
    }

    static void idle() {
        // Runs main-looper work due within the next 100 ms of Robolectric's clock, such as posted
        // runnables and short delayed messages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static int rowColor(ListView list, int row) {
        // Builds the row's view fresh from the adapter, with no view to reuse, and reads its
        // background, which must be a ColorDrawable. 0 is a plain row and 0xfffdb800 the
        // highlight.
        return ((ColorDrawable) list.getAdapter().getView(row, null, list).getBackground()).getColor();
    }

    static void tap(AdapterView<?> view, int position) {
        view.performItemClick(null, position, position);
        idle();
    }

    /** Opens PhonecaseImageSelect with its pattern picker shown. */
    static PhonecaseImageSelect imageSelect() {
        PhonecaseImageSelect screen = Robolectric.setupActivity(PhonecaseImageSelect.class);
        idle();
        return screen;
    }

    /** Picks pattern 4 of the patterns tab and waits for the preview, which a worker thread reports ready. */
    static PreviewFragment pickPattern(PhonecaseImageSelect screen) throws InterruptedException {
        screen.imageSelectFragment.patternsView.performClick();
        tap(screen.imageSelectFragment.itemGrid, 4);
        // Polls up to 100 times at 50 ms, about 5 s of real time, idling the looper each round so
        // the worker's result can be handled. It stops once the progress bar is hidden; on a
        // timeout it still returns, and the caller's asserts fail.
        for (int wait = 0; wait < 100 && screen.progressBar.getVisibility() == View.VISIBLE; wait++) {
            Thread.sleep(50);
            idle();
        }
        return screen.previewFragment;
    }

    @Test
    public void pickerListsModelsAndHighlightsTheSelectedRow() {
        Phonecase picker = Robolectric.setupActivity(Phonecase.class);
        ListView list = picker.listView;
        assertEquals("iPhone 11", list.getAdapter().getItem(2));
        assertEquals(0xfffdb800, rowColor(list, 2));
        assertEquals(0, rowColor(list, 0));

        // Switching to Android swaps the list and moves the highlight to row 0.
        picker.findViewById(R.id.imageview_phonecase_android).performClick();
        assertEquals("Samsung Galaxy S10", list.getAdapter().getItem(0));
        assertEquals(0xfffdb800, rowColor(list, 0));

        tap(list, 1);
        assertEquals(0xfffdb800, rowColor(list, 1));
        assertEquals(0, rowColor(list, 0));

        picker.confirm(null);
        assertEquals(PhonecaseImageSelect.class.getName(),
                shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachTabShowsItsFolder() {
        ImageSelectFragment patterns = imageSelect().imageSelectFragment;
        View[] tabs = {patterns.flowersView, patterns.patternsView, patterns.travelView, patterns.kidsView, patterns.paintingView};
        for (int folder = 0; folder < tabs.length; folder++) {
            tabs[folder].performClick();
            assertEquals(View.VISIBLE, patterns.itemGrid.getVisibility());
            assertTrue(patterns.adapter.cacheDir.endsWith("/patterns/" + folder + "/"));
        }
    }

    @Test
    public void patternOpensPreviewAndDragMovesIt() throws Exception {
        PhonecaseImageSelect screen = imageSelect();
        PreviewFragment preview = pickPattern(screen);
        // The patterns tab is folder 1, and grid position 4 is file 4.jpg in that folder of the
        // cache dir.
        assertEquals(screen.getCacheDir() + "/patterns/1/4.jpg", PreviewFragment.filename);
        assertEquals(View.GONE, screen.progressBar.getVisibility());

        // A drag of (30, 12) from (50, 50) is expected to leave the photo's left and top margins
        // at 30 and 12.
        RelativeLayout.LayoutParams margins = drag(preview.im_move_zoom_rotate, 30, 12);
        assertEquals(30, margins.leftMargin);
        assertEquals(12, margins.topMargin);

        // No printer has connected yet, so print does nothing.
        screen.findViewById(R.id.btn_titlebar_print).performClick();
        idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Two fingers, the second one spread away from the first at the given angle in degrees. */
    static MotionEvent fingers(int action, float spread, double angle) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = at[0].y = 100;
        at[1].x = 100 + spread * (float) Math.cos(Math.toRadians(angle));
        at[1].y = 100 + spread * (float) Math.sin(Math.toRadians(angle));
        return MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchZoomsAndTurnsWithTheFingers() throws Exception {
        View photo = pickPattern(imageSelect()).im_move_zoom_rotate;
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The second finger goes down 100 px to the right, at angle 0; the action carries pointer
        // index 1 in its index bits.
        photo.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 0));
        for (int step = 1; step <= 2; step++) {
            // Step 1 spreads the fingers 150 px at 30 degrees and step 2 200 px at 60 degrees,
            // both measured against the 100 px at 0 degrees where the gesture began.
            photo.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100 + 50 * step, 30 * step));
            idle();
        }
        // The fingers are twice as far apart and turned by 60 degrees since the gesture began.
        assertEquals(2f, photo.getScaleX(), 0.01f);
        // Adding 720 before % 360 maps a rotation reported as negative into 0 to 360; for example,
        // -300 becomes 420 % 360 = 60.
        assertEquals(60f, (photo.getRotation() + 720) % 360, 0.5f);
    }

    static RelativeLayout.LayoutParams drag(View photo, int dx, int dy) {
        long now = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50 + dx, 50 + dy, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50 + dx, 50 + dy, 0));
        return (RelativeLayout.LayoutParams) photo.getLayoutParams();
    }

    @Test
    public void galleryPhotoOpensPreview() {
        PhonecaseImageSelect screen = imageSelect();
        // paths is static, so it is refilled here; the second path, id 2, is the one tapped below.
        Photos.paths.clear();
        Photos.paths.add(screen.getCacheDir() + "/patterns/0/0.jpg");
        Photos.paths.add(screen.getCacheDir() + "/patterns/2/5.jpg");
        // Registering under MediaStore.AUTHORITY makes the screen's media queries reach Photos.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);

        screen.albumView.performClick();
        idle();
        // Position 1 of the album list is the second row, so the preview should load paths[1].
        tap((AdapterView<?>) screen.folderViewFragment.getView(), 1);
        assertEquals(Photos.paths.get(1), PreviewFragment.filename);
        assertNotNull(screen.previewFragment.im_move_zoom_rotate.getDrawable());
    }

    /** The media store's rows, as a device holds them: the photo with id n has paths[n - 1]. */
    public static class Photos extends ContentProvider {
        static final List<String> paths = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int id = 1; id <= paths.size(); id++) {
                // The images URI returns every row. Any other URI is matched by its trailing id to
                // one row; for example, a URI ending in 2 yields only paths[1].
                if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || ContentUris.parseId(uri) == id) {
                    Object[] row = new Object[projection.length];
                    for (int c = 0; c < projection.length; c++) {
                        // Only the _ID column gets the id; every other requested column, whatever
                        // its name, gets the path.
                        row[c] = projection[c].equals(MediaStore.Images.Media._ID) ? (Object) id : paths.get(id - 1);
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing: insert returns null, and delete and update report 0 rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
