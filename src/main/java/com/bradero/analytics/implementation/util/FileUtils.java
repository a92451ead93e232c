/*
 * Reads and writes line-based text files; internalStorageFile resolves names inside the app's
 * private files folder, and the two file methods take any File.
 */
package com.bradero.analytics.implementation.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * A file in the app's private files folder.
     */
    public static File internalStorageFile(Context context, String name) {
        return new File(context.getFilesDir(), name);
    }

    /**
     * Replaces any existing content and ends every line, the last one included, with the platform
     * line separator; an empty list gives an empty file. Because readFile always decodes UTF-8,
     * text written in another encoding may not read back the same.
     */
    public static void writeFile(File file, List<String> lines, String encoding) throws IOException {
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), encoding));
        try {
            for (String line : lines) {
                writer.write(line);
                writer.newLine();
            }
        } finally {
            writer.close();
        }
    }

    /**
     * Reads the lines of a UTF-8 text file.
     */
    public static List<String> readFile(File file) throws IOException {
        List<String> lines = new ArrayList<String>();
        // readLine drops the line endings ("\n" or "\r\n"); an empty file gives an empty list, and
        // a missing file throws FileNotFoundException.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            // Closing the reader also closes the file stream, even when a read fails.
            reader.close();
        }
        return lines;
    }
}
