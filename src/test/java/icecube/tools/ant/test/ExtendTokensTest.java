/*
 * Checks the ExtendTokens Ant task, which splits a source string into tokens, optionally adds a
 * prefix or suffix to each, and writes the joined tokens to a project property. setUp gives every
 * test a fresh task on a new Project, so options set in one test, such as dropnulls, do not carry
 * over into another.
 */
package icecube.tools.ant.test;

import icecube.tools.ant.ExtendTokens;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.tools.ant.Project;

public class ExtendTokensTest extends TestCase {

	private static final String PROPERTY_NAME = "prefixed.tokens";
	private ExtendTokens testObject;
	
    /**
     * Create the test case
     *
     * @param testName name of the test case
     */
    public ExtendTokensTest( String testName ) {
        super( testName );
    }

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		testObject = new ExtendTokens();
		testObject.setProject(new Project());
	}

	@Override
	protected void tearDown() throws Exception {
		testObject = null;
		super.tearDown();
	}

	/**
	 * With dropnulls on and a single space as separator, the expected result shows runs of spaces,
	 * the newline and the carriage return collapsing so that no empty token remains between words;
	 * the assertion also requires one trailing space.
	 */
	public void testDropnulls(){
		testObject.setDropnulls(true);
    	testObject.setSeparator(" ");
    	testObject.setSource(" junk more-junk    and  \neven\r more junk  ");
    	testObject.setProperty(PROPERTY_NAME);
    	testObject.execute();
    	String result = testObject.getProject().getProperty(PROPERTY_NAME);
    	assertEquals("junk more-junk and even more junk ", result);
	}
	
    /**
     * No separator is set here, yet the expected output is space-separated, so the default splits
     * and joins on spaces; the prefix goes before each of the two tokens.
     */
    public void testPrefix() {
    	testObject.setPrefix("../tools/lib/");
        testObject.setSource("log4j.jar junit.jar");
        testObject.setProperty(PROPERTY_NAME);
        testObject.execute();
        String result = testObject.getProject().getProperty(PROPERTY_NAME);
        assertEquals("../tools/lib/log4j.jar ../tools/lib/junit.jar", result);
    }

    /**
     * The suffix is appended to the end of each whole token, inner dots included.
     */
    public void testSuffix() {
    	testObject.setSuffix(".test");
        testObject.setSource("icecube.icebucket icecube.icebukcet.logging");
        testObject.setProperty(PROPERTY_NAME);
        testObject.execute();
        String result = testObject.getProject().getProperty(PROPERTY_NAME);
        assertEquals("icecube.icebucket.test icecube.icebukcet.logging.test", result);
    }

    /**
     * @return the suite of tests being tested
     */
    public static Test suite() {
        return new TestSuite( ExtendTokensTest.class );
    }

    public static void main( String[] args ) {
        TestRunner.run( suite() );
    }
}
