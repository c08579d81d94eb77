/*
 * Encrypts and decrypts strings with AES in CBC mode, using a key held in the AndroidKeyStore.
 * storeKey puts the key in first; encrypt and decrypt later load the store, fetch the key by alias
 * and apply the caller's IV. The same IV string must be used to decrypt as was used to encrypt, or
 * the text does not come back.
 */
package billing;

import android.security.keystore.KeyProperties;
import android.security.keystore.KeyProtection;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with PKCS#7 padding (the bytes of PKCS5Padding) under the UTF-8 bytes of the 16-character
 * offKey, with the UTF-8 bytes of offIv; the cipher text travels as Base64. The key is kept in the
 * AndroidKeyStore under {@link #KEY_ALIAS}, not in the preferences beside the text it protects.
 */
public class CryptoHelper {
    public static final String KEY_ALIAS = "offKey";

    /** Puts the server's offKey into the AndroidKeyStore, in place of the one kept before. */
    public static void storeKey(String key) {
        try {
            // setEntry on an existing alias replaces the stored key, and the key's UTF-8 bytes
            // must number 16, 24 or 32 for AES. Randomized encryption is turned off because
            // encrypt supplies its own IV, which the keystore would otherwise refuse.
            keyStore().setEntry(KEY_ALIAS, new KeyStore.SecretKeyEntry(new SecretKeySpec(key.getBytes("UTF-8"), "AES")),
                    new KeyProtection.Builder(KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            .setRandomizedEncryptionRequired(false)
                            .build());
        } catch (GeneralSecurityException | IOException e) {
            // A failure is only printed, so the caller cannot tell whether the key was stored.
            e.printStackTrace();
        }
    }

    public String encrypt(String plain, String iv) throws InvalidKeyException, UnsupportedEncodingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException, NoSuchAlgorithmException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        // The IV string must encode to exactly 16 bytes, the AES block size.
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv.getBytes("UTF-8")));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public String decrypt(String text, String iv) throws InvalidKeyException, UnsupportedEncodingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException, NoSuchAlgorithmException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(iv.getBytes("UTF-8")));
        // DEFAULT decoding also accepts the NO_WRAP output that encrypt produces.
        return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
    }

    private static KeyStore keyStore() throws GeneralSecurityException, IOException {
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        // A keystore must be loaded before use, and the AndroidKeyStore takes null as the load
        // parameter.
        store.load(null);
        return store;
    }

    private static Key key() throws InvalidKeyException {
        try {
            return keyStore().getKey(KEY_ALIAS, null);
        } catch (GeneralSecurityException | IOException e) {
            // Store errors are rethrown as InvalidKeyException, so encrypt and decrypt keep their
            // declared exceptions.
            throw new InvalidKeyException(e);
        }
    }
}
