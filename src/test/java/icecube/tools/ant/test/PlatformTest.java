/*
 * Checks that the Platform Ant task builds a platform label from the os.name and os.arch project
 * properties and stores it in a named property. The Project is set up in the constructor rather
 * than setUp; JUnit 3 builds a separate instance per test method, so the os.name change in
 * testWindows does not reach testPlatform.
 */
package icecube.tools.ant.test;

import icecube.tools.ant.Platform;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.tools.ant.Project;

public class PlatformTest extends TestCase {

	private static final String PROPERTY_NAME = "platform";
	
	private Platform testObject = new Platform();

    /**
     * Create the test case
     *
     * @param testName name of the test case
     */
    public PlatformTest( String testName ) {
        super( testName );
        Project project = new Project();
        // Fixed values make the expected label independent of the machine running the test.
        project.setProperty("os.name", "MacOS X");
        project.setProperty("os.arch", "ppc");
        testObject.setProject(project);
    }

	@Override
	protected void tearDown() throws Exception {
		// TestSuite keeps every test instance until the run ends, so dropping the reference here
		// lets the task and its Project be freed.
		testObject = null;
		super.tearDown();
	}

    public void testPlatform() {
        testObject.setProperty(PROPERTY_NAME);
        testObject.execute();
        String result = testObject.getProject().getProperty(PROPERTY_NAME);
        // The space in MacOS X is removed and the architecture is joined on with a hyphen.
        assertEquals("MacOSX-ppc", result);
    }

    public void testWindows() {
        testObject.getProject().setProperty("os.name", "Windows XP");
        testObject.setProperty(PROPERTY_NAME);
        testObject.execute();
        // A Windows os.name maps to the label cygwin, while os.arch is still the ppc set in the
        // constructor.
        assertEquals("cygwin-ppc", testObject.getProject().getProperty(PROPERTY_NAME));
    }

    /**
     * @return the suite of tests being tested
     */
    public static Test suite() {
        return new TestSuite( PlatformTest.class );
    }

    public static void main( String[] args ) {
        TestRunner.run( suite() );
    }
}
