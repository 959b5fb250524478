/*
 * Supplies the byte transport for scripted exchanges over one readable and one writable NIO
 * channel, sharing a single 1024-byte direct buffer between reads and flushes.
 */
package icecube.tools.network;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

public class ScriptedChannels
    extends ScriptedReadWrite
{
    private final ReadableByteChannel readChannel;
    private final WritableByteChannel writeChannel;
    private final ByteBuffer buffer;
    
    public ScriptedChannels(String[] args, ReadableByteChannel readChannel,
        WritableByteChannel writeChannel)
    {
        super(args);
        this.readChannel = readChannel;
        this.writeChannel = writeChannel;
        buffer = ByteBuffer.allocateDirect(1024);
    }
    
    /**
     * Discards pending input by reading repeatedly, pausing 100 ms between reads, until a read
     * returns no bytes or end of stream; interruptions are ignored.
     */
    protected synchronized void flushReads()
        throws IOException
    {
        buffer.clear();
        for (int number = readChannel.read(buffer); 0 < number;) {
            try {
                wait(100);
            }
            catch (InterruptedException ex) {
            }
            buffer.clear();
            number = readChannel.read(buffer);
        }
    }

    /**
     * Returns the shared buffer still in write mode after one read, so callers must flip it; a
     * read of -1 becomes an EOFException.
     */
    protected synchronized ByteBuffer readData()
        throws IOException
    {
        buffer.clear();
        if (0 > readChannel.read(buffer)) {
            throw new EOFException("The channel was closed.");
        }
        return buffer;
    }

    protected void writeData(byte[] data)
        throws IOException
    {
        writeChannel.write(ByteBuffer.wrap(data));
    }
}
