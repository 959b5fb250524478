/*
 * Command-line tool that connects to a telnet server over a non-blocking socket channel and plays
 * an expect-style script against it. main checks the script's first line, opens the connection and
 * drops the script argument. run then executes a built-in negotiation script before the user's
 * script and closes the channel. After negotiation, each send records its own echo, and the next
 * expect must match that echo before its own text, with line ends normalised to CR LF on both
 * sides.
 */
package icecube.tools.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

public class ScriptedTelnet
    extends ScriptedChannels
{
    private static final byte[] WILL_ECHO =
        { (byte)0xFF, (byte)0xFB, (byte)0x01 };
    private static final byte[] DO_ECHO =
        { (byte)0xFF, (byte)0xFD, (byte)0x01 };
    private static final byte[] WILL_SUPPRESS_GO_AHEAD =
        { (byte)0xFF, (byte)0xFB, (byte)0x03 };
    private static final byte[] DO_SUPPRESS_GO_AHEAD =
        { (byte)0xFF, (byte)0xFD, (byte)0x03 };
    private static final byte CR_BYTE = 0x0D;
    private static final byte LF_BYTE = 0x0A;
    private static final String TELNET_HEADER = "eval spawn telnet";
    private final SocketChannel telnetChannel;
    private final Reader scriptReader;
    /**
     * False during the negotiation script, so the negotiation sends are not expected back as echo.
     */
    private boolean echoExpected;
    private byte[] echoLine;
    
    private ScriptedTelnet(String[] args, SocketChannel socketChannel,
        Reader scriptReader)
    {
        super(args, socketChannel, socketChannel);
        this.telnetChannel = socketChannel;
        this.scriptReader = scriptReader;
    }

    private void run()
        throws IOException
    {
        // The negotiation bytes are turned into text with ISO-8859-1, one character per byte, and
        // quoted so the tokenizer returns them unchanged for re-encoding.
        String telnetInit = "expect \"" +
            new String(WILL_ECHO, getEncoding()) +
            new String(WILL_SUPPRESS_GO_AHEAD, getEncoding()) + "\"\n" +
            "send \"" +
            new String(DO_ECHO, getEncoding()) + "\"\n" +
            "send \"" +
            new String(DO_SUPPRESS_GO_AHEAD, getEncoding()) + "\"\n";
        StringReader telnetReader = new StringReader(telnetInit);
        executeScript(telnetReader);
        echoExpected = true;
        executeScript(scriptReader);
        try {
            telnetChannel.close();
        }
        catch (IOException ex) {
            System.err.println("Could not close telnet session.");
            System.exit(-1);
        }
    }

    // Adds a LF after every CR that is not already followed by one.
    private static byte[] fixEndOfLine(byte[] raw)
    {
        if (null == raw) {
            return null;
        }
        boolean possiblePad = false;
        int pad = 0;
        for (int i = 0, finished = raw.length; finished != i; ++i) {
            if (possiblePad) {
                if (LF_BYTE != raw[i]) {
                    ++pad;
                }
            }
            possiblePad = false;
            if (CR_BYTE == raw[i]) {
                possiblePad = true;
            }
        }
        // A CR as the last byte also needs a LF after it.
        if (possiblePad) {
            ++pad;
        }
        if (0 == pad) {
            return raw;
        }
        // Fills the copy from the back, so each CR can check whether the byte already placed after
        // it is a LF; for example a, CR, x becomes a, CR, LF, x.
        byte[] data = new byte[raw.length + pad];
        for (int rawIndex = raw.length - 1, outIndex = data.length;
            0 != outIndex; --rawIndex) {
            if (CR_BYTE == raw[rawIndex]) {
                if (data.length == outIndex) {
                    --outIndex;
                    data[outIndex] = LF_BYTE;
                }
                else if (LF_BYTE != data[outIndex]) {
                    --outIndex;
                    data[outIndex] = LF_BYTE;
                }
            }
            --outIndex;
            data[outIndex] = raw[rawIndex];
        }
        return data;
    }
    /**
     * Fixed at ISO-8859-1 so every byte value round-trips through a String, which the negotiation
     * script relies on.
     */
    protected String getEncoding()
    {
        return "ISO-8859-1";
    }
    /**
     * With a pending echo, the expected bytes are the echo followed by the text: after send
     * "ls\r", expect "$ " must match l, s, CR, LF, $, space.
     */
    protected byte[] getStringDataForRead(StreamTokenizer tokenizer)
        throws IOException
    {
        byte[] toBeRead = fixEndOfLine(
            getSubstitutedString(tokenizer, getArgs()).getBytes(getEncoding()));
        if (null == echoLine) {
            return toBeRead;
        }
        byte[] result = new byte[echoLine.length + toBeRead.length];
        System.arraycopy(echoLine, 0, result, 0, echoLine.length);
        System.arraycopy(toBeRead, 0, result, echoLine.length, toBeRead.length);
        // only the first read after a write holds its echo
        echoLine = null;
        return result;
    }
    /**
     * echoLine is reset on every send, so a send made without echo tracking leaves nothing from an
     * earlier send.
     */
    protected void writeData(byte[] data)
        throws IOException
    {
        super.writeData(data);
        echoLine = null;
        if (echoExpected) {
            echoLine = fixEndOfLine(data);
        }
    }
    /**
     * Arguments are the script, the host and the port, followed by any extras. The header line is
     * consumed here, so the script runs from its second line, and dropping the script argument
     * makes $argv index 0 the host.
     */
    public static void main(String[] args)
        throws IOException
    {
        InputStreamReader reader = ScriptedChannels.openScriptReader(args[0]);
        if (null == reader) {
            System.err.println("Could not access script.");
            System.exit(-1);
        }
        BufferedReader scriptReader = new BufferedReader(reader);
        try {
            String line = scriptReader.readLine();
            if (null == line || !line.startsWith(TELNET_HEADER)) {
                System.err.println("Not a telnet script.");
                System.exit(-1);
            }
        }
        catch (IOException ex) {
            System.err.println("Can not read script.");
            System.exit(-1);
        }
        InetSocketAddress telnetAddress = new InetSocketAddress(args[1],
            Integer.parseInt(args[2]));
        SocketChannel telnetChannel = SocketChannel.open();
        telnetChannel.connect(telnetAddress);
        // Non-blocking mode lets reads return no bytes instead of waiting, which ends flushReads
        // and which expect polls through.
        telnetChannel.configureBlocking(false);
        String[] shiftedArgs = new String[args.length - 1];
        System.arraycopy(args, 1, shiftedArgs, 0, shiftedArgs.length);
        ScriptedTelnet scriptedTelnet = new ScriptedTelnet(shiftedArgs,
            telnetChannel, scriptReader);
        scriptedTelnet.run();
    }
}
