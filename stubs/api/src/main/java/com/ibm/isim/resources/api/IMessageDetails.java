// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.resources.api;

import java.util.Locale;
import java.util.logging.Level;

/**
 * A message of a text bundle, with its inserts already bound.
 */
public interface IMessageDetails {

	/** How serious a message is; callers send the first letter of the name ("I", "W", "E"). */
	enum Severity {
		INFO, WARNING, ERROR
	}

	/** @return the message key, e.g. "com.ibm.isim.rest.server.INTERNAL_ERROR" */
	String getKey();

	/** @return the message id, e.g. "CTGIMO001" */
	String getId();

	/** @return the severity, or null when the message has none */
	Severity getSeverity();

	/** @return the log level matching the severity, used to log the message */
	Level getLevel();

	/** @return the text in the server's default locale, inserts filled in */
	String getText();

	/** @return the text in the given locale (or the closest one the bundle has), inserts filled in */
	String getText(Locale locale);

	/** @return the inserts of the message; an empty array when there are none, never null */
	Object[] getInserts();
}
