// Stand-in for the photo printer, a device that is not rebuilt here. It speaks the app's side of
// the protocol that P2PService describes, on the loopback at P2PService.PORT, and keeps each print.
//
// Run: java stubs/printer/StandInPrinter.java <folder for the prints> [--firmware] [--paper-out]
//   --firmware   asks for a firmware update before the first job and waits for the go-ahead
//   --paper-out  reports the error "out of paper" instead of printing
import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class StandInPrinter {
    static final int PORT = 9120;
    static final int READY = 1, FIRMWARE_UPDATE = 2, PRINTING_PASS = 3, DONE = 4, ERROR = 5;
    static final int PAPER_OUT = 1;
    static final int PASS_MILLIS = 300;

    public static void main(String[] args) throws Exception {
        File folder = new File(args[0]);
        List<String> options = Arrays.asList(args);
        boolean firmwareUpdate = options.contains("--firmware");
        boolean paperOut = options.contains("--paper-out");
        folder.mkdirs();
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        System.out.println("Printer listening on " + server.getLocalSocketAddress());
        for (int job = 1; ; job++) {
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream();
                if (firmwareUpdate) {
                    send(out, FIRMWARE_UPDATE, 0, 0);
                    if (in.read() != 'U') {
                        continue;
                    }
                    System.out.println("Updating firmware");
                    Thread.sleep(PASS_MILLIS);
                    firmwareUpdate = false;
                }
                send(out, READY, 0, 0);
                int copies = in.readInt();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                File print = new File(folder, "print" + job + ".jpg");
                Files.write(print.toPath(), data);
                System.out.println("Received " + print + ", " + copies + " copies");
                // Each report comes when the printer has had the time to feed the paper or print a pass.
                Thread.sleep(PASS_MILLIS);
                if (paperOut) {
                    send(out, ERROR, PAPER_OUT, 0);
                    continue;
                }
                for (int copy = 0; copy < copies; copy++) {
                    for (int pass = 0; pass < 4; pass++) {
                        send(out, PRINTING_PASS, 0, pass);
                        Thread.sleep(PASS_MILLIS);
                    }
                }
                send(out, DONE, 0, 0);
            } catch (Exception e) {
                System.out.println("Job " + job + " failed: " + e);
            }
        }
    }

    static void send(OutputStream out, int status, int error, int pass) throws Exception {
        byte[] packet = new byte[8];
        packet[0] = (byte) status;
        packet[1] = (byte) error;
        packet[7] = (byte) pass;
        out.write(packet);
        out.flush();
    }
}
