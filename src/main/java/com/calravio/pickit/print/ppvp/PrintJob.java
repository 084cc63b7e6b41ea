package com.calravio.pickit.print.ppvp;

/**
 * A queued print and what its printer last reported.
 */
public class PrintJob {
    /** Values of currentStatus; those from SENDING on match P2PService's packet codes. */
    public static final int QUEUED = 0;
    public static final int SENDING = 1;
    public static final int FIRMWARE_UPDATE = 2;
    public static final int PRINTING = 3;
    public static final int DONE = 4;
    public static final int ERROR = 5;

    public final String fileName;
    public final int copies;
    public final P2PService.PrinterDevice device;
    public volatile int currentStatus = QUEUED;
    /** The code of the last status packet. */
    public volatile int statusParam1;
    /** The last status packet. */
    public volatile byte[] currentData;

    PrintJob(String fileName, int copies, P2PService.PrinterDevice device) {
        this.fileName = fileName;
        this.copies = copies;
        this.device = device;
    }
}
