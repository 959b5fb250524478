package icecube.tools.ant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * A task to set a cvs tag to a user property.
 **/
public class Ice3CvsTag extends Task{

    private static final String CVS_TAG_FILE = "CVS/Tag" ;

    private static final String UNKNOWN_TAG = "Unknown" ;

    private String property ;

    /**
     * The name of the property in which the CVS tag is stored.  The
     * name is required.
     **/
    public void setProperty( String property ) {
        this.property = property ;
    }

    /**
     * Perform the work of this task.
     **/
    public void execute() throws BuildException {
        if( null == property )
            throw new BuildException( "property attribute is required",
                                      getLocation() ) ;
        // A property already set by the user is left as it is.
        if( null != getProject().getUserProperty( property ) )
            return ;

        Project antProject = getProject() ;
        // A missing or unreadable tag file leaves the property set to "Unknown".
        String tag = UNKNOWN_TAG ;
        try{
            File file = new File( antProject.getBaseDir(), CVS_TAG_FILE ) ;
            FileReader fileReader = new FileReader( file ) ;
            BufferedReader inBuffer = new BufferedReader( fileReader ) ;
            // The first character of the first line is dropped and the rest is taken as the tag.
            tag = inBuffer.readLine().substring( 1 ) ;
        }
        catch( FileNotFoundException e ){
        }
        catch( IOException e ){ // including sub-class EOFException
        }
        antProject.setUserProperty( property, tag ) ;
    }
}
