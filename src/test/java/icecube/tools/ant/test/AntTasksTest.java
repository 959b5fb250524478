/*
 * Tests the icecube Ant tasks by running each one in a fresh Ant project whose base directory is
 * the "tree" resource on the test classpath, or a subdirectory of it, and then reading back the
 * property the task set. setUp builds the default project before each test, and run attaches a
 * task to whatever project the field holds, so a test that replaces the field can rerun the same
 * task elsewhere. Lists whose order is not under test are sorted before they are compared.
 */
package icecube.tools.ant.test;

import icecube.tools.ant.CharacterReplace;
import icecube.tools.ant.ExtendTokens;
import icecube.tools.ant.Ice3CvsTag;
import icecube.tools.ant.Ice3Libs;
import icecube.tools.ant.Ice3Packages;
import icecube.tools.ant.Ice3Projects;
import icecube.tools.ant.Ice3Tools;
import icecube.tools.ant.MultiAnt;
import icecube.tools.ant.MultiCopy;
import icecube.tools.ant.PackageDir;
import icecube.tools.ant.Platform;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

/**
 * The Ant tasks run from a base directory, a tree of projects, that is not
 * the working directory.
 */
public class AntTasksTest extends TestCase {

    /**
     * The project that run attaches tasks to; setUp sets it and testCvsTag replaces it.
     */
    private Project project;

    public AntTasksTest( String testName ) {
        super( testName );
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        project = projectIn( "" );
    }

    private Project projectIn( String dir ) throws Exception {
        Project result = new Project();
        result.init();
        // Resolving through the class loader finds the tree wherever the test resources were
        // copied, whatever the working directory; going through toURI decodes escaped characters
        // in the URL's path.
        File tree = new File( getClass().getClassLoader().getResource( "tree" ).toURI() );
        result.setBaseDir( new File( tree, dir ) );
        return result;
    }

    /**
     * Returns null when the task set no such property; a BuildException from execute reaches the
     * caller.
     */
    private String run( Task task, String property ) {
        task.setProject( project );
        task.execute();
        return project.getProperty( property );
    }

    /**
     * Splits on single spaces and sorts, so "b a" becomes "a b"; an empty string comes back empty.
     */
    private static String sorted( String words ) {
        String[] list = words.split( " " );
        Arrays.sort( list );
        return String.join( " ", list );
    }

    public void testProjectLists() {
        Ice3Libs libs = new Ice3Libs();
        libs.setProperty( "libs" );
        assertEquals( "beta.jar gamma.jar xerces.jar", sorted( run( libs, "libs" ) ) );
        Ice3Tools tools = new Ice3Tools();
        tools.setProperty( "tools" );
        assertEquals( "junit.jar log4j.jar", sorted( run( tools, "tools" ) ) );
        Ice3Packages packages = new Ice3Packages();
        packages.setProperty( "packages" );
        assertEquals( "icecube.alpha icecube.common", sorted( run( packages, "packages" ) ) );
        Ice3Projects projects = new Ice3Projects();
        projects.setProperty( "projects" );
        // The project list is compared unsorted, so the order the task emits it in is part of the
        // expected result.
        assertEquals( "base gamma beta alpha", run( projects, "projects" ) );
    }

    public void testCvsTag() throws Exception {
        Ice3CvsTag tag = new Ice3CvsTag();
        tag.setProperty( "tag" );
        assertEquals( "branch-1", run( tag, "tag" ) );
        // From the alpha subdirectory the same task is expected to report "Unknown" instead of the
        // tag found at the tree's root.
        project = projectIn( "alpha" );
        assertEquals( "Unknown", run( tag, "tag" ) );
    }

    public void testMultiAnt() {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        DefaultLogger logger = new DefaultLogger();
        logger.setOutputPrintStream( new PrintStream( output ) );
        logger.setMessageOutputLevel( Project.MSG_INFO );
        project.addBuildListener( logger );
        MultiAnt multiAnt = new MultiAnt();
        multiAnt.setProject( project );
        // init comes before execute, as Ant does for the tasks it creates; the first execute, with
        // no dirs set, must fail before the dirs are given.
        multiAnt.init();
        try {
            multiAnt.execute();
            fail( "ran without dirs" );
        }
        catch( BuildException e ) {
        }
        multiAnt.setDirs( "alpha beta" );
        multiAnt.execute();
        // The captured log serves as the failure message, so a failing assertion shows what the
        // builds printed.
        assertTrue( output.toString(), output.toString().contains( "built alpha" ) );
        assertTrue( output.toString(), output.toString().contains( "built beta" ) );
    }

    public void testMultiCopy() throws Exception {
        // A new temporary directory keeps files from earlier runs from satisfying the checks.
        File out = Files.createTempDirectory( "multicopy" ).toFile();
        MultiCopy copy = new MultiCopy();
        copy.setProject( project );
        FileSet templates = new FileSet();
        templates.setDir( new File( project.getBaseDir(), "template" ) );
        copy.addFileset( templates );
        copy.setTodir( out );
        copy.setFiles( "one two" );
        copy.setRegex( "WORD" );
        copy.setToken( "token" );
        copy.execute();
        assertEquals( "word one\n", new String( Files.readAllBytes( new File( out, "one.txt" ).toPath() ) ) );
        assertEquals( "word two\n", new String( Files.readAllBytes( new File( out, "two.txt" ).toPath() ) ) );
        assertEquals( "other two\n", new String( Files.readAllBytes( new File( out, "two.cfg" ).toPath() ) ) );
        // The assertions expect each listed word to appear in the output names and contents in
        // place of the regex and token, and no copy under the template's own name.
        assertFalse( "copied under the template's name", new File( out, "WORD.txt" ).exists() );
    }

    public void testMissingProperty() {
        Task[] tasks = { new ExtendTokens(), new CharacterReplace(), new PackageDir(),
                         new Platform(), new Ice3CvsTag(), new Ice3Libs(), new Ice3Tools(),
                         new Ice3Packages(), new Ice3Projects() };
        for( int i = 0; i < tasks.length; i++ ) {
            try {
                // The task's property was never set, so execute must throw, and the null name
                // passed for reading back is never used.
                run( tasks[ i ], null );
                fail( tasks[ i ].getClass().getName() + " ran without a property" );
            }
            catch( BuildException e ) {
            }
        }
    }

    public void testUserPropertyKept() {
        // A property the user has already set must survive tasks that are told to write to it.
        project.setUserProperty( "given", "kept" );
        Platform platform = new Platform();
        platform.setProperty( "given" );
        assertEquals( "kept", run( platform, "given" ) );
        Ice3CvsTag tag = new Ice3CvsTag();
        tag.setProperty( "given" );
        assertEquals( "kept", run( tag, "given" ) );
    }

    public static Test suite() {
        return new TestSuite( AntTasksTest.class );
    }

    /**
     * Lets the suite run from the command line without a JUnit-aware build.
     */
    public static void main( String[] args ) {
        TestRunner.run( suite() );
    }
}
