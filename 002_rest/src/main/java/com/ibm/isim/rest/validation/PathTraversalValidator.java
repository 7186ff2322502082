/*
 * Rejects a request path whose meaning changes once the file system resolves it. The path is
 * canonicalised, and the check fails unless the canonical form still ends with the original text.
 * The comparison ignores case and runs after slashes become the platform separator. A null path
 * passes, and an IOException from resolution is rethrown as ValidationException.
 */
package com.ibm.isim.rest.validation;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

public class PathTraversalValidator implements IValidator<String>{
    private static final Logger LOGGER = Logger.getLogger(PathTraversalValidator.class.getName());

    @Override
    public void validate(String arg) throws ValidationException {
        if (arg != null) {
            LOGGER.log(Level.FINE, "Request Path: " + arg);

            try {
                String canonicalPath = (new File(arg)).getCanonicalPath();
                // quoteReplacement keeps a backslash separator from being read as an escape in the
                // replacement string.
                String fileSeparatorFixedPath = arg.replaceAll("/", Matcher.quoteReplacement(File.separator));
                // For example, on a slash-separated system "/a/../b" canonicalises to "/b", which
                // does not end with "/a/../b", so it fails.
                if (!canonicalPath.toUpperCase().endsWith(fileSeparatorFixedPath.toUpperCase())) {
                    LOGGER.log(Level.INFO, "Request Path: " + arg);
                    LOGGER.log(Level.INFO, "Canonical Path: " + canonicalPath);
                    LOGGER.log(Level.INFO, "File Separator fixed request path: " + fileSeparatorFixedPath);
                    LOGGER.log(Level.INFO, "Path Traversal observed for request path: " + arg);
                    throw new ValidationException("Traversal not allowed for request path: " + arg);
                }
            } catch (IOException ioe) {
                throw new ValidationException(ioe);
            }
        }
    }
}
