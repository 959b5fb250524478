/*
 * Checks the Ice3Migrate1 Ant task, which reads old-style dependency lists from two project
 * properties and writes four new ones, splitting project and test dependencies into local
 * libraries and tools. The test seeds the old properties on the task's own Project, calls execute,
 * then reads all four results from that same Project.
 */
package icecube.tools.ant.test;

import icecube.tools.ant.Ice3Migrate1;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.tools.ant.Project;

public class Ice3Migrate1Test extends TestCase {

	/**
	 * These two names are the task's inputs; the four that follow are its outputs.
	 */
	private static final String OLD_PROJECT_PROPERTY = "project.dependencies";
	private static final String OLD_TEST_PROPERTY = "test.dependencies";
	private static final String PROJECT_LIBS_PROPERTY = "project.uses.libs";
	private static final String PROJECT_TOOLS_PROPERTY = "project.uses.tools";
	private static final String TEST_LIBS_PROPERTY = "project.test.uses.libs";
	private static final String TEST_TOOLS_PROPERTY = "project.test.uses.tools";

	private Ice3Migrate1 testObject;
	
    /**
     * Create the test case
     *
     * @param testName name of the test case
     */
    public Ice3Migrate1Test( String testName ) {
        super( testName );
    }

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		testObject = new Ice3Migrate1();
		testObject.setProject(new Project());
	}

	@Override
	protected void tearDown() throws Exception {
		testObject = null;
		super.tearDown();
	}

    public void testTransalation() {
    	Project project = testObject.getProject();
		// Entries carrying the ../tools/lib/ prefix are tools and the rest are libraries; within
		// each output list the input order is kept.
		project.setProperty(OLD_PROJECT_PROPERTY, "faye-jas.jar icecube-faye.jar ../tools/lib/jaxb-api.jar ../tools/lib/log4j.jar");
    	project.setProperty(OLD_TEST_PROPERTY, "faye-jas-test.jar icecube-faye-test.jar ../tools/lib/junit.jar");
    	
        testObject.execute();

        // Trace: of the four project entries, the two bare jars go to the libs property unchanged,
        // while the two ../tools/lib/ entries land in the tools property with that prefix
        // stripped.
        assertEquals("faye-jas.jar icecube-faye.jar", project.getProperty(PROJECT_LIBS_PROPERTY));
        assertEquals("jaxb-api.jar log4j.jar", project.getProperty(PROJECT_TOOLS_PROPERTY));
        assertEquals("faye-jas-test.jar icecube-faye-test.jar", project.getProperty(TEST_LIBS_PROPERTY));
        // A single tool yields a single token with no separator around it.
        assertEquals("junit.jar", project.getProperty(TEST_TOOLS_PROPERTY));
    }

    /**
     * @return the suite of tests being tested
     */
    public static Test suite() {
        return new TestSuite( Ice3Migrate1Test.class );
    }

    public static void main( String[] args ) {
        TestRunner.run( suite() );
    }
}
