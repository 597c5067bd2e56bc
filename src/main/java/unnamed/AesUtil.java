/*
 * Encrypts a string with AES in ECB mode with no cipher padding, and decrypts the result back to a
 * string. Before encryption the plaintext is filled with zero bytes up to a 16-byte block
 * boundary. After decryption the text is cut at its first zero byte. encryptAes calls padToBlock
 * before the cipher and decryptAes calls trimNulls after it, so the pair round-trips text that
 * contains no zero byte. Both public methods need a 16-character key and return null for any other
 * length.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

//  保证传进来的字符串是16的倍数
    private static String padToBlock(String string) {
        // A byte length that is already a multiple of 16 returns the string unchanged; e.g. 20
        // bytes gives an array of (20/16)*16+16 = 32, whose last 12 bytes stay zero.
        int len = string.getBytes().length;
        if (len % 16 != 0) {
            byte[] bytes = new byte[(len / 16) * 16 + 16];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = 0;
            }
            byte[] source = null;
            try {
                source = string.getBytes("UTF-8");
                for (int i = 0; i < len; i++) {
                    bytes[i] = source[i];
                }
                string = new String(bytes);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                string = null;
            }
        }
        return string;
    }

//    截去第一个零字节及其后的内容
    private static String trimNulls(String string) {
        int len = string.getBytes().length;
        try {
            byte[] source = string.getBytes("UTF-8");
            byte[] target;
            //位置，从零开始
            int position = 0;
            // Looks for the index of the first zero byte. Position stays 0 when there is none, and
            // also when the zero is at index 0, so both cases return the string untrimmed.
            for (int i = 0; i < len; i++) {
                if (source[i] == 0) {
                    position = i;
                    break;
                }
            }
            if (position != 0) {
                target = new byte[position];
                System.arraycopy(source, 0, target, 0, position);
                string = new String(target);
            }
            return string;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return string;
        }
    }

//    加密
    public static byte[] encryptAes(String content, String sKey) throws Exception {
        byte[] returnByte = null;
        if (sKey != null) {
            // The key length is counted in chars, not bytes.
            if (sKey.length() != 16) {
                return null;
            } else {
                content = padToBlock(content);
                byte[] raw = sKey.getBytes();
                SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
                // NoPadding accepts only whole 16-byte blocks, which padToBlock supplies.
                Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
                byte[] encrypted = cipher.doFinal(content.getBytes());
                returnByte = encrypted;
            }
        }
        return returnByte;
    }

    public static String decryptAes(byte[] encrypted, String sKey) throws Exception {
        String returnString = null;
        if (sKey != null) {
            if (sKey.length() == 16) {
                try {
                    byte[] raw = sKey.getBytes("UTF-8");
                    SecretKeySpec sKeySpec = new SecretKeySpec(raw, "AES");
                    Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                    cipher.init(Cipher.DECRYPT_MODE, sKeySpec);
                    byte[] original = cipher.doFinal(encrypted);
                    returnString = trimNulls(new String(original));
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return returnString;
    }
}
