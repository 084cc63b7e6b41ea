/*
 * Runs whole print jobs under Robolectric against a separate printer process listening on the
 * loopback. Each test starts that process with startPrinter and reaches a print button, either
 * through the pattern flow (printPattern) or through InfoActivity's test print. It then broadcasts
 * a formed Wi-Fi Direct group with connectPrinter and pumps the main looper in followJob until
 * PrintService's queue drains, gathering every status text into statusLines. Finally receivedPrint
 * checks the one JPEG the printer wrote, and stopPrinter ends the process after every test.
 */
package com.calravio.pickit.phonecase;

import static com.calravio.pickit.phonecase.PhonecaseFlowTest.drag;
import static com.calravio.pickit.phonecase.PhonecaseFlowTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.widget.TextView;

import com.calravio.pickit.InfoActivity;
import com.calravio.pickit.R;
import com.calravio.pickit.common.Constants;
import com.calravio.pickit.preview.PreviewActivity;
import com.calravio.pickit.print.ppvp.PrintService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Prints to the stand-in printer, which the Wi-Fi Direct broadcast points at on the loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintFlowTest {
    /**
     * Set by startPrinter; stopPrinter dereferences it after every test, so each test calls
     * startPrinter first.
     */
    Process printer;
    /**
     * Fresh temporary folder per test, passed to the printer process as its first argument; the
     * process writes each received job there as print<job>.jpg.
     */
    File prints;
    /** Each status line that a screen showed, in order. */
    Set<String> statusLines = new LinkedHashSet<>();
    /**
     * Kept so a test can drive the status activity through pause, stop and destroy and then check
     * PrintService's handler.
     */
    ActivityController<PhonecasePrintStatus> statusScreen;
    /**
     * The eachTurn for followJob when a test needs no action between looper runs.
     */
    static final Runnable NOTHING = new Runnable() {
        @Override
        public void run() {
        }
    };

    @Before
    public void iphoneMode() {
        // androidMode is static, so it is reset before each test and no value left by another test
        // carries over.
        Phonecase.androidMode = 0;
    }

    @After
    public void stopPrinter() throws Exception {
        printer.destroy();
        // Waiting for exit closes the process's socket on port 9120 before the next test starts a
        // printer that binds it again.
        printer.waitFor();
    }

    void startPrinter(String... options) throws Exception {
        prints = Files.createTempDirectory("prints").toFile();
        // The java launcher runs the source file directly; the path is relative, so the tests must
        // run from the directory that holds stubs.
        String[] command = {System.getProperty("java.home") + "/bin/java", "stubs/printer/StandInPrinter.java", prints.getPath()};
        // The options go after the folder, e.g. startPrinter("--firmware") gives java, the source
        // file, the folder, --firmware.
        String[] all = new String[command.length + options.length];
        System.arraycopy(command, 0, all, 0, command.length);
        System.arraycopy(options, 0, all, command.length, options.length);
        // Merging stderr means a failure to compile or bind shows up as the first line, which the
        // assertion below then prints as its message.
        printer = new ProcessBuilder(all).redirectErrorStream(true).start();
        // Blocks until the printer has bound its port and printed its first line, so the app never
        // dials before the socket is open.
        String line = new BufferedReader(new InputStreamReader(printer.getInputStream())).readLine();
        assertTrue(line, line.startsWith("Printer listening"));
    }

    /** What the system does once the printer's group is formed; it starts PrintService too. */
    static void connectPrinter(Activity activity) {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        // Points the group owner at the loopback, where the printer process listens.
        info.groupOwnerAddress = InetAddress.getLoopbackAddress();
        activity.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info));
        Robolectric.setupService(PrintService.class);
        idle();
    }

    /** Runs the main looper until the queue is empty, noting the status lines that show. */
    void followJob(TextView status, Runnable eachTurn) throws Exception {
        // A 30-second limit ends the loop on a stalled job, leaving the later assertions to fail
        // rather than hang.
        long end = System.currentTimeMillis() + 30000;
        do {
            // The pause lets the socket threads progress; the printer reports only every 300 ms,
            // so each pass spans many turns and its status text is caught.
            Thread.sleep(20);
            idle();
            statusLines.add(status.getText().toString());
            eachTurn.run();
        } while (!PrintService.getPrintQueue().isEmpty() && System.currentTimeMillis() < end);
        // Delivers what was posted after the last job left the queue, such as the final status
        // text.
        idle();
    }

    Bitmap receivedPrint() {
        File[] files = prints.listFiles();
        // Each test sends one job, so exactly one file must be there.
        assertEquals(1, files.length);
        Bitmap print = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(Constants.PRINT_WIDTH, print.getWidth());
        assertEquals(Constants.PRINT_HEIGHT, print.getHeight());
        return print;
    }

    /** Picks pattern 4, moves it right by a quarter of the case, prints, and opens the status screen. */
    PhonecasePrintStatus printPattern() throws Exception {
        PhonecaseImageSelect screen = PhonecaseFlowTest.imageSelect();
        PreviewFragment preview = PhonecaseFlowTest.pickPattern(screen);
        // Shifts the pattern right by a quarter of the preview width; the pixel checks on the
        // print rely on this offset.
        drag(preview.im_move_zoom_rotate, preview.finalWidth / 4, 0);
        connectPrinter(screen);
        screen.findViewById(R.id.btn_titlebar_print).performClick();
        Intent started;
        long end = System.currentTimeMillis() + 30000;
        // Polls every 50 ms for up to 30 s; on timeout started stays null and the next line
        // throws.
        while ((started = shadowOf(screen).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(PhonecasePrintStatus.class.getName(), started.getComponent().getClassName());
        statusScreen = Robolectric.buildActivity(PhonecasePrintStatus.class, started).setup();
        return statusScreen.get();
    }

    /** Fails if PrintService still sends its status to a screen that has closed. */
    static void assertNoStatusHandler() throws Exception {
        // statusHandler is a private static field, hence the reflection and get(null); null means
        // no screen still receives status.
        Field held = PrintService.class.getDeclaredField("statusHandler");
        held.setAccessible(true);
        assertNull(held.get(null));
    }

    @Test
    public void patternPrintsWithPassesShown() throws Exception {
        startPrinter();
        final PhonecasePrintStatus status = printPattern();
        final Map<Integer, Integer> previews = new HashMap<>();
        final NotificationManager notifications = status.getSystemService(NotificationManager.class);
        final boolean[] notified = {false};
        followJob(status.phonecasePrintStatus, new Runnable() {
            @Override
            public void run() {
                // The OR keeps true once any turn saw the notification, while the end of the test
                // requires that it is gone.
                notified[0] |= shadowOf(notifications).getNotification(PrintService.NOTIFICATION_ID) != null;
                // putIfAbsent keeps the first center pixel seen for each component index, so later
                // updates of the preview do not overwrite it.
                if (status.currentComponent > -1 && status.printPreviewBitmap != null) {
                    previews.putIfAbsent(status.currentComponent,
                            status.printPreviewBitmap.getPixel(status.finalWidth / 2, status.printPreviewHeight / 2));
                }
            }
        });
        assertTrue(statusLines.toString(), statusLines.containsAll(Arrays.asList(
                "Printing yellow", "Printing magenta", "Printing cyan", "Printing overcoat", "Print finished")));
        // The reference colour, taken from the cached pattern file at (100, 100).
        int pattern = BitmapFactory.decodeFile(status.getCacheDir() + "/patterns/1/4.jpg").getPixel(100, 100);
        // After yellow only blue shows, after magenta green and blue, after the overcoat all of it.
        assertEquals(0xFFFFFF00, previews.get(0) & 0xFFFFFF00);
        // Requires alpha and red at 255, whatever green and blue are.
        assertEquals(0xFFFF0000, previews.get(1) & 0xFFFF0000);
        assertTrue(Math.abs(Color.red(pattern) - Color.red(previews.get(3))) < 8);
        assertNotNull(((BitmapDrawable) status.finalViewBase.getDrawable()).getBitmap());

        Bitmap print = receivedPrint();
        // Moved right by a quarter of the case: the left quarter prints white, the rest the pattern.
        assertEquals(Color.WHITE, print.getPixel(100, 800) | 0x030303);
        // x = 700 lies in the part right of the blank quarter.
        assertTrue(Math.abs(Color.blue(pattern) - Color.blue(print.getPixel(700, 800))) < 8);
        assertTrue(notified[0]);
        // Zero means the print notification was removed by the end of the job.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void firmwareUpdateWaitsForOk() throws Exception {
        startPrinter("--firmware");
        PhonecasePrintStatus status = printPattern();
        followJob(status.phonecasePrintStatus, new Runnable() {
            @Override
            public void run() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // With --firmware the printer sends nothing more until it reads a 'U' byte, so
                // without this click the job would stall until followJob's time limit.
                if (dialog != null && dialog.isShowing()) {
                    dialog.findViewById(R.id.imageview_dialog_connect_message_ok).performClick();
                }
            }
        });
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(statusLines.toString(), statusLines.contains("Print finished"));
        receivedPrint();
    }

    @Test
    public void printerErrorShows() throws Exception {
        startPrinter("--paper-out");
        PhonecasePrintStatus status = printPattern();
        followJob(status.phonecasePrintStatus, NOTHING);
        // With --paper-out the printer sends the error code in place of any pass or done report.
        assertEquals("Printer error: out of paper", status.phonecasePrintStatus.getText().toString());
        // Destroying the screen must clear PrintService's static handler, which the next line
        // checks.
        statusScreen.pause().stop().destroy();
        assertNoStatusHandler();
    }

    @Test
    public void testPrintFromInfo() throws Exception {
        startPrinter();
        InfoActivity info = Robolectric.setupActivity(InfoActivity.class);
        info.testPrint(null);
        Intent started = shadowOf(info).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<PreviewActivity> screen = Robolectric.buildActivity(PreviewActivity.class, started).setup();
        PreviewActivity preview = screen.get();
        connectPrinter(preview);
        preview.findViewById(R.id.btn_titlebar_print).performClick();
        // Waits until the click's job is queued, so followJob does not stop at once on an empty
        // queue.
        while (PrintService.getPrintQueue().isEmpty()) {
            Thread.sleep(50);
        }
        followJob((TextView) preview.findViewById(R.id.textview_preview_status), NOTHING);
        assertTrue(statusLines.toString(), statusLines.contains("Printing cyan"));
        assertEquals("Print finished", ((TextView) preview.findViewById(R.id.textview_preview_status)).getText().toString());
        receivedPrint();
        // As in printerErrorShows, closing the screen must drop the status handler.
        screen.pause().stop().destroy();
        assertNoStatusHandler();
    }
}
