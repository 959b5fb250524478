package icecube.tools.ant.test;

import icecube.tools.ant.Ice3Utilities;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Checks the list merging in Ice3Utilities, which is used through a static method only.
 */
public class Ice3UtilitiesTest extends TestCase {

	private Ice3Utilities testObject;
	
    /**
     * Create the test case
     *
     * @param testName name of the test case
     */
    public Ice3UtilitiesTest( String testName ) {
        super( testName );
    }

	@Override
	protected void tearDown() throws Exception {
		testObject = null;
		super.tearDown();
	}

    /**
     * Names already present are skipped, and new ones are appended in the order given. Example:
     * "one two four" plus "two three four five" gives "one two four three five".
     */
    public static void testAddNonDuplicates() {
        String result = Ice3Utilities.addNonDuplicates("one two four", "two three four five");
        assertEquals("one two four three five", result);
        // a name inside a longer one is no repeat; a repeat among the additions is
        assertEquals("xlog.jar log.jar", Ice3Utilities.addNonDuplicates("xlog.jar", "log.jar log.jar"));
    }

    /**
     * @return the suite of tests being tested
     */
    public static Test suite() {
        return new TestSuite(Ice3UtilitiesTest.class );
    }

    public static void main( String[] args ) {
        TestRunner.run( suite() );
    }
}
