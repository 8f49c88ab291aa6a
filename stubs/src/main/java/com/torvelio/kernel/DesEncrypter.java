// Stand-in for the space server's kernel helpers: the DES encryption of stored passwords.
package com.torvelio.kernel;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Encrypts and decrypts passwords with DES under the key that the server and its consoles share;
 * the cipher text is Base64.
 */
public class DesEncrypter {

    private static final byte[] KEY = "spaceKey".getBytes(StandardCharsets.US_ASCII);

    private static DesEncrypter m_instance;

    private final SecretKey m_key;

    private DesEncrypter() throws GeneralSecurityException {
        m_key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY));
    }

    /**
     * @throws IllegalStateException when the JVM has no DES
     */
    public static synchronized DesEncrypter getInstance() {
        try {
            if (m_instance == null)
                m_instance = new DesEncrypter();
            return m_instance;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String encrypt(String text) {
        return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * @throws IllegalArgumentException when the text is not a cipher text of this key
     */
    public String decrypt(String cipherText) {
        return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
    }

    private byte[] run(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, m_key);
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
