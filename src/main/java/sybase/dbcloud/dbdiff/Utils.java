package sybase.dbcloud.dbdiff;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Message formatting and the quoting helpers shared by the dbdiff classes.
 */
class Utils
{
    private static final String BUNDLE_NAME = DbdiffResourceBundle.class.getName();

    /**
     * Formats the message of the given key from the DbdiffResourceBundle family for the default
     * locale. The messages use single quotes as plain text, so they are doubled before
     * MessageFormat reads the pattern.
     */
    static String messageFormat( String key, Object... args )
    {
        String pattern = ResourceBundle.getBundle( BUNDLE_NAME ).getString( key );
        // Without the doubling, a message like "can't alter {0}" would start a quoted section at
        // the quote and leave {0} unreplaced.
        return new MessageFormat( pattern.replace( "'", "''" ), Locale.getDefault() ).format( args );
    }

    static String addDoubleQuotes( String s )
    {
        // Embedded double quotes are left as they are.
        return '"' + s + '"';
    }

    /**
     * Removes one pair of enclosing double quotes; a name without them is returned as it is.
     */
    static String removeDoubleQuotes( String s )
    {
        // Null passes through unchanged, and so does a lone ".
        return isEnclosedIn( s, '"' ) ? s.substring( 1, s.length() - 1 ) : s;
    }

    /**
     * Makes a SQL string literal: enclosing single quotes, with embedded quotes doubled.
     */
    static String addSingleQuotes( String s )
    {
        // Example: it's gives 'it''s'.
        return '\'' + s.replace( "'", "''" ) + '\'';
    }

    /**
     * Turns a SQL string literal back into its text; null and unquoted text are returned as they
     * are.
     */
    static String removeSingleQuotes( String s )
    {
        // Example: 'it''s' gives it's.
        return isEnclosedIn( s, '\'' ) ? s.substring( 1, s.length() - 1 ).replace( "''", "'" ) : s;
    }

    /**
     * Null-safe comparison; two nulls are equal, a null and a string are not.
     */
    static boolean stringsEqual( String s1, String s2, boolean caseSensitive )
    {
        if ( s1 == null || s2 == null ) {
            return s1 == s2;
        }
        return caseSensitive ? s1.equals( s2 ) : s1.equalsIgnoreCase( s2 );
    }

    static String stripTrailingWhitespace( String s )
    {
        int end = s.length();
        // Empty or all white space input gives the empty string.
        while ( end > 0 && Character.isWhitespace( s.charAt( end - 1 ) ) ) {
            end--;
        }
        return s.substring( 0, end );
    }

    private static boolean isEnclosedIn( String s, char quote )
    {
        // At least two characters, so a lone quote character is not taken as an empty quoted
        // string.
        return s != null && s.length() >= 2 && s.charAt( 0 ) == quote && s.charAt( s.length() - 1 ) == quote;
    }
}
