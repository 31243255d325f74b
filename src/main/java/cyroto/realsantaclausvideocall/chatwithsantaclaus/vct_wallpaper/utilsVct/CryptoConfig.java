/*
 * Holds app-wide state as public static fields that every caller shares: call settings, lists of
 * CallEntry and ChatEntry, counters and flags. It also has a helper that decodes Base64 text and
 * decrypts it with DES. Nothing here belongs to an instance, and Java serialization does not write
 * static fields.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct;

import android.util.Base64;

import java.io.Serializable;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.data.model.CallEntry;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.data.model.CallSettings;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.data.model.ChatEntry;

public class CryptoConfig implements Serializable {
    public static CallSettings settings;
    public static Boolean enabled;
    public static ArrayList<CallEntry> wallpapers = new ArrayList<>();
    public static ArrayList<ChatEntry> gifs = new ArrayList<>();
    public static int callCount = 0;
    public static int messageCount = 0;
    public static Boolean isActive;
    /**
     * Chained assignment: isActive is set to TRUE first, then isSubscribed takes the same value.
     */
    public static Boolean isSubscribed = isActive = Boolean.TRUE;
    public static int timeoutSeconds = 15;
    public static int retryCount = 0;

    // returns the input unchanged if it can't be decrypted
    public static String decrypt(String myKey, String cipherText) {
        try {
            // The key comes from the UTF-8 bytes of myKey; DESKeySpec uses the first 8 bytes and
            // throws when there are fewer, which ends in the catch.
            SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(myKey.getBytes("UTF-8")));
            byte[] raw = Base64.decode(cipherText, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            // The plaintext bytes are turned into a String with the platform default charset.
            return new String(cipher.doFinal(raw));
        } catch (Exception e) {
            return cipherText;
        }
    }
}
