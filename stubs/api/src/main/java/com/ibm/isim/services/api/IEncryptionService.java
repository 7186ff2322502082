// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api;

/**
 * Encrypts short strings with the server's key: the REST module's last-activity cookie, and
 * the access tokens (search filter tokens, object class names) the server's pages hand to
 * clients. Registered as an OSGi service.
 */
public interface IEncryptionService {

	/**
	 * @return the encrypted text, printable (e.g. Base64)
	 */
	String encryptString(String clearText);

	/**
	 * @return the clear text of a string made by {@link #encryptString}
	 * @throws RuntimeException (e.g. IllegalArgumentException) when the text was not made by
	 *             encryptString with this server's key; callers catch it
	 */
	String decryptString(String encryptedText);
}
