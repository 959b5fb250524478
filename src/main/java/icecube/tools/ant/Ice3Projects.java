package icecube.tools.ant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Generate an ordered list of the projects
 * in the current directory tree. The tree is scanned 
 * for project files and the ordering is 
 * generated from the dependencies.
 */
public class Ice3Projects extends Task{

    private static final String DEPENDENCIES_MKVAR = "USES_PROJECTS" ;

    private static final String MAKEFILE_CONTINUATION = "\\" ;

    private static final String JAR_SUFFIX = ".jar" ;

    private static final int JAR_SUFFIX_LENGTH = JAR_SUFFIX.length() ;

    private static final String EMPTY_STRING = "" ;

    private static final String DEPENDENCY_SEP = " " ;

    private String property ;

    private String delimiters = Ice3Utilities.DEFAULT_DELIMITERS ;

    private String separator = " " ;

    private final HashMap rankings = new HashMap() ;

    private String projectOrdering ;

    private final Ice3Utilities ice3utilities = new Ice3Utilities() ;

    /**
     * Maintain information about a project and its current place in a dependency rank.
     **/
    private static class ProjectRanking{

        final String name ;

        final String directory ;

        /**
         * Compared by identity only. It holds the marker of the pass in getProjectOrder that
         * placed this project.
         */
        Object rank ;

        /**
         * Becomes null once the project is placed, which is how getProjectOrder tells placed
         * projects apart, so an unplaced project must never hold null here.
         */
        String dependencies ;

        /**
         * Known dependencies not yet placed. The project is placed once this list is empty.
         */
        ArrayList otherRankings ;

        private ProjectRanking( String  name, String directory, String dependencies ){
            this.name = name ;
            this.directory = directory ;
            this.dependencies = dependencies ;
        }
    }

    /**
     * Remember all new dependencies for a single project.  This will enable
     * multiple makefiles to specify the same project's dependencies.
     * @param projectName the name of the project (not the path).
     * @param directory the directory in which the project's makefile or project file was 
     *        found.
     * @param dependencies the new list of dependencies to be recorded.
     **/
    public void addProjectDependencies( String projectName, 
                                        String directory, 
                                        String dependencies ){
        // A project with no name is ignored.
        if( (null == projectName) || (0 == projectName.length()) )
            return ;
        // Later entries for a known project only append dependencies. The directory recorded first
        // is kept.
        if( rankings.containsKey( projectName ) ){
            if( (null == dependencies) || (0 == dependencies.length()) )
                return ;
            ProjectRanking existingProject = (ProjectRanking) rankings.get( projectName ) ;
            existingProject.dependencies += DEPENDENCY_SEP + dependencies ;
        }
        else {
            // Null becomes an empty string because null dependencies mark a project as already
            // placed in getProjectOrder.
            if( null == dependencies ){
                rankings.put( projectName, 
                              new ProjectRanking( projectName, directory, EMPTY_STRING ) ) ;
            }
            else {
                rankings.put( projectName, 
                              new ProjectRanking( projectName, directory, dependencies ) ) ;
            }
        }
    }

    /**
     * Perform the work of this task.
     **/
    public void execute() throws BuildException {
        if( null == property )
            throw new BuildException( "property attribute is required",
                                      getLocation() ) ;
        setupProjects() ;
        getProject().setProperty( property, getProjectOrder() ) ;
    }

    /**
     * Find all projects and prepare them for ordering.
     **/
    private void setupProjects() {
        // Clearing the cached ordering makes getProjectOrder recompute it from the rankings.
        projectOrdering = null ;
        for( Enumeration files = ice3utilities.getFiles( getProject().getBaseDir() ) ;
             files.hasMoreElements() ; ){
            File file = (File) files.nextElement() ;
            String filename = file.getName() ;
            // Properties are looked up by the file's directory, so every indicator file in one
            // directory yields the same project name.
            Properties props = ice3utilities.getProjectProperties( file.getParent() ) ;
            if( null == props )
                continue ; // The project properties are not available.
            String projectName = props.getProperty( Ice3Utilities.PROJECT_NAME_PROP ) ;
            // Both the library and the test dependencies count toward the ordering.
            if( Ice3Utilities.PROJECT_XML.equals( filename ) || 
                Ice3Utilities.PROJECT_PROPERTIES.equals( filename ) ){
                addProjectDependencies( projectName, 
                                        file.getParent(), 
                                        props.getProperty( Ice3Utilities.PROJECT_USES_LIBS_PROP ) ) ;
                addProjectDependencies( projectName, 
                                        file.getParent(), 
                                        props.getProperty( Ice3Utilities.TEST_USES_LIBS_PROP ) ) ;
            }
            else if( Ice3Utilities.PROJECT_MAKEFILE.equals( filename ) ){
                FileReader input = null ;
                StringBuffer dependencies ;
                boolean done = false ;
                boolean usingLines = false ;
                String line ;
                int lengthToCopy ;
                try{
                    dependencies = new StringBuffer() ;
                    // The scanner's names are relative to the base directory.
                    input = new FileReader( new File( getProject().getBaseDir(), file.getPath() ) ) ;
                    BufferedReader reader = new BufferedReader( input ) ;
                    for( line = reader.readLine() ; ! done && (null != line) ; 
                         line = reader.readLine() ){
                        line = line.trim() ;
                        // The list starts after the first '=' on the line that begins with
                        // USES_PROJECTS.
                        if( ! usingLines && line.startsWith( DEPENDENCIES_MKVAR ) ){
                            int start = 1 + line.indexOf( '=' );
                            // Without '=' reading stops and nothing is recorded for this makefile.
                            if( 0 == start ){
                                done = true ;
                                continue ;
                            }
                            line = line.substring( start ).trim() ;
                            usingLines = true ;
                        }
                        if( usingLines ){
                            lengthToCopy = line.length() ;
                            // A trailing backslash continues the list on the next line. The
                            // backslash is dropped and the pieces are joined with nothing added,
                            // so "USES_PROJECTS = a b \" followed by "c" gives "a b c", while "a
                            // b\" followed by "c" gives "a bc".
                            if( line.endsWith( MAKEFILE_CONTINUATION ) )
                                --lengthToCopy ;
                            else
                                done = true ;
                            dependencies.append( line.substring( 0, lengthToCopy ) ) ;
                        }
                    }
                    if( usingLines )
                        addProjectDependencies( projectName, 
                                                file.getParent(),
                                                dependencies.toString() ) ;
                }
                catch( FileNotFoundException e ){
                    // Read failures are reported on standard output and this makefile's
                    // dependencies are skipped.
                    System.out.println( e.toString() ) ;
                }
                catch( IOException e ){
                    System.out.println( e.toString() ) ;
                }
                finally {
                    if( null != input ){
                        try {
                            input.close() ;
                        }
                        catch( IOException e ){
                        }
                    }
                }
            }
        }
    }

    /**
     * Calculate an ordering list for the projects.
     * @return a properly formatted (according to the rules associated with this task)
     *         list of projects in legal order with all dependencies linked to earlier 
     *         projects.  Other projects may exist in the list, but no project will be
     *         dependent on another project unless a dependency exists earlier in the list.
     **/
    public String getProjectOrder(){
        // The ordering is computed once and kept until setupProjects runs again.
        if( null != projectOrdering )
            return projectOrdering ;
        if( 0 == rankings.size() ){
            projectOrdering = EMPTY_STRING ;
            return projectOrdering ;
        }
        ProjectRanking currentProject ;
        Collection values = rankings.values() ;
        Iterator projects = values.iterator() ;
        // Initialize the other ranking list.
        while( projects.hasNext() ){
            currentProject = (ProjectRanking) projects.next() ;
            currentProject.rank = null ;
            currentProject.otherRankings = new ArrayList() ;
        }
        // Record all links between dependent projects.  Not all items in the linked list will be
        // completed projects.
        for( projects = values.iterator() ; projects.hasNext() ; ){
            currentProject = (ProjectRanking) projects.next() ;
            for( StringTokenizer dependencies = 
                     new StringTokenizer( currentProject.dependencies, delimiters, true ) ; 
                 dependencies.hasMoreTokens() ; ){
                String dependentProject = dependencies.nextToken() ;
                boolean isDelimitor = (-1 == delimiters.indexOf( dependentProject )) ? false : true ;
                if( ! isDelimitor ){
                    // A trailing ".jar" is stripped, so "core.jar" names project core. Names that
                    // are not scanned projects are ignored, as are the delimiter tokens that
                    // returnDelims brings back.
                    if( dependentProject.endsWith( JAR_SUFFIX ) )
                        dependentProject = dependentProject.substring( 0, dependentProject.length() - JAR_SUFFIX_LENGTH ) ;
                    ProjectRanking dependency = (ProjectRanking) rankings.get( dependentProject ) ;
                    if( null != dependency )
                        currentProject.otherRankings.add( dependency ) ;
                }
            }
        }
        StringBuffer result = new StringBuffer() ;
        Collection ranks = new ArrayList() ;
        // Each pass gets a fresh marker object. previousRank starts as a marker that no project
        // carries.
        Object previousRank = new Object() ;
        ranks.add( previousRank ) ;
        // Each pass places every unplaced project whose known dependencies were all placed in
        // earlier passes, and the loop ends after a pass that places none. Projects in a
        // dependency cycle, or depending on themselves, are never placed and are left out of the
        // result. Example: a uses nothing, b uses "a.jar" and c uses "a b". The passes place a,
        // then b, then c, giving "dirA dirB dirC".
        for( boolean stillWorking = true ; stillWorking ; ){
            stillWorking = false ;
            Object currentRank = new Object() ;
            ranks.add( currentRank ) ;
            // Projects placed in the same pass follow HashMap iteration order, which is
            // unspecified.
            for( projects = values.iterator() ; projects.hasNext() ; ){
                currentProject = (ProjectRanking) projects.next() ;
                if( null == currentProject.dependencies )
                    // Already ranked.
                    continue ;
                // Remove already processed dependencies.
                ListIterator dependencies = currentProject.otherRankings.listIterator() ;
                while( dependencies.hasNext() ){
                    ProjectRanking dependency = (ProjectRanking) dependencies.next() ;
                    // Only dependencies placed in the previous pass are cleared, so one placed in
                    // this pass still blocks until the next. Every unplaced project is visited in
                    // each pass, so no placed dependency is missed.
                    if( previousRank == dependency.rank )
                        dependencies.remove() ;
                }
                // Projects whose dependencies have all been met are ready for addition to the output list.
                if( (0 == currentProject.otherRankings.size()) && (null != currentProject.dependencies) ){
                    currentProject.rank = currentRank ;
                    currentProject.dependencies = null ;
                    if( 0 != result.length() )
                        result.append( separator ) ;
                    // The output holds directories, not project names.
                    result.append( currentProject.directory ) ;
                    stillWorking = true ;
                }
            }
            // Complete progress to the next rank.
            previousRank = currentRank ;
        }
        projectOrdering = result.toString() ;
        return projectOrdering ;
    }

    /**
     *   Which characters are considered delimiters between names. The
     *   default value is " \t\n\r\f" (the whitespace set according
     *   to java.util.StringTokenizer).
     **/
    public void setDelimiters( String delimiters ) {
        // These delimiters split the dependency lists in getProjectOrder.
        this.delimiters = delimiters ;
    }

    /**
     * The name of the property in which the project list is stored.  The
     * name is required.
     **/
    public void setProperty( String property ) {
        this.property = property ;
    }

    /**
     * The optional string text to use as a separator character between
     * each output token.
     * <tt>" "</tt> is the default separator for projects.
     **/
    public void setSeparator( String separator ) {
        // The separator goes only between entries, never before the first.
        this.separator = separator ;
    }

}
