/*
 * Ant task that sets a user property to a platform name made of the os.name and os.arch properties
 * joined by a hyphen, with all spaces removed. Any os.name starting with Window is reported as
 * cygwin. A property that is already a user property is left unchanged.
 */
package icecube.tools.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class Platform
    extends Task
{
    private static final String WINDOWS_PREFIX = "Window";
    private static final String CYGWIN_OS_NAME = "cygwin";
    private String property;

    public void setProperty(String property)
    {
        this.property = property;
    }

    public void execute()
        throws BuildException
    {
        if (null == property) {
            throw new BuildException("property attribute is required",
                getLocation());
        }
        if (null != getProject().getUserProperty(property)) {
            return;
        }

        Project antProject = getProject();

        String osName = antProject.getProperty("os.name");
        if (osName.startsWith(WINDOWS_PREFIX)) {
            osName = CYGWIN_OS_NAME;
        }

        StringBuffer platform = new StringBuffer(osName + '-' +
            antProject.getProperty("os.arch"));

        // Deletes spaces in place, advancing i only past kept characters, so Mac OS X-ppc becomes
        // MacOSX-ppc.
        int finished = platform.length();
        for (int i = 0; finished != i;) {
            if (' ' == platform.charAt(i)) {
                platform.deleteCharAt(i);
                --finished;
            }
            else {
                ++i;
            }
        }

        antProject.setUserProperty(property, platform.toString());
    }
}
