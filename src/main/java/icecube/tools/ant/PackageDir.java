/*
 * Ant task that stores a package name in slash form in a user property, for example icecube.tools
 * becomes icecube/tools; the property attribute is required.
 */
package icecube.tools.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;


public class PackageDir
    extends Task
{
    private String pack;
    private String property;
    
    public void setProperty(String property)
    {
        this.property = property;
    }
    
    public void setPackage(String pack)
    {
        this.pack = pack;
    }
    
    public void execute()
        throws BuildException
    {
        if (null == property) {
            throw new BuildException("property attribute is required",
                getLocation());
        }
        getProject().setUserProperty(property, pack.replace('.', '/'));
    }
}
