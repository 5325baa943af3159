/*
 * Hashes strings with SHA-256 or MD5 from java.security. The digest comes back as a lowercase hex
 * string of 64 or 32 characters respectively.
 */
package unnamed;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    private static final String TAG = HashUtils.class.getSimpleName();

    /**
     * Returns null for null or empty input, and also when the UTF-8 encoding or the SHA-256
     * provider is unavailable. Otherwise it logs the 64-character hex digest and returns it.
     */
    public static String sha256(String password)
    {
        if (TextUtils.isEmpty(password))
            return null;

        String encryptedPassword = null;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            digest.update(password.getBytes("UTF-8"));
            byte byteData[] = digest.digest();

            //convert the digest into a hexadecimal format
            StringBuilder sb = new StringBuilder();
            for (byte byteDatum : byteData) {
                // Masking with 0xff stops negative bytes from sign-extending, so byte -1 becomes
                // "ff" rather than "ffffffff". A single-digit result gets a leading zero so that
                // every byte takes exactly two characters.
                String hexString = Integer.toHexString(0xff & byteDatum);
                if (hexString.length() == 1) {
                    sb.append('0');
                }
                sb.append(hexString);
            }

            Logger.log(TAG, "hash string: " + sb.toString());
            encryptedPassword = sb.toString();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return encryptedPassword;
    }

    /**
     * Returns the 32-character hex MD5 of the input's UTF-8 bytes. A null input throws
     * NullPointerException when its bytes are read.
     */
    public static String md5(String input)
    {
        // the input itself is returned if MD5 is unavailable
        String md5 = input;

        try {
            //Create MessageDigest object for MD5
            MessageDigest digest = MessageDigest.getInstance("MD5");

            //Update input string in message digest
            digest.update(input.getBytes(StandardCharsets.UTF_8));

            //Converts message digest value in base 16 (hex)
            md5 = new BigInteger(1, digest.digest()).toString(16);

            // Signum 1 keeps the number positive, but toString(16) drops leading zero digits. A
            // digest starting with byte 0x0a therefore yields 31 characters, and this loop
            // prepends one "0".
            while(md5.length() < 32 ) {
                md5 = "0"+ md5;
            }

        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
        }

        return md5;
    }
}
