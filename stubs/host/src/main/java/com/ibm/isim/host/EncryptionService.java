// Stand-in: the host's encryption of short strings: AES-GCM with a key made at start.
package com.ibm.isim.host;

import com.ibm.isim.services.api.IEncryptionService;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts to URL-safe Base64 of a random nonce followed by the cipher text.
 */
public class EncryptionService implements IEncryptionService {

	private static final int NONCE_LENGTH = 12;

	private final SecureRandom random = new SecureRandom();

	/**
	 * The key is generated anew by each instance and never stored, so text encrypted before a
	 * restart or by another instance fails to decrypt here, whereas the host keeps its encryption
	 * key across restarts.
	 */
	private final SecretKey key;

	public EncryptionService() {
		try {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(256);
			key = generator.generateKey();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String encryptString(String clearText) {
		try {
			byte[] nonce = new byte[NONCE_LENGTH];
			random.nextBytes(nonce);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, nonce));
			byte[] secret = cipher.doFinal(clearText.getBytes(StandardCharsets.UTF_8));
			return Base64.getUrlEncoder().withoutPadding()
					.encodeToString(ByteBuffer.allocate(nonce.length + secret.length).put(nonce).put(secret).array());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String decryptString(String encryptedText) {
		try {
			byte[] all = Base64.getUrlDecoder().decode(encryptedText);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, all, 0, NONCE_LENGTH));
			return new String(cipher.doFinal(all, NONCE_LENGTH, all.length - NONCE_LENGTH), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | RuntimeException e) {
			throw new IllegalArgumentException("Not encrypted with this server's key", e);
		}
	}
}
