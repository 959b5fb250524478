package icecube.tools.ant;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * <p>
 * Part of the IceCube build system.
 * Generate a list of libraries used by projects 
 * in the current directory tree. 
 * The tree is scanned for <tt>project.xml</tt> files and a library list is 
 * generated from the dependencies.
 * </p>
 * 
 * <p>
 * Accepts one property named <tt>property</tt> in which the 
 * library list will be returned <b>(required)</b>.
 * Accepts an optional property named <tt>delimiters</tt> which 
 * defaults to common whitespace characters as per <tt>java.util.StringTokenizer</tt>.
 * Accepts an optional property named <tt>separator</tt> which 
 * defaults to a single space character.
 * </p>
 * 
 * @see icecube.tools.ant.Ice3Tools
 * @see icecube.tools.ant.Ice3Projects
 * @see icecube.tools.ant.Ice3Packages
 */
public class Ice3Libs extends Task{

    private String libraryList ;

    private String property ;

    private String delimiters = Ice3Utilities.DEFAULT_DELIMITERS ;

    /**
     * A single space joins library names unless setSeparator overrides it.
     */
    private String separator = " " ;

    private final Ice3Utilities ice3utilities = new Ice3Utilities() ;

    public void execute() throws BuildException {
        if( null == property )
            throw new BuildException( "property attribute is required",
                                      getLocation() ) ;
        // Clearing the cache makes every execute rescan the tree, so a reused task instance never
        // reports a stale list.
        libraryList = null ;
        getProject().setProperty( property, getLibraryList() ) ;
    }

    /**
     * The names of the libraries. 
     * @return the libraries in the project tree.
     */
    private String getLibraryList() {
        // Because execute always clears the cache first, this branch only returns a list when the
        // method is called again without a reset.
        if( null != libraryList )
            return libraryList ;
        // Recalculate the library list.
        libraryList = Ice3Utilities.EMPTY_STRING ;
        // The parent directory of each enumerated file is treated as a project directory.
        for( Enumeration files = ice3utilities.getFiles( getProject().getBaseDir() ) ;
             files.hasMoreElements() ; ){
            File file = (File) files.nextElement() ;
            Properties props = ice3utilities.getProjectProperties( file.getParent() ) ;
            // A directory without readable project properties adds nothing to the list.
            if( null == props )
                continue ; // The project properties are not available.
            // Merges this project's used-libraries value into the accumulated list through
            // addNonDuplicates, passing on the configured delimiters and separator.
            libraryList = Ice3Utilities.addNonDuplicates( libraryList, 
                                                          props.getProperty( Ice3Utilities.PROJECT_USES_LIBS_PROP ),
                                                          delimiters, 
                                                          separator ) ;
        }
        return libraryList ;
    }

    /**
     *   Which characters are considered delimiters between names. The
     *   default value is " \t\n\r\f" (the whitespace set according
     *   to java.util.StringTokenizer).
     **/
    public void setDelimiters( String delimiters ) {
        this.delimiters = delimiters ;
    }

    /**
     * The name of the property in which the library list is stored.  The
     * name is required.
     **/
    public void setProperty( String property ) {
        this.property = property ;
    }

    /**
     * The optional string text to use as a separator character between
     * each output token.
     * <tt>" "</tt> is the default separator for libraries.
     **/
    public void setSeparator( String separator ) {
        this.separator = separator ;
    }
}
