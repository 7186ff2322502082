package com.ibm.isim.rest.utils.config;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Utility class that used to pre-process the data in the filter to avoid joining the query or adding some additional data.
 *  It contains methods for sanitaizing the data according the IETF standards 
 * 
 */
public class FilterDataSanitizer 
{
	private final static String ESCAPE_CHARACTER = "\\"; //$NON-NLS-1$
	/**
	 * Insertion order of this LinkedHashMap is the replacement order used by
	 * replaceFilterEscapeSequences; a HashMap would not keep it.
	 */
	private static Map<String, String> ESCAPE_SEQUENCES = new LinkedHashMap<String, String>();
	
	// Initialise the escape sequences used to replace a character in the filter data
	// note the order of the sequences must be maintained, the escaped backslash is replaced last.	
	static
	{
		ESCAPE_SEQUENCES.put(ESCAPE_CHARACTER + "2a", "*"); //$NON-NLS-1$ //$NON-NLS-2$
		ESCAPE_SEQUENCES.put(ESCAPE_CHARACTER + "28", "("); //$NON-NLS-1$ //$NON-NLS-2$
		ESCAPE_SEQUENCES.put(ESCAPE_CHARACTER + "29", ")"); //$NON-NLS-1$ //$NON-NLS-2$
		ESCAPE_SEQUENCES.put(ESCAPE_CHARACTER + "00", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// Kept last so an escaped backslash cannot form a new sequence: "\5c2a" becomes "\2a", not
		// "*".
		ESCAPE_SEQUENCES.put(ESCAPE_CHARACTER + "5c", ESCAPE_CHARACTER); //$NON-NLS-1$
	}
	
	/**  Replace the escape sequence in the data with their unescape value
	 * 
	 * @param data The data containing escape sequences
	 * @return The data with the escape sequences replaced
	 */
	public static String replaceFilterEscapeSequences(String data)
	{
		// Replace each escape sequence in turn, the regex needs the backslash escaped
		for(String escape : ESCAPE_SEQUENCES.keySet())
		{
			String replaceWith = ESCAPE_SEQUENCES.get(escape);
			// The pattern is a literal backslash followed by the hex digits, matched
			// case-sensitively, so only lowercase forms such as "\2a" are replaced.
			// quoteReplacement stops the lone backslash value from being read as a replacement
			// escape.
			data = data.replaceAll(ESCAPE_CHARACTER + escape, Matcher.quoteReplacement(replaceWith));
		}			
		// For a value produced by sanitizeValue(x, false), this gives back x with any NUL
		// characters dropped, since "\00" maps to the empty string.
		return data;
	}
	
	/**
	 * Sanitize the value using the standard RFC.
	 * <p/>
	 * According to RFC 1779
	 * <ul>
	 * <li> the values must escaped with a "\" so ",+,<,>,;,\," are escaped 
	 * <li>Distinguished Name Strings must escape all leading or trailing spaces Or a leading # character.
	 * <li>The space character is legal but discouraged in the middle of a string.
	 * </ul>
	 * 
	 * @param value The value to sanitize
	 * 
	 * @return The sanitized value
	 */
    public final static String sanitizeDN(String value) 
    {
        if (value == null)		
            return null;
        
        StringBuilder buf = new StringBuilder();
        
        // The length check guards charAt on an empty value, which comes back as an empty string.
        // Example: "#a,b " becomes "\#a\,b\ ".
        if ((value.length() > 0) && ((value.charAt(0) == ' ') || (value.charAt(0) == '#'))) // Escape a leading space or '#'
            buf.append('\\');
        
       
        for (int idx=0; idx<value.length(); idx++)
        {
            char c = value.charAt(idx);
            switch (c) 
            {
            case ',': // Refer to RFC 1779 (section 2.3)
                buf.append("\\,");
                break;
            case '>':
                buf.append("\\>");
                break;
            case '<':
                buf.append("\\<");
                break;
            case '"':
                buf.append("\\\"");
                break;
            case ';':
                buf.append("\\;");
                break;
            // The backslash is doubled so an escape already in the value stays literal.
            case '\\':
                buf.append("\\\\");
                break;
            case '+':
                buf.append("\\+");
                break;
            default:
                buf.append(c);
            }
        }
        
        // Escape a trailing space
        if ((value.length() > 1) && value.charAt(value.length()-1) == ' ')
            buf.insert(buf.length()-1, '\\');
        
        // The trailing-space backslash goes before the buffer's last character, which is that
        // space because spaces are copied unchanged. Requiring a length above one leaves a lone "
        // " as "\ " instead of escaping it twice.
        return buf.toString();
    }
	/**
	 * Sanitize the data within an search value. i.e. convert some of the special (cannot be input) characters the the equivalent in the value string.
	 * <p> To sanitize the value we convert the following values
	 * <ul>
	 * <li>"(" to: \28 -decimal 40
	 * <li>"*" to: \2a - decimal 42 ,skipped if WildCard is allowed
	 * <li>")" to: \29	- decimal 41
	 * <li>"\" to: \5c -decimal 92
	 * <li>nul to: \00 -decimal 0
	 * </ul> 
	 *
	 * 
	 * @param data The value to sanitize
	 * @param allowWildCard Whether the '*' character is kept unescaped
	 * @return The sanitized value, or null if the data is null
	 */
	public final static String sanitizeValue(String data, boolean allowWildCard)
	{
		// Sanitize the value as per the RFC replacing each special character with the correct escape sequence.
		StringBuilder sb = new StringBuilder();
		
		if(data != null)
		{
                    for(int i = 0; i < data.length(); ++i) 
                    {
                        char val = data.charAt(i);
			switch(val) 
			{
                            // With allowWildCard false, "a*(b)" becomes "a\2a\28b\29"; with true
                            // it becomes "a*\28b\29".
                            case '*':
                                // In case wild card is allowed the '*' is kept as is, otherwise it is escaped as "\\2a"
                                if (!allowWildCard)
                                {
                                	sb.append("\\2a"); //$NON-NLS-1$
                                	break;
                                }
                                else
                                {
                                	sb.append(val);
                                	break;
                                }
                            case '\\':
                                sb.append("\\5c"); //$NON-NLS-1$
                                break;
                            case '(':
                                sb.append("\\28"); //$NON-NLS-1$
                                break;
                            case ')':
                                sb.append("\\29"); //$NON-NLS-1$
                                break;
                            // case 0 matches the NUL character U+0000.
                            case 0:
                                sb.append("\\00"); //$NON-NLS-1$
                                break;
                            default:
                                sb.append(val);
			}
                    }
		}
		// Null input gives null; empty input gives "".
		return data == null ? null : sb.toString();
	}
	/*
	 * Sanitizes the filter wildcard, currently only the '*' is escaped. 
	 * 
	 * @param data
	 */
	public final static String sanitizeWildCard(String data)
	{
		// Sanitize the value as per the RFC replacing the wildcard with the correct escape sequence.
		StringBuilder sb = new StringBuilder();
		
		if(data != null)
		{
                    for(int i = 0; i < data.length(); ++i) 
                    {
                        char val = data.charAt(i);
			switch(val) 
			{
                            // Only '*' is escaped; backslashes and parentheses pass through, so
                            // "a*\28" becomes "a\2a\28".
                            case '*':
        								sb.append("\\2a"); //$NON-NLS-1$
        								break;
                            default:
                                sb.append(val);
			}
                }
		}
		// Null input gives null.
		return data == null ? null : sb.toString();
	}


}
