/*
 * Checks that Ice3Projects orders projects so that each comes after the projects it depends on,
 * returning their directory names as one space-separated string. No Ant Project is attached, since
 * addProjectDependencies and getProjectOrder are called directly.
 */
package icecube.tools.ant.test;

import icecube.tools.ant.Ice3Projects;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class Ice3ProjectsTest extends TestCase {

	private Ice3Projects testObject;
	
    /**
     * Create the test case
     *
     * @param testName name of the test case
     */
    public Ice3ProjectsTest( String testName ) {
        super( testName );
    }

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		testObject = new Ice3Projects();
	}

	@Override
	protected void tearDown() throws Exception {
		testObject = null;
		super.tearDown();
	}

    public void testDependencyResolutions() {
    	// Arguments are project name, directory and jar list; judging by the expected order,
    	// faye.jar makes faye-jas depend on faye, while jars matching no added project, such as
    	// junit.jar, do not affect the order.
    	testObject.addProjectDependencies("faye-jas", "faye-jas-dir", "faye.jar faye-test.jar jas.jar hep.jar junit.jar");
    	// icebucket is added twice, first with a null list and later with real jars, and still
    	// appears only once in the result.
    	testObject.addProjectDependencies("icebucket", "icebucket", null);
    	testObject.addProjectDependencies("icecube-jas", "icecube-jas", "faye.jar faye-jas.jar hep.jar icecube-faye.jar jas.jar log4j.jar junit.jar");
    	testObject.addProjectDependencies("icecube-faye", "icecube-faye", "icebucket.jar faye.jar faye-test.jar jaxb-api.jar jaxb-libs.jar jaxb-ri.jar sax.jar dom.jar log4j.jar junit.jar");
    	testObject.addProjectDependencies("faye", "faye", "icebucket.jar log4j.jar junit.jar");
    	testObject.addProjectDependencies("icebucket", "icebucket", "log4j.jar junit.jar");

        // Trace: icebucket depends on no listed project; faye needs icebucket; faye-jas needs faye
        // and is reported by its directory faye-jas-dir; icecube-faye needs icebucket and faye;
        // icecube-jas needs faye, faye-jas and icecube-faye, so it comes last.
        String result = testObject.getProjectOrder();
        assertEquals("icebucket faye faye-jas-dir icecube-faye icecube-jas", result);
    }
    
    /**
     * @return the suite of tests being tested
     */
    public static Test suite() {
        return new TestSuite( Ice3ProjectsTest.class );
    }

    public static void main( String[] args ) {
        TestRunner.run( suite() );
    }
}
