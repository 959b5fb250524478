package icecube.tools.ant;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * <p>
 * Part of the IceCube build system.
 * Generate a list of packages (Java) used by projects
 * in the current directory tree. The tree is scanned 
 * for <tt>project.xml</tt> files and a package list is 
 * generated from them.
 * </p>
 * 
 * <p>
 * Accepts one property named <tt>property</tt> in which the 
 * package list will be returned <b>(required)</b>.
 * Accepts an optional property named <tt>delimiters</tt> which 
 * defaults to common whitespace characters as per <tt>java.util.StringTokenizer</tt>.
 * Accepts an optional property named <tt>separator</tt> which 
 * defaults to a single space character.
 * </p>
 * 
 * @see icecube.tools.ant.Ice3Libs
 * @see icecube.tools.ant.Ice3Projects
 * @see icecube.tools.ant.Ice3Tools
 */
public class Ice3Packages extends Task{

    private String packageList ;

    private String property ;

    private String delimiters = Ice3Utilities.DEFAULT_DELIMITERS ;

    /**
     * Package names are joined with a single space unless setSeparator changes it.
     */
    private String separator = " " ;

    private final Ice3Utilities ice3utilities = new Ice3Utilities() ;

    public void execute() throws BuildException {
        if( null == property )
            throw new BuildException( "property attribute is required",
                                      getLocation() ) ;
        // Resetting the cache forces a fresh scan on each execute, so repeated runs reflect the
        // current tree.
        packageList = null ;
        getProject().setProperty( property, getPackageList() ) ;
    }

    /**
     * The names of the packages. 
     * @return the packages in the project tree.
     */
    private String getPackageList() {
        // Execute always nulls the cache first, so this returns early only on a second call
        // without a reset.
        if( null != packageList )
            return packageList ;
        // Recalculate the package list.
        packageList = Ice3Utilities.EMPTY_STRING ;
        // Each enumerated file's parent directory is read as one project.
        for( Enumeration files = ice3utilities.getFiles( getProject().getBaseDir() ) ;
             files.hasMoreElements() ; ){
            File file = (File) files.nextElement() ;
            Properties props = ice3utilities.getProjectProperties( file.getParent() ) ;
            // A project whose properties cannot be loaded is skipped rather than failing the
            // build.
            if( null == props )
                continue ; // The project properties are not available.
            // Merges this project's package value into the accumulated list through
            // addNonDuplicates, using the configured delimiters and separator.
            packageList = Ice3Utilities.addNonDuplicates( packageList, 
                                                          props.getProperty( Ice3Utilities.PACKAGES_PROP ),
                                                          delimiters, 
                                                          separator ) ;
        }
        return packageList ;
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
     * The name of the property in which the package list is stored.  The
     * name is required.
     **/
    public void setProperty( String property ) {
        this.property = property ;
    }

    /**
     * The optional string text to use as a separator character between
     * each output token.
     * <tt>" "</tt> is the default separator for packages.
     **/
    public void setSeparator( String separator ) {
        this.separator = separator ;
    }
}
