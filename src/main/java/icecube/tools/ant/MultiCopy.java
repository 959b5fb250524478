/*
 * Extends Ant's copy task so that each source file is copied once for every value in a
 * whitespace-separated list. Each value is substituted into the destination names through a
 * regular expression and replaces a filter token in the copied contents. The parent task builds
 * the source-to-destinations map; doFileOperations narrows that map to one entry, adds a one-off
 * filter set, and runs the parent copy once per value and source.
 */
package icecube.tools.ant;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.Copy;
import org.apache.tools.ant.types.FilterSet;

public class MultiCopy
    extends Copy
{
    private String files;
    private String regex;
    private String token;

    public MultiCopy()
    {
        super();
    }

    protected void doFileOperations()
    {
        if (null == files) {
            throw new BuildException("A files list must be " +
                "supplied in a \"files\" attribute.", getLocation());
        }
        StringTokenizer allValues = new StringTokenizer(files);
        // each pass copies one file, so the map holds only that one
        Hashtable allFiles = new Hashtable(fileCopyMap);
        while (allValues.hasMoreElements()) {
            String value = allValues.nextToken();
            Enumeration e = allFiles.keys();
            while (e.hasMoreElements()) {
                String fromFile = (String)e.nextElement();
                String[] toFiles = (String[])allFiles.get(fromFile);
                String[] newToFiles = new String[toFiles.length];
                for (int i = 0; i < toFiles.length; i++) {
                    // replaceAll treats the value as a replacement string, so a $ or backslash in
                    // it is special. Example: regex XX, destination out/XX.txt and files "a b"
                    // give out/a.txt and out/b.txt.
                    String toFile = toFiles[i].replaceAll(regex, value);
                    newToFiles[i] = toFile;
                }
                FilterSet tmpSet = new FilterSet();
                tmpSet.addFilter(token, value);
                getFilterSets().add(tmpSet);
                fileCopyMap.clear();
                fileCopyMap.put(fromFile, newToFiles);
                super.doFileOperations();
                // Removing the set after each copy keeps one value's token filter from applying to
                // the next copy.
                getFilterSets().remove(tmpSet);
            }
        }
    }
    
    public void setFiles(String files)
    {
        this.files = files;
    }
    
    public void setRegex(String regex)
    {
        this.regex = regex;
    }
    
    public void setToken(String token)
    {
        this.token = token;
    }
}
