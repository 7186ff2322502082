/*
 * Rejects a string containing any character in the bad-character set, which here holds only the
 * NUL character; a null string passes unchecked.
 */
package com.ibm.isim.rest.validation;

import java.util.HashSet;
import java.util.Set;

public class NullByteValidator implements IValidator<String> {
    private static Set<String> badChars = new HashSet<>();

    static {
        // add bad chars to the list
        badChars.add("\000");
    }
    public void validate(String arg) throws ValidationException {
        if (arg != null) {
            for (String badChar : badChars) {
                if (arg.contains(badChar)) {
                    // The message gives the offending character as hex, so a NUL reports as 0.
                    throw new ValidationException("Bad char: " + Integer.toHexString(badChar.charAt(0)));
                }
            }
        }
    }
}
