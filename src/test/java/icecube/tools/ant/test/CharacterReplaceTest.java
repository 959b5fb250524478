/*
 * Checks that the CharacterReplace Ant task swaps every occurrence of one character in a source
 * string for another and stores the outcome in a named project property. Each test builds a fresh
 * task bound to a new Ant Project in setUp, sets old, new, source and property, calls execute,
 * then reads the property back from that Project.
 */
package icecube.tools.ant.test;

import icecube.tools.ant.CharacterReplace;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.tools.ant.Project;

public class CharacterReplaceTest extends TestCase {

	private static final String PROPERTY_NAME = "replaced.characters";
	private CharacterReplace testObject;
	
    /**
     * Create the test case
     *
     * @param testName name of the test case
     */
    public CharacterReplaceTest( String testName ) {
        super( testName );
    }

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		testObject = new CharacterReplace();
		// The test reads the result back from this same Project, so the task needs one attached
		// before execute runs.
		testObject.setProject(new Project());
	}

	@Override
	protected void tearDown() throws Exception {
		testObject = null;
		super.tearDown();
	}

    public void testTransalation() {
    	testObject.setOld(".");
    	testObject.setNew("/");
        testObject.setSource("icecube.daq.dom.messaging");
        testObject.setProperty(PROPERTY_NAME);
        testObject.execute();
        String result = testObject.getProject().getProperty(PROPERTY_NAME);
        // All four dots become slashes and nothing else changes, so the replacement is not limited
        // to the first match.
        assertEquals("icecube/daq/dom/messaging", result);
    }

    /**
     * @return the suite of tests being tested
     */
    public static Test suite() {
        return new TestSuite( CharacterReplaceTest.class );
    }

    public static void main( String[] args ) {
        TestRunner.run( suite() );
    }
}
