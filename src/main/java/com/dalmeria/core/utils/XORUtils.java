/*
 * XORs bytes against a fixed 16-character key. It also has a routine that copies a file on
 * external storage, passes one 64 KiB block of it through that XOR, and logs the read sizes and
 * the two file lengths. XOR is its own inverse, so running encrypt on its own output gives back
 * the input.
 */
package com.dalmeria.core.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class XORUtils {

    private static final String KEY = "shiba_2019062118"; // 16

    /**
     * 异或加密
     *
     * @param buf 待加密数据
     * @return 返回加密结果
     */
    public static byte[] encrypt(byte[] buf) {
        // Null or empty input is returned as it is, without a copy.
        if (buf == null || buf.length == 0)
            return buf;

        byte[] result = new byte[buf.length];
        for (int i = 0; i < buf.length; i++) {
            // The key repeats every 16 bytes: byte 17 is XORed with key character 1. Only the low
            // 8 bits of the result are kept by the cast.
            result[i] = (byte) (buf[i] ^ KEY.charAt(i % 16));
        }
        return result;
    }

    public static void testEncrypt() {
        String filePath = Environment.getExternalStorageDirectory() + File.separator
                + "patch.120.com.studiowildcard.wardrumstudios.ark.obb";
        String newFilePath = Environment.getExternalStorageDirectory() + File.separator
                + "patch.120.com.studiowildcard.wardrumstudios.ark2.obb";
        try (FileInputStream fileInputStream = new FileInputStream(new File(filePath));
             FileOutputStream fileOutputStream = new FileOutputStream(new File(newFilePath))) {
            byte readBuff[] = new byte[65536];
            boolean firstRead = false;
            int readd = -1;
            int index = 1;
            while ((readd = fileInputStream.read(readBuff)) != -1) {
                Logger.d("pzl", "testEncrypt readd length:" + readd);
                Logger.d("pzl", "testEncrypt index:" + index++);
                // Only the first read that fills the whole buffer is XORed, and the key starts
                // again at index 0 for that block. Any earlier short reads and all later reads are
                // written unchanged.
                if (!firstRead && readd == 65536) {
                    firstRead = true;
                    Logger.d("pzl", "XORUtils encrypt");
                    byte[] data = XORUtils.encrypt(readBuff);
                    Logger.d("pzl", "XORUtils encrypt data length:" + data.length);
                    fileOutputStream.write(data, 0, data.length);
                } else {
                    fileOutputStream.write(readBuff, 0, readd);
                }
            }
            Logger.d("pzl", "testEncrypt filPath length:" + new File(filePath).length());
            Logger.d("pzl", "testEncrypt newFilePath length:" + new File(newFilePath).length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
