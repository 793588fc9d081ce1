// Part of the replacement for the app's PHP backend (stub server used by the tests).
package stubserver;

import java.nio.charset.StandardCharsets;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's cipher: AES/CBC/PKCS5Padding, key "YOUR_ENCRYPT_KEY", IV "YOUR_ENCRYPT_IV_",
 * ciphertext written as lowercase hex. encrypt("1") = 515a59c431dfbd7509d24ce52616c456.
 */
public final class Crypt {
    private static final SecretKeySpec KEY =
            new SecretKeySpec("YOUR_ENCRYPT_KEY".getBytes(StandardCharsets.UTF_8), "AES");
    private static final IvParameterSpec IV =
            new IvParameterSpec("YOUR_ENCRYPT_IV_".getBytes(StandardCharsets.UTF_8));

    private Crypt() {}

    /** Encrypts text (null counts as ""). */
    public static String encrypt(String plain) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, KEY, IV);
            byte[] out = c.doFinal((plain == null ? "" : plain).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(out.length * 2);
            for (byte b : out) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts hex ciphertext; anything that is not valid ciphertext is returned unchanged (null gives ""). */
    public static String decrypt(String hex) {
        if (hex == null) return "";
        String s = hex.trim();
        if (s.isEmpty() || s.length() % 32 != 0 || !s.matches("[0-9a-fA-F]+")) return hex;
        try {
            byte[] in = new byte[s.length() / 2];
            for (int i = 0; i < in.length; i++) in[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, KEY, IV);
            return new String(c.doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return hex;
        }
    }
}
