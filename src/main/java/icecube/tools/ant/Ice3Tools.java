package icecube.tools.ant;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * <p>
 * Part of the IceCube build system.
 * Generate a list of tools used by projects 
 * in the current directory tree. 
 * The tree is scanned for <tt>project.xml</tt> files and a tool list is 
 * generated from the dependencies.
 * </p>
 * 
 * <p>
 * Accepts one property named <tt>property</tt> in which the 
 * tool list will be returned <b>(required)</b>.
 * Accepts an optional property named <tt>delimiters</tt> which 
 * defaults to common whitespace characters as per <tt>java.util.StringTokenizer</tt>.
 * Accepts an optional property named <tt>separator</tt> which 
 * defaults to a single space character.
 * </p>
 * 
 * @see icecube.tools.ant.Ice3Libs
 * @see icecube.tools.ant.Ice3Packages
 * @see icecube.tools.ant.Ice3Projects
 */
public class Ice3Tools extends Task{

    private String toolList ;

    private String property ;

    private String delimiters = Ice3Utilities.DEFAULT_DELIMITERS ;

    /**
     * Tool names are joined by a single space unless setSeparator overrides it.
     */
    private String separator = " " ;

    private final Ice3Utilities ice3utilities = new Ice3Utilities() ;

    public void execute() throws BuildException {
        if( null == property )
            throw new BuildException( "property attribute is required",
                                      getLocation() ) ;
        // Nulling the cache forces getToolList to rescan the tree, so a reused task does not keep
        // an earlier result.
        toolList = null ;
        getProject().setProperty( property, getToolList() ) ;
    }

    /**
     * The names of the tools. 
     * @return the tools in the project tree.
     */
    private String getToolList() {
        // Since execute clears the cache before calling here, this early return applies only to a
        // repeated call without a reset.
        if( null != toolList )
            return toolList ;
        // Recalculate the tool list.
        toolList = Ice3Utilities.EMPTY_STRING ;
        // Every enumerated file's parent directory is taken as a project directory.
        for( Enumeration files = ice3utilities.getFiles( getProject().getBaseDir() ) ;
             files.hasMoreElements() ; ){
            File file = (File) files.nextElement() ;
            Properties props = ice3utilities.getProjectProperties( file.getParent() ) ;
            // A project with no available properties contributes no tools.
            if( null == props )
                continue ; // The project properties are not available.
            // Merges this project's used-tools value into the running list through
            // addNonDuplicates, passing the configured delimiters and separator.
            toolList = Ice3Utilities.addNonDuplicates( toolList, 
                                                          props.getProperty( Ice3Utilities.PROJECT_USES_TOOLS_PROP ),
                                                          delimiters, 
                                                          separator ) ;
        }
        return toolList ;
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
     * The name of the property in which the tool list is stored.  The
     * name is required.
     **/
    public void setProperty( String property ) {
        this.property = property ;
    }

    /**
     * The optional string text to use as a separator character between
     * each output token.
     * <tt>" "</tt> is the default separator for tools.
     **/
    public void setSeparator( String separator ) {
        this.separator = separator ;
    }
}
