/*
 * Unwraps an RSA-wrapped AES key with a PKCS#8 private key, then uses it to turn Base64 AES text
 * back into a UTF-8 string. Any failure is thrown to the caller.
 */
package app.billing;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reverses PinPaymentActivity.encrypt: the AES key, wrapped with RSA under pubK, is unwrapped with
 * privK (Base64 PKCS#8), then the Base64 cipher text is decrypted with AES/ECB/PKCS5Padding.
 */
public class CryptoUtils {

    public String decrypt(String cipherText, byte[] encKey, String privK) throws Exception {
        PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privK, Base64.DEFAULT)));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        // For a key made by PinPaymentActivity.encrypt, this yields the 16 raw bytes of an AES-128
        // key.
        byte[] aesKey = rsa.doFinal(encKey);
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        return new String(aes.doFinal(Base64.decode(cipherText, Base64.DEFAULT)), "UTF-8");
    }
}
