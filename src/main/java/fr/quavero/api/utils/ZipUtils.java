/*
 * Extracts a zip archive into a directory, from either a file or any input stream. The file
 * overload opens a stream, passes it to the stream overload and closes it afterwards. The stream
 * overload walks the entries in order, creating directories and writing each file through a
 * 10240-byte buffer, and drops any entry whose resolved path lands outside the output directory.
 */
package fr.quavero.api.utils;

import fr.quavero.api.QuaveroAPI;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    static {
        // Runs once, when the class is first loaded, before any unzip call.
        QuaveroAPI.validate();
    }

    /**
     * <p>
     *     Unzip an archive.
     * </p>
     *
     * @param sourceFile The source archive file.
     * @param outputDir The output path dir.
     * @throws Exception
     */
    public static void unzip(File sourceFile, File outputDir) throws Exception {
        // Kept null until the open succeeds, so the finally block only closes a stream that
        // exists.
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(sourceFile.getAbsolutePath());
            unzip(fileInputStream, outputDir);
        }
        finally {
            if(fileInputStream != null) {
                try {
                    // A failure on close is swallowed so it cannot replace an exception thrown by
                    // the unzip call.
                    fileInputStream.close();
                }
                catch (Exception e) {
                    // Do nothing.
                }
            }
        }
    }

    /**
     * <p>
     *     Unzip an archive.
     * </p>
     *
     * @param zipFileInputStream The source archive file input stream.
     * @param outputDir The output path dir.
     * @throws Exception
     */
    public static void unzip(InputStream zipFileInputStream, File outputDir) throws Exception {
        FileUtils.ensureDirExist(outputDir);
        // The trailing separator stops a sibling such as "out2" from passing the prefix check
        // meant for "out".
        String outputDirPath = outputDir.getCanonicalPath() + File.separator;
        ZipInputStream zipInputStream = new ZipInputStream(zipFileInputStream);
        ZipEntry zipEntry;
        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            // An entry named "../x" resolves to a canonical path beside outputDir, so the check
            // below skips it.
            File unzipFile = new File(outputDir, zipEntry.getName());
            // Skip entries that would be extracted outside of the output dir
            if (!unzipFile.getCanonicalPath().startsWith(outputDirPath)) {
                continue;
            }
            if (zipEntry.isDirectory()) {
                if (!unzipFile.isDirectory()) {
                    unzipFile.mkdirs();
                }
            } else {
                File parentDir = unzipFile.getParentFile();
                // Parent folders are created here because an archive may list a file without its
                // directory entry.
                if (parentDir != null && !parentDir.isDirectory()) {
                    parentDir.mkdirs();
                }
                int buffer_size = 10240;
                byte[] buffer = new byte[buffer_size];
                FileOutputStream fileOutputStream = new FileOutputStream(unzipFile, false);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, buffer_size);
                int read;
                try {
                    // A return of -1 marks the end of the current entry, not of the whole archive.
                    while ((read = zipInputStream.read(buffer, 0, buffer_size)) != -1) {
                        bufferedOutputStream.write(buffer, 0, read);
                    }
                    zipInputStream.closeEntry();
                } finally {
                    fileOutputStream.flush();
                    bufferedOutputStream.close();
                }
            }
        }
        // This also closes the stream the caller passed in.
        zipInputStream.close();
    }

}
