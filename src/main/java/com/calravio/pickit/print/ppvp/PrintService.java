/*
 * Queues print jobs and sends them one at a time over a socket to each job's printer. addPrintJob
 * puts a job both in printQueue, which screens read, and in pendingJobs, which one static worker
 * thread started in onCreate takes from and hands to print. print reads a status packet and, if
 * the printer asks for a firmware update, waits on a semaphore until doFirmwareUpdateContinue
 * confirms it. It then sends the copies, the length and the file bytes, and reads status packets
 * until one reaches PRINT_DONE. readStatus stores each packet in the job and posts to
 * statusHandler; when the job ends, it is removed from printQueue on the handler's thread.
 */
package com.calravio.pickit.print.ppvp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;

import com.calravio.pickit.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

/**
 * Sends the queued print jobs to their printers in order, on one background worker, and posts
 * 0 to the registered handler on each change of a job's status, 2 when the printer asks to
 * update its firmware.
 */
public class PrintService extends Service {
    public static final int NOTIFICATION_ID = 56065;
    static final String CHANNEL_ID = "print";

    public static PrintService printService;

    /**
     * Holds every job from addPrintJob until its last status has been handled, including the one
     * printing. A copy-on-write list lets screens iterate it while another thread removes a job.
     */
    static final List<PrintJob> printQueue = new CopyOnWriteArrayList<>();
    static final BlockingQueue<PrintJob> pendingJobs = new LinkedBlockingQueue<>();
    /**
     * Starts with no permits, so the worker's acquire waits until doFirmwareUpdateContinue
     * releases one.
     */
    static final Semaphore firmwareUpdateContinue = new Semaphore(0);
    static volatile boolean waitingForFirmwareUpdate = false;
    /**
     * Read once into a local before use, in post and print, so an unregister on another thread
     * between the null check and the send can't leave a null handler.
     */
    static volatile Handler statusHandler;
    /**
     * Static and never set back to null here, so a service created again reuses the running thread
     * instead of starting a second one.
     */
    static Thread worker;

    @Override
    public void onCreate() {
        super.onCreate();
        printService = this;
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, getString(R.string.printing), NotificationManager.IMPORTANCE_LOW));
        synchronized (PrintService.class) {
            if (worker == null) {
                worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (true) {
                            try {
                                print(pendingJobs.take());
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                    }
                }, "PrintService");
                worker.start();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void registerPrintStatusHandler(Handler handler) {
        statusHandler = handler;
    }

    /** Stops sending status to a closed screen, unless another screen has registered since. */
    public static void unregisterPrintStatusHandler(Handler handler) {
        if (statusHandler == handler) {
            statusHandler = null;
        }
    }

    public static List<PrintJob> getPrintQueue() {
        return printQueue;
    }

    /**
     * The job goes into printQueue before pendingJobs, so it is already listed by the time the
     * worker can take it and remove it.
     */
    public static PrintJob addPrintJob(String fileName, int copies, P2PService.PrinterDevice device) {
        PrintJob job = new PrintJob(fileName, copies, device);
        printQueue.add(job);
        pendingJobs.add(job);
        if (printService != null) {
            printService.showNotification();
        }
        return job;
    }

    public static boolean isWaitingForFirmwareUpdateConfirmation() {
        return waitingForFirmwareUpdate;
    }

    /**
     * A release made while no update is pending leaves a permit, which print drains before its
     * next wait, so it can't confirm a later update in advance.
     */
    public static void doFirmwareUpdateContinue() {
        firmwareUpdateContinue.release();
    }

    public static String getStatusTextForJob(Context context, PrintJob job) {
        Resources res = context.getResources();
        String text = res.getStringArray(R.array.print_status)[job.currentStatus];
        if (job.currentStatus == PrintJob.PRINTING) {
            // Byte 7 of the last packet indexes the pass names that fill the PRINTING text's
            // placeholder.
            return String.format(text, res.getStringArray(R.array.print_passes)[job.currentData[7]]);
        }
        if (job.currentStatus == PrintJob.ERROR) {
            // Error code 0 stands for a lost connection, when the printer sent no error.
            int error = job.statusParam1 == P2PService.PRINTER_ERROR ? job.currentData[1] : 0;
            return String.format(text, res.getStringArray(R.array.print_errors)[error]);
        }
        return text;
    }

    static void print(final PrintJob job) {
        try (Socket socket = new Socket(job.device.address, P2PService.PORT)) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            if (readStatus(job, in) == P2PService.FIRMWARE_UPDATE) {
                // Drained before the flag is set, so a stray earlier release can't let this wait
                // pass unconfirmed.
                firmwareUpdateContinue.drainPermits();
                waitingForFirmwareUpdate = true;
                post(PrintJob.FIRMWARE_UPDATE);
                // Blocks this job and every queued one behind it until the user confirms; an
                // interrupt here ends the job as ERROR.
                firmwareUpdateContinue.acquire();
                waitingForFirmwareUpdate = false;
                out.write(P2PService.FIRMWARE_GO_AHEAD);
                readStatus(job, in);
            }
            byte[] data = Files.readAllBytes(new File(job.fileName).toPath());
            // Sends copies, then the byte length, each as a 4-byte big-endian int, then the whole
            // file.
            out.writeInt(job.copies);
            out.writeInt(data.length);
            out.write(data);
            out.flush();
            // Each packet is stored and posted, and a status at or above PRINT_DONE ends the job.
            // A connection that closes early makes readFully throw EOFException, which ends the
            // job as ERROR.
            while (readStatus(job, in) < P2PService.PRINT_DONE) {
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            job.currentStatus = PrintJob.ERROR;
        }
        // The job leaves the queue only after the handler has had its last status.
        Runnable remove = new Runnable() {
            @Override
            public void run() {
                printQueue.remove(job);
                if (printQueue.isEmpty() && printService != null) {
                    printService.hideNotification();
                }
            }
        };
        Handler handler = statusHandler;
        if (handler == null) {
            remove.run();
        } else {
            handler.sendEmptyMessage(0);
            // The message and the removal go through the same handler queue in order, so the
            // screen handles the final status while the job is still listed.
            handler.post(remove);
        }
    }

    /**
     * Reads one status packet into the job and tells the handler.
     */
    static int readStatus(PrintJob job, DataInputStream in) throws IOException {
        byte[] packet = new byte[P2PService.PACKET_SIZE];
        in.readFully(packet);
        // A new array for each packet, so a screen holding the previous one never sees it change.
        job.currentData = packet;
        job.statusParam1 = packet[0];
        job.currentStatus = packet[0];
        post(0);
        return packet[0];
    }

    static void post(int what) {
        Handler handler = statusHandler;
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    void showNotification() {
        getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle(getString(R.string.printing))
                .build());
    }

    public void hideNotification() {
        getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
    }
}
