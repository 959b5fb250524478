/*
 * Checks that the PackageDir Ant task turns a dotted Java package name into a slash-separated
 * directory path and stores it in a named project property. As in the other task tests, setUp
 * binds a fresh task to a new Project and the result is read back from that Project after execute.
 */
package icecube.tools.ant.test;

import icecube.tools.ant.PackageDir;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.tools.ant.Project;

public class PackageDirTest extends TestCase {

	private static final String PROPERTY_NAME = "package_dir";
	private PackageDir testObject;
	
    /**
     * Create the test case
     *
     * @param testName name of the test case
     */
    public PackageDirTest( String testName ) {
        super( testName );
    }

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		testObject = new PackageDir();
		testObject.setProject(new Project());
	}

	@Override
	protected void tearDown() throws Exception {
		testObject = null;
		super.tearDown();
	}

    public void testTransalation() {
        testObject.setPackage("icecube.daq.dom.messaging");
        testObject.setProperty(PROPERTY_NAME);
        testObject.execute();
        String result = testObject.getProject().getProperty(PROPERTY_NAME);
        // Each of the four dots becomes a forward slash, with no leading or trailing slash added.
        assertEquals("icecube/daq/dom/messaging", result);
    }

    /**
     * @return the suite of tests being tested
     */
    public static Test suite() {
        return new TestSuite( PackageDirTest.class );
    }

    public static void main( String[] args ) {
        TestRunner.run( suite() );
    }
}
