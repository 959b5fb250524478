/*
 * Interprets a small expect-like script over an abstract byte stream: executeScript tokenizes the
 * script and dispatches expect, send and sleep lines, skipping any other line. Expect and send
 * text comes from getSubstitutedString, which can splice in the command-line arguments, and is
 * encoded with getEncoding. Subclasses supply readData, writeData and flushReads. Expect compares
 * incoming bytes one by one against the text and keeps any bytes read past it in unread, while
 * send first flushes pending input and drops unread.
 */
package icecube.tools.network;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;

public abstract class ScriptedReadWrite
{
    private final String[] originalArgs;
    // what the last read brought past the end of its expect
    private ByteBuffer unread;
    private static final String ENCODING_PROPERTY_KEY = "file.encoding";
    private static final String READ_CMD = "expect";
    private static final String WRITE_CMD = "send";
    private static final String WAIT_CMD = "sleep";
    private static final String SUBSTITUTION_LEADER = "[lrange $argv ";
    private static final String SUBSTITUTION_TRAILER = "]";


    protected ScriptedReadWrite(String[] args)
    {
        originalArgs = args;
    }

    /**
     * Consumes exactly the expected bytes and no more: finished is capped at the bytes still to
     * match, so extra input stays in unread. A read that yields nothing is retried once, and if it
     * is still empty the outer loop polls again. The first byte that differs throws
     * IllegalStateException, giving its position.
     */
    private void executeRead(StreamTokenizer tokenizer)
        throws IOException, IllegalStateException
    {
        int finished;
        byte[] data = getStringDataForRead(tokenizer);
        byte readByte;
        for (int i = 0; data.length != i;) {
            ByteBuffer buffer = unread;
            // A leftover buffer is used first; new data is read and flipped only when that buffer
            // is absent or drained.
            if (null == buffer || !buffer.hasRemaining()) {
                buffer = readData();
                buffer.flip();
            }
            finished = buffer.remaining();
            if (0 == finished) {
                buffer = readData();
                buffer.flip();
                finished = buffer.remaining();
            }
            unread = buffer;
            if (data.length - i < finished) {
                finished = data.length - i;
            }
            for (int j = 0; finished != j; ++j) {
                readByte = buffer.get();
                if (data[i] == readByte) {
                    ++i;
                }
                else {
                    throw new IllegalStateException(
                        "Match failed at position " + i + " in:\n" +
                        new String(data) + '\n');
                }
            }
        }
    }
    
    /**
     * Uses the default StreamTokenizer syntax with line ends as tokens, so quoted text is one
     * token and each command reads through its own line end. Tokens that are not words, such as
     * the end of a blank line, are skipped one at a time.
     */
    public void executeScript(Reader scriptReader)
        throws IOException, IllegalStateException
    {
        StreamTokenizer tokenizer = new StreamTokenizer(scriptReader);
        tokenizer.eolIsSignificant(true);
        int ttype;
        ttype = tokenizer.nextToken();
        while (StreamTokenizer.TT_EOF != ttype) {
            if (StreamTokenizer.TT_WORD == ttype) {
                if (tokenizer.sval.equals(READ_CMD)) {
                    executeRead(tokenizer);
                }
                else if (tokenizer.sval.equals(WRITE_CMD)) {
                    executeWrite(tokenizer);
                }
                else if (tokenizer.sval.equals(WAIT_CMD)) {
                    executeWait(tokenizer);
                }
                else {
                    nextLine(tokenizer);
                }
            }
            ttype = tokenizer.nextToken();
        }
    }

    /**
     * Sleeps for the whole number of seconds given after sleep; no argument means no wait, and an
     * interrupt ends the sleep early.
     */
    protected void executeWait(StreamTokenizer tokenizer)
        throws IOException
    {
        int waitCount;
        int ttype;
        ttype = tokenizer.nextToken();
        if (StreamTokenizer.TT_EOL == ttype) {
            return;
        }
        if (StreamTokenizer.TT_NUMBER == ttype) {
            waitCount = (int)tokenizer.nval;
        }
        else {
            waitCount = Integer.parseInt(tokenizer.sval);
        }
        try {
            Thread.sleep(waitCount * 1000L);
        }
        catch (InterruptedException e) {
        }
    }
    
    /**
     * flushReads may clear the buffer that unread points to, so unread is dropped and the next
     * expect starts from fresh input.
     */
    private void executeWrite(StreamTokenizer tokenizer)
        throws IOException
    {
        byte[] data = getStringDataForWrite(tokenizer);
        flushReads();
        unread = null;
        writeData(data);
    }

    protected abstract void flushReads() throws IOException;
    
    protected String[] getArgs()
    {
        return originalArgs;
    }

    /**
     * Defaults to the JVM's file.encoding system property; script text is turned into bytes with
     * it.
     */
    protected String getEncoding()
    {
        return System.getProperty(ENCODING_PROPERTY_KEY);
    }

    protected byte[] getStringDataForRead(StreamTokenizer tokenizer)
        throws IOException
    {
        String subbedString = getSubstitutedString(tokenizer, originalArgs);
        return subbedString.getBytes(getEncoding());
    }
    protected byte[] getStringDataForWrite(StreamTokenizer tokenizer)
        throws IOException
    {
        String subbedString = getSubstitutedString(tokenizer, originalArgs);
        return subbedString.getBytes(getEncoding());
    }

    /**
     * Skips to the end of the current line; if the current token is already the line end, nothing
     * is read.
     */
    protected static void nextLine(StreamTokenizer tokenizer)
        throws IOException
    {
        int ttype;
        ttype = tokenizer.ttype;
        if (StreamTokenizer.TT_EOL != ttype) {
            ttype = tokenizer.nextToken();
            while ((StreamTokenizer.TT_EOF != ttype) &&
                (StreamTokenizer.TT_EOL != ttype)) {
                ttype = tokenizer.nextToken();
            }
        }
    }

    protected abstract ByteBuffer readData()
        throws IOException;

    protected abstract void writeData(byte[] data)
        throws IOException;
    
    /**
     * Joins the remaining tokens of the line without separators, so text that needs spaces must be
     * quoted. An unquoted number is appended in double form, for example 5 as 5.0.
     */
    public static String getSubstitutedString(StreamTokenizer tokenizer,
        String[] args) throws IOException
    {
        int ttype;
        StringBuffer buffer = new StringBuffer();
        ttype = tokenizer.nextToken();
        while ((StreamTokenizer.TT_EOF != ttype) &&
            (StreamTokenizer.TT_EOL != ttype)) {
            if (StreamTokenizer.TT_NUMBER == ttype) {
                buffer.append(tokenizer.nval);
            }
            else {
                buffer.append(tokenizer.sval);
            }
            ttype = tokenizer.nextToken();
        }
        
        // replace each "[lrange $argv begin end]" with the given arguments
        int index = buffer.indexOf(SUBSTITUTION_LEADER);
        while (-1 != index) {
            int startBegin = index + SUBSTITUTION_LEADER.length();
            int divide = buffer.indexOf(" ", startBegin);
            int stopEnd = buffer.indexOf(SUBSTITUTION_TRAILER, startBegin);
            // Both bounds are inclusive: with args {host, 23, guest}, [lrange $argv 1 2] becomes
            // 23 guest. The search restarts from the beginning after each replacement.
            int begin = Integer.parseInt(buffer.substring(startBegin,
                divide));
            int end = Integer.parseInt(buffer.substring(divide + 1,
                stopEnd)) + 1;
            StringBuffer argsUsed = new StringBuffer();
            for (int i = begin; end != i; ++i) {
                if (i != begin) {
                    argsUsed.append(' ');
                }
                argsUsed.append(args[i]);
            }
            buffer.delete(index, stopEnd + 1);
            buffer.insert(index, argsUsed.toString());
            index = buffer.indexOf(SUBSTITUTION_LEADER);
        }
        return buffer.toString();
    }
    
    /**
     * Opens the script as a file path first and, if no such file exists, as a URL; if neither
     * works, it prints the error and returns null.
     */
    public static InputStreamReader openScriptReader(String script)
    {
        InputStreamReader reader;
        try {
            reader = new FileReader(script);
        }
        catch (FileNotFoundException e1) {
            try {
                reader = new InputStreamReader(new URL(script).openStream());
            }
            catch (MalformedURLException e2) {
                e2.printStackTrace();
                return null;
            }
            catch (IOException e3) {
                e3.printStackTrace();
                return null;
            }
        }
        return reader;
    }
}
