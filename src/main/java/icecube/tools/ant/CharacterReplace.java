/*
 * An Ant task that stores in a user property the source string with every occurrence of one
 * character replaced by another; execute reads only the first character of the old and new
 * attributes.
 */
package icecube.tools.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;


public class CharacterReplace
    extends Task
{
    private String oldChar;
    private String newChar;
    private String source;
    private String property;

    public void setOld(String oldChar)
    {
        this.oldChar = oldChar;
    }

    public void setNew(String newChar)
    {
        this.newChar = newChar;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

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
        // With old "ab", new "xy" and source "abcab", only 'a' is replaced by 'x', which gives
        // "xbcxb".
        getProject().setUserProperty(property,
            source.replace(oldChar.charAt(0), newChar.charAt(0)));
    }
}
