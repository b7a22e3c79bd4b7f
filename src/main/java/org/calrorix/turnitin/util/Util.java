package org.calrorix.turnitin.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

public class Util {

    /**
     * Writes the bytes to the file at path, creating its folder when missing.
     */
    public static void writeBinaryFile(String path, byte[] bytes) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Files.write(file.toPath(), bytes);
    }

    /**
     * Returns the lines of the text file at path.
     */
    public static List<String> readTextFile(String path) throws IOException {
        return Files.readAllLines(new File(path).toPath(), Charset.forName(Constants.PREFERRED_ENCODING));
    }

    /**
     * Returns the file name without its extension, so "COMS1000.txt" gives "COMS1000".
     */
    public static String removeExt(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > -1 ? fileName.substring(0, dot) : fileName;
    }
}
