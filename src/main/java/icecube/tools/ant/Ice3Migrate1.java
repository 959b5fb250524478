package icecube.tools.ant;

import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Perform migration to schema 1 for IceCube.
 **/
public class Ice3Migrate1 extends Task{

    /**
     * Dependencies starting with this relative path count as tools and lose the prefix. For
     * example, "../tools/lib/junit.jar" (prefix length 13) becomes "junit.jar".
     */
    private static final String TOOLS_LIB = "../tools/lib/" ;

    private static final int TOOLS_LIB_LENGTH = TOOLS_LIB.length() ;

    private static final String OLD_PROJECT_NAME_PROP = "project" ;

    private static final String NEW_PROJECT_NAME_PROP = "project.name" ;

    private static final String OLD_DEFAULT_PACKAGE_PROP = "default_package" ;

    private static final String NEW_DEFAULT_PACKAGE_PROP = "project.packages.default" ;

    /**
     * When non-null, every read and write goes to this object instead of the Ant project.
     */
    private Properties properties ;

    /**
     * Construct the object for property transforms.
     */
    public Ice3Migrate1() {
    }

    /**
     * Construct the object for property transforms.
     */
    public Ice3Migrate1(Properties properties) {
        // Use this constructor to migrate a standalone Properties object without touching project
        // properties.
        this.properties = properties ;
    }

    /**
     * Perform the transformations necessary for Schema 1.
     */
    public void execute() throws BuildException {
        transformProperty( OLD_PROJECT_NAME_PROP, NEW_PROJECT_NAME_PROP ) ;
        transformProperty( OLD_DEFAULT_PACKAGE_PROP, NEW_DEFAULT_PACKAGE_PROP ) ;
        transformDependencies( "project.dependencies", 
                               Ice3Utilities.PROJECT_USES_LIBS_PROP, 
                               Ice3Utilities.PROJECT_USES_TOOLS_PROP ) ;
        transformDependencies( "test.dependencies", 
                               Ice3Utilities.TEST_USES_LIBS_PROP, 
                               Ice3Utilities.TEST_USES_TOOLS_PROP ) ;
    }

    private String getProperty( String name ) {
        // Reads come from the same place that the transforms write to.
        if( null != properties )
            return properties.getProperty( name ) ;
        return getProject().getProperty( name ) ;
    }

    /**
     * Convert the dependencies from the "jar" list to separate lists of libraries
     * and tools.
     * @param dependencyProperty The old property with the uses items in a single list.
     * @param libsProperty The new property.
     * @param toolsProperty The new property.
     */
    private void transformDependencies( String dependencyProperty, 
                                        String libsProperty, 
                                        String toolsProperty ) {
        // If the new properties are set, don't modify them.
        if( (null != getProperty( libsProperty )) ||
            (null != getProperty( toolsProperty )) )
            return ;
        StringBuffer usesLibs = new StringBuffer() ;
        StringBuffer usesTools = new StringBuffer() ;
        String projectDependencies = getProperty( dependencyProperty ) ;
        if( null != projectDependencies ){
            // The default tokenizer splits on whitespace, so entries may be separated by any run
            // of spaces, tabs or newlines.
            for( StringTokenizer dependencies = new StringTokenizer( projectDependencies ) ;
                 dependencies.hasMoreTokens() ; ){
                String dependency = dependencies.nextToken() ;
                // Dependencies below the tools library directory are tools, all others are libraries.
                if( dependency.startsWith( TOOLS_LIB ) ){
                    // A space goes only between entries, so neither list starts or ends with one.
                    if( 0 != usesTools.length() )
                        usesTools.append( ' ' ) ;
                    usesTools.append( dependency.substring( TOOLS_LIB_LENGTH ) ) ;
                }
                else {
                    if( 0 != usesLibs.length() )
                        usesLibs.append( ' ' ) ;
                    usesLibs.append( dependency ) ;
                }
            }
        }
        // Both new properties are written even when empty. That marks the migration as done,
        // because the check above then returns early on any later run.
        if( null != properties ){
            properties.setProperty( libsProperty, usesLibs.toString() ) ;
            properties.setProperty( toolsProperty, usesTools.toString() ) ;
        }
        else {
            getProject().setProperty( libsProperty, usesLibs.toString() ) ;
            getProject().setProperty( toolsProperty, usesTools.toString() ) ;
        }
    }

    /**
     * Convert one very simple property to another.
     * @param oldProperty The old property.
     * @param newProperty The new property.
     */
    private void transformProperty( String oldProperty, String newProperty ) {
        // If the new property is set, it was set by either the user or a schema 1 project.
        if( null != getProperty( newProperty ) )
            return ;
        // No old property means nothing to do.
        String valueOfOld = getProperty( oldProperty ) ;
        // An unset old property leaves the new one unset as well.
        if( null == valueOfOld )
            return ;
        // The old property is left in place, and only the new name is added.
        if( null != properties )
            properties.setProperty( newProperty, valueOfOld ) ;
        else 
            getProject().setProperty( newProperty, valueOfOld ) ;
    }
}
