// Stand-in for the telnet device that ScriptedTelnet's scripts drive, which is
// not here: a plain telnet server on this machine's loopback address.
package telnet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Usage: TelnetServer &lt;port&gt;. On each connection it offers to echo and
 * to suppress go-ahead, passes over the client's answers, echoes what it
 * receives (a CR as CR LF), prints each received line, and sends a prompt at
 * the start and after each line.
 */
public class TelnetServer
    implements Runnable
{
    private static final int IAC = 0xFF;
    private static final int CR = 0x0D;
    private static final int LF = 0x0A;
    // IAC WILL ECHO, IAC WILL SUPPRESS-GO-AHEAD, then the prompt
    private static final byte[] GREETING = { (byte)0xFF, (byte)0xFB,
        (byte)0x01, (byte)0xFF, (byte)0xFB, (byte)0x03, '>', ' ' };
    private static final byte[] PROMPT = { '>', ' ' };
    private final Socket socket;

    private TelnetServer(Socket socket)
    {
        this.socket = socket;
    }

    public void run()
    {
        try (Socket connection = socket) {
            InputStream in = connection.getInputStream();
            OutputStream out = connection.getOutputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            out.write(GREETING);
            for (int c = in.read(); -1 != c; c = in.read()) {
                if (IAC == c) {
                    // the client's answer: a command and an option
                    in.read();
                    in.read();
                }
                else if (CR == c) {
                    out.write(new byte[] { CR, LF });
                    System.out.println(line.toString("ISO-8859-1"));
                    line.reset();
                    out.write(PROMPT);
                }
                else if (LF != c && 0 != c) {
                    out.write(c);
                    line.write(c);
                }
            }
        }
        catch (IOException e) {
            System.err.println(e);
        }
    }

    public static void main(String[] args)
        throws IOException
    {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50,
            InetAddress.getLoopbackAddress());
        while (true) {
            new Thread(new TelnetServer(server.accept())).start();
        }
    }
}
