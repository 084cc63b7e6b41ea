package com.calravio.pickit.print.ppvp;

import java.net.InetAddress;

/**
 * A printer reached over Wi-Fi Direct. The printer is the group owner of the Wi-Fi Direct group
 * and takes print jobs over TCP on PORT.
 *
 * The printer talks in status packets of PACKET_SIZE bytes: byte 0 is one of the codes below,
 * byte 1 the error code of PRINTER_ERROR and byte 7 the colour pass of PRINTING_PASS (0 yellow,
 * 1 magenta, 2 cyan, 3 overcoat). On connecting it sends PRINTER_READY, or FIRMWARE_UPDATE and
 * then waits for FIRMWARE_GO_AHEAD before it updates and sends PRINTER_READY. The app then sends
 * the copies and the file's length as two big-endian ints, then the JPEG file itself.
 */
public class P2PService {
    public static final int PORT = 9120;

    static final int PACKET_SIZE = 8;
    static final int PRINTER_READY = 1;
    static final int FIRMWARE_UPDATE = 2;
    static final int PRINTING_PASS = 3;
    static final int PRINT_DONE = 4;
    static final int PRINTER_ERROR = 5;
    static final int FIRMWARE_GO_AHEAD = 'U';

    public static class PrinterDevice {
        public final InetAddress address;

        public PrinterDevice(InetAddress address) {
            this.address = address;
        }
    }
}
