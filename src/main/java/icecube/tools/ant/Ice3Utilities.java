/*
 * Finds project descriptor files under a base directory, loads each project's settings, and merges
 * word lists without duplicates. getScanner scans once per base directory, and getFiles wraps the
 * scanner's relative names as File objects. getProjectProperties resolves a directory against that
 * same scanner's base, so getFiles or getScanner must run first, since scanner is null until then.
 * Settings come from project.xml through Ant's XmlProperty, or else from project.properties after
 * Ice3Migrate1 runs on them. Each result, null included, is cached per resolved directory path.
 */
package icecube.tools.ant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.XmlProperty;

/**
 * Common methods for gathering information about projects in the IceCube build systems.
 */
public class Ice3Utilities{

    static final String PROJECT_PROPERTIES = "project.properties" ;

    static final String PROJECT_XML = "project.xml" ;

    static final String PROJECT_MAKEFILE = "project.mk" ;

    static final String PROJECT_NAME_PROP = "project.name" ;

    static final String PROJECT_USES_LIBS_PROP = "project.uses.libs" ;

    static final String PROJECT_USES_TOOLS_PROP = "project.uses.tools" ;

    static final String TEST_USES_LIBS_PROP = "project.test.uses.libs" ;

    static final String TEST_USES_TOOLS_PROP = "project.test.uses.tools" ;

    static final String PACKAGES_PROP = "project.packages" ;
    
    static final String EMPTY_STRING = "";

    static final String DEFAULT_DELIMITERS = " \t\n\r\f" ;

    /**
     * A single "*" does not cross directory separators in Ant patterns, so only files exactly one
     * level below the base directory match.
     */
    private static final String[] PROJECT_INDICATORS = { "*/" + PROJECT_PROPERTIES, "*/" + PROJECT_XML, "*/" + PROJECT_MAKEFILE } ;

    private static final Ice3Utilities DUMMY_OBJECT = new Ice3Utilities() ;

    // Key is directory path, value is the set of properties.
    private final HashMap projectProperties = new HashMap() ;

    /**
     * Enumerates the scanner's String[] output as files.
     */
    private static class FileEnumeration implements Enumeration {

        private final File[] files ;

        private int cursor ;
        
        /**
         * The array keeps the same length and order as the scanner's names, so each index maps to
         * the name at that position.
         */
        private FileEnumeration( String[] filenames ) {
            int finished ;
            int index ;
            for( finished = filenames.length, files = new File[ finished ],
                     index = 0 ; finished != index ; ++index ){
                if( null != filenames[ index ] )
                    files[ index ] = new File( filenames[ index ] );
            }
            cursor = 0 ;
        }

        /**
         * Calling nextElement once cursor equals the length throws ArrayIndexOutOfBoundsException,
         * so callers must check this first.
         */
        public boolean hasMoreElements() {
            return (files.length != cursor) ;
        }


        public Object nextElement() {
            File result = files[ cursor ] ;
            ++cursor ;
            return result ;
        }

    }

    /**
     * Returns null when the directory has no project.xml. The XML is loaded into a throwaway
     * Project, so its properties land only there before being copied out. Collapsed attributes
     * turn an attribute into a dotted key, e.g. a name attribute on a project element becomes
     * "project.name".
     */
    private static Properties xmlProperties( final String dir ){
        File file = new File( dir, PROJECT_XML ) ;
        if( ! file.exists() )
            return null ;
        Properties result ;
        Project helperProject = new Project() ;
        XmlProperty xmlProperty = new XmlProperty() ;
        xmlProperty.setProject( helperProject ) ;
        xmlProperty.init() ;
        xmlProperty.setFile( file ) ;
        xmlProperty.setCollapseAttributes( true ) ;
        xmlProperty.execute() ;
        result = new Properties() ;
        result.putAll( helperProject.getProperties() ) ;
        return result ;
    }

    /**
     * Ice3Migrate1 is given this same Properties object, so old keys are copied to their new names
     * inside it before it is returned. A read failure yields null, the same as a missing file.
     */
    private static Properties oldProperties( final String dir ){
        File file = new File( dir, PROJECT_PROPERTIES ) ;
        if( ! file.exists() )
            return null ;
        Properties result = new Properties() ;
        FileInputStream input = null ;
        try {
            input = new FileInputStream( file ) ;
            result.load( input ) ;
            Ice3Migrate1 migrate = new Ice3Migrate1( result ) ;
            migrate.execute() ;
        }
        catch( FileNotFoundException e ){
            result = null ;
        }
        catch( IOException e ){
            result = null ;
        }
        finally {
            if( null != input ){
                try {
                    input.close() ;
                }
                catch( IOException e ){
                }
            }
        }
        return result ;
    }

    /**
     * @param baseDir The base directory of the project.
     * @return an enumeration of all project files.
     */
    public Enumeration getFiles( File baseDir ){
        return new FileEnumeration( getScanner( baseDir ).getIncludedFiles() ) ;
    }

    /**
     * Because a null result is cached too, a directory that once had no readable settings is not
     * read again by this instance.
     */
    Properties getProjectProperties( String dir ){
        // The scanner's names are relative to its base directory.
        dir = new File( scanner.getBasedir(), dir ).getPath() ;
        if( projectProperties.containsKey( dir ) )
            return (Properties) projectProperties.get( dir ) ;
        Properties result = xmlProperties( dir ) ;
        if( null == result )
            result = oldProperties( dir ) ;
        projectProperties.put( dir, result ) ;
        return result ;
    }

    DirectoryScanner scanner ;

    /**
     * The scan is reused whenever the base directory is unchanged, so files created after the
     * first scan are not seen. A new base replaces the scanner, which also changes the base used
     * by getProjectProperties.
     */
    DirectoryScanner getScanner( File baseDir ){
        if( (null != scanner) && scanner.getBasedir().equals( baseDir ) )
            return scanner ;
        scanner = new DirectoryScanner() ;
        scanner.setBasedir( baseDir ) ;
        scanner.setIncludes( PROJECT_INDICATORS ) ;
        scanner.scan() ;
        return scanner ;
    }

    public static String addNonDuplicates( String originals, String additions ){
        return addNonDuplicates( originals, additions, DEFAULT_DELIMITERS, " " ) ;
    }

    /**
     * Existing names are split on delimiters plus separator, because they were joined by the
     * separator; additions are split on delimiters alone. Each added name joins the known names,
     * so repeats within additions are dropped too. Example with defaults: originals "a b",
     * additions "b c a d" gives "a b c d".
     */
    public static String addNonDuplicates( String originals, 
                                           String additions, 
                                           String delimiters, 
                                           String separator ){
        String tokensAsString = originals ;
        if( null == originals )
            tokensAsString = EMPTY_STRING ;
        if( null == additions )
            return tokensAsString ;
        StringBuffer additionalString = new StringBuffer() ;
        // An empty original list means the first added name must not get a leading separator.
        boolean isFirstAddition = (0 == tokensAsString.length()) ;
        // The names already in the list, which are joined by the separator.
        List names = Collections.list( new StringTokenizer( tokensAsString, delimiters + separator ) ) ;
        for( StringTokenizer tokens = new StringTokenizer( additions, delimiters, true ) ; 
             tokens.hasMoreTokens() ; ){
            String addition = tokens.nextToken() ;
            boolean isDelimitor = (-1 == delimiters.indexOf( addition )) ? false : true ;
            if( isDelimitor || names.contains( addition ) )
                continue ;
            names.add( addition ) ;
            // Only add new libraries.
            if( isFirstAddition ){
                // Appending the empty string changes nothing; this branch only clears the flag so
                // later names get a separator.
                additionalString.append( EMPTY_STRING ) ;
                isFirstAddition = false ;
            }
            else
                additionalString.append( separator ) ;
            additionalString.append( addition ) ;
        }
        // With nothing new, the original string (or the empty string for null) is returned
        // unchanged.
        if( 0 == additionalString.length() )
            return tokensAsString ;
        return tokensAsString + additionalString.toString() ;
    }
}
