package icecube.tools.ant;

import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * A task to take a list of words and decorate each word with a prefix or suffix of choice.
 **/
public class ExtendTokens extends Task{

    private String delimiters = " \t\n\r\f" ;

    private boolean dropnulls ;

    private String prefix = "" ;

    private String property ;

    private String separator ;

    private String suffix = "" ;

    private String source = "" ;

    /**
     * Perform the work of this task.
     **/
    public void execute() throws BuildException {
        if( null == property )
            throw new BuildException( "property attribute is required",
                                      getLocation() ) ;

        StringBuffer result = new StringBuffer() ;
        // Passing true makes the tokenizer return each delimiter as its own one-character token,
        // so every delimiter can be copied or replaced one for one.
        StringTokenizer tokens = new StringTokenizer( source, delimiters, true ) ;
        // Starts as true so delimiters at the very start of the source count as null tokens and
        // are dropped when dropnulls is set.
        boolean  previousWasDelimiter = true ;

        while( tokens.hasMoreTokens() ){
            String token = tokens.nextToken() ;
            // Word tokens never contain delimiter characters, so only a delimiter token is found
            // in the delimiter set.
            boolean isDelimitor = (-1 == delimiters.indexOf( token )) ? false : true ;
            if( isDelimitor ){
                // With dropnulls, a delimiter is dropped when it follows another delimiter or
                // opens the source. The first delimiter after a word is still kept, so "a  b"
                // gives "a b" and "  a" gives "a".
                if( previousWasDelimiter && dropnulls );
                else if( null != separator )
                    result.append( separator ) ;
                else
                    result.append( token ) ;
                previousWasDelimiter = true ;
            }
            else {
                // For example, prefix "-I" with source "x y" gives "-Ix -Iy".
                result.append( prefix ) ;
                result.append( token ) ;
                result.append( suffix ) ;
                previousWasDelimiter = false ;
            }
        }
        getProject().setProperty( property, result.toString() ) ;
    }

    /**
     * Set which characters are considered delimiters between words.  The
     * default value is " \t\n\r\f" (the whitespace set according to
     * java.util.StringTokenizer).
     **/
    public void setDelimiters( String delimiters ) {
        this.delimiters = delimiters ;
    }

    /**
     *   Set to "true" to strip all null tokens.  In other words,
     *   set to "true" to strip extra delimiters within a space
     *   separated list of words.
     **/
    public void setDropnulls( boolean dropnulls ) {
        this.dropnulls = dropnulls ;
    }

    /**
     * The optional string text to place at the front of each output
     * token. The default prefix is an empty string -- the prefix is not
     * required.
     **/
    public void setPrefix( String prefix ) {
        this.prefix = prefix ;
    }

    /**
     * The name of the property in which the word list is stored.  The
     * name is required.
     **/
    public void setProperty( String property ) {
        this.property = property ;
    }

    /**
     * The optional string text to use as a separator character between
     * each output token.  By default, the separator character is that
     * same one that marked the input token's beginning.
     **/
    public void setSeparator( String separator ) {
        // Only a one-character separator is accepted. It then replaces each delimiter that is
        // kept.
        if( 1 != separator.length() )
            throw new BuildException( "separator must be a single character",
                                      getLocation() ) ;
        this.separator = separator ;
    }

    /**
     * The list of words to be enumerated.
     **/
    public void setSource( String source ) {
        this.source = source ;
    }

    /**
     * The optional string text to place at the end of each output
     * token.  The default suffix is an empty string -- the suffix is
     * not required.
     **/
    public void setSuffix( String suffix ){
        this.suffix = suffix ;
    }

}
