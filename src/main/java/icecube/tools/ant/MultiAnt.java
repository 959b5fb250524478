package icecube.tools.ant;

import java.io.File;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.Ant;

/**
 * A simple wrapper Task around a regular &lt;ant /&gt; task.  This class 
 * enables multiple calls to an external Ant file.
 **/
public class MultiAnt extends Ant {
    
    private String dirs ;

    /**
     * Executes a list of new Ant objects with the current Ant's configuration.
     */
    public void execute() throws BuildException {
        if( null == dirs )
            throw new BuildException( "A directory list must be supplied in a \"dirs\" attribute.",
                                      getLocation() ) ;
        // Directory names are whitespace-separated and resolved against the project base
        // directory.
        for( StringTokenizer allValues = new StringTokenizer( dirs ) ; 
             allValues.hasMoreElements() ; ){
            File dir = new File( getProject().getBaseDir(), allValues.nextToken() ) ;
            // The directory is reset before each run so every call uses the inherited
            // configuration in that directory. The last directory stays set afterwards.
            setDir( dir ) ;
            super.execute() ;
        }
    }

    /**
     * List all sub-projects on which to call the task supplied in "target".
     */
    public void setDirs( String dirs ) {
        this.dirs = dirs ;
    }
}
