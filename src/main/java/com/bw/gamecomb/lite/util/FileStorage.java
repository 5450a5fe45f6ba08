/*
 * Saves small strings as Base64 text in files named key.data under a bwgameData folder on external
 * storage. writeData encodes the text and writes it only when storage is mounted; readData joins
 * the file's lines and decodes them; deleteData removes the file. dataDir is computed once, when
 * the class loads, so it becomes "/bwgameData" if storage was not mounted at that moment.
 */
package com.bw.gamecomb.lite.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileStorage {
    public static final String dataDir = getStorageRoot() + "/bwgameData";

    public static boolean isStorageMounted() {
        return Environment.getExternalStorageState().equals("mounted");
    }

    public static String getStorageRoot() {
        return isStorageMounted() ? Environment.getExternalStorageDirectory().getAbsolutePath() : "";
    }

    public static String readData(String str) {
        BufferedReader bufferedReader = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            // A missing or unreadable file is printed and leaves the builder empty, so the method
            // returns an empty string.
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(dataDir, str + ".data"))));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                // Line breaks are dropped when the lines are joined; the NO_WRAP encoding used for
                // writing adds none.
                stringBuilder.append(readLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        byte[] bytes = stringBuilder.toString().getBytes();
        return new String(base64Decode(bytes, 0, bytes.length));
    }

    /**
     * The content comes first and the file key second.
     */
    public static void writeData(String str, String str2) {
        BufferedWriter bufferedWriter = null;
        byte[] bytes = str.getBytes();
        String str3 = new String(base64Encode(bytes, 0, bytes.length));
        try {
            // Returns without writing when external storage is not mounted; the finally block then
            // sees a null writer and does nothing.
            if (TextUtils.isEmpty(getStorageRoot())) {
                return;
            }
            File file = new File(dataDir);
            if (!file.exists()) {
                // mkdir creates only the last directory, so the storage root must already exist.
                file.mkdir();
            }
            File file2 = new File(file, str2 + ".data");
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file2)));
            bufferedWriter.write(str3);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    public static void deleteData(String str) {
        File file = new File(dataDir, str + ".data");
        // Deletes only regular files; a directory with that name is left in place.
        if (file.exists() & file.isFile()) {
            file.delete();
        }
    }

    public static byte[] base64Decode(byte[] bArr, int i, int i2) {
        // Flag 2 is Base64.NO_WRAP, so no line breaks appear in the output.
        return Base64.decode(bArr, i, i2, 2);
    }

    public static byte[] base64Encode(byte[] bArr, int i, int i2) {
        return Base64.encode(bArr, i, i2, 2);
    }
}
