/*
 * Checks ScriptedReadWrite by running script files through VerifiableReadWrite. This subclass
 * takes its input from a fixed array of strings and asserts each write, wait and flush against
 * expected arrays instead of doing real I/O. Each test passes only the arrays its script uses and
 * null for the rest. It then runs executeScript on a script reader from the classpath, and any
 * IOException fails the test.
 */
package icecube.tools.network.test;

import icecube.tools.network.ScriptedReadWrite;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Arrays;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests the operation of <code>ScriptedReadWrite</code>.
 */
public class ScriptedReadWriteTest
  extends TestCase
{
  private ScriptedReadWrite testObject;

  public ScriptedReadWriteTest(final String name)
  {
    super(name);
  }

  private String getScriptURL(final String script)
  {
    final URL url = getClass().getClassLoader().getResource(script);

    return url.toString();
  }

  protected void tearDown() throws Exception
  {
    this.testObject = null;

    super.tearDown();
  }

  private static class VerifiableReadWrite
    extends ScriptedReadWrite
  {
    /**
     * Each array is consumed in order through its own index, so the script's calls must match the
     * arrays in number and order. A call past an array's end throws
     * ArrayIndexOutOfBoundsException, and a call that needs a null array throws
     * NullPointerException.
     */
    final String[] reads;
    int readIndex;
    final String[] writes;
    int writeIndex;
    final int[] waits;
    int waitIndex;
    final int[] flushes;
    int flushIndex;

    private VerifiableReadWrite(final String[] args, final String[] reads,
                                final String[] writes, final int[] waits,
                                final int[] flushes)
    {
      super(args);
      this.reads = reads;
      this.writes = writes;
      this.waits = waits;
      this.flushes = flushes;
    }

    protected ByteBuffer readData() throws IOException
    {
      // The buffer is returned with its position after the data, as if a channel had just filled
      // it. For "two 'three'" the position is 11.
      final ByteBuffer result = ByteBuffer.wrap(this.reads[this.readIndex].getBytes());

      result.position(this.reads[this.readIndex].length());
      this.readIndex++;

      return result;
    }

    public void executeWait(final StreamTokenizer tokenizer) throws IOException
    {
      int length = 0;
      final int tokenType = tokenizer.nextToken();

      // an end of line means no length was given
      if (StreamTokenizer.TT_EOL != tokenType) {
        // A numeric token arrives in nval as a double, so 3 becomes 3.0 and is cast back to an
        // int. A word token is parsed as an int instead.
        if (StreamTokenizer.TT_NUMBER == tokenType)
          length = (int) tokenizer.nval;
        else
          length = Integer.parseInt(tokenizer.sval);
      }
      Assert.assertEquals(this.waits[this.waitIndex], length);
      this.waitIndex++;
    }

    protected void flushReads()
    {
      if (null == this.flushes)
        return;
      // Skips the next flushes[flushIndex] pending strings, so readData never returns them.
      this.readIndex += this.flushes[this.flushIndex];
      this.flushIndex++;
    }

    protected void writeData(final byte[] data) throws IOException
    {
      Assert.assertTrue(Arrays.equals(this.writes[this.writeIndex].getBytes(), data));
      this.writeIndex++;
    }
  }

  public void testBadRead()
  {
    final String[] reads = { "one" };

    // The test passes only if this script, given the single read "one", makes executeScript throw
    // IllegalStateException.
    this.testObject = new VerifiableReadWrite(null, reads, null, null, null);
    try {
      this.testObject.executeScript(ScriptedReadWrite.openScriptReader(getScriptURL("testBadRead.exp")));
      fail("Did not detect bad read");
    } catch (IllegalStateException ise) {
      //  Success
    } catch (IOException ioe) {
      fail("Threw an IOException");
    }
  }

  public void testReads()
  {
    final String[] args = { "Hello", "World" };
    final String[] reads = { "one", "two 'three'", "four\r", "Hello World" };

    this.testObject = new VerifiableReadWrite(args, reads, null, null, null);
    try {
      this.testObject.executeScript(ScriptedReadWrite.openScriptReader(getScriptURL("testReads.exp")));
      // what one read brings past an expect is kept for the next ones
      final String[] joinedReads = { "onetwo 'three'four\r", "Hello World" };
      // The second run feeds the same bytes in two reads instead of four, with "one", "two
      // 'three'" and "four\r" joined into one string. The script must give the same result however
      // the data is split.
      this.testObject = new VerifiableReadWrite(args, joinedReads, null, null, null);
      this.testObject.executeScript(ScriptedReadWrite.openScriptReader(getScriptURL("testReads.exp")));
    } catch (IOException ioe) {
      fail("Threw an IOException");
    }
  }

  public void testWaits()
  {
    final String[] args = { "Hello", "World" };
    // The script's first wait must carry length 3. A second wait would run past this array.
    final int[] waits = { 3 };

    this.testObject = new VerifiableReadWrite(args, null, null, waits, null);
    try {
      this.testObject.executeScript(ScriptedReadWrite.openScriptReader(getScriptURL("testWaits.exp")));
    } catch (IOException ioe) {
      fail("Threw an IOException");
    }
  }

  public void testWrites()
  {
    final String[] args = { "Hello", "World" };
    // Writes must arrive in exactly this order and match these bytes.
    final String[] writes = { "one", "two 'three'", "four\r", "Hello World" };

    this.testObject = new VerifiableReadWrite(args, null, writes, null, null);
    try {
      this.testObject.executeScript(ScriptedReadWrite.openScriptReader(getScriptURL("testWrites.exp")));
    } catch (IOException ioe) {
      fail("Threw an IOException");
    }
  }

  public static Test suite()
  {
    return new TestSuite(ScriptedReadWriteTest.class);
  }

  public static void main (final String[] args)
  {
    TestRunner.run(suite());
  }
}
