/*
 * Writes files into a ZIP archive on any output stream, one entry per file, named after the file
 * alone with no directory path. The single-path toZip passes the byte copy to compress, while the
 * list overload repeats the same copy loop inline. Both wrap any failure in a RuntimeException and
 * always close the ZipOutputStream, which also closes the caller's stream. parse turns a finished
 * ByteArrayOutputStream into an input stream so the archive bytes can be read again.
 */
package com.pax.poscore.internal.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 文件压缩工具类
 */
public class ZipUtils {

    /**
     * 把 ByteArrayOutputStream 中的字节数组转成 ByteArrayInputStream
     *
     * @param out ByteArrayOutputStream 输出流
     * @return InputStream
     */
    public static ByteArrayInputStream parse(OutputStream out) {
        // Throws ClassCastException unless out really is a ByteArrayOutputStream. Call it only
        // after toZip returns, because the archive is valid only once closing has written the ZIP
        // trailer.
        ByteArrayOutputStream bos = (ByteArrayOutputStream) out;
        return new ByteArrayInputStream(bos.toByteArray());
    }


    /**
     * 压缩单个文件到 ZIP 输出流
     *
     * @param out   压缩成的输出 ZIP 流
     * @throws RuntimeException
     */
    public static void toZip(String filePath, OutputStream out) throws RuntimeException {
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(out);
            File sourceFile = new File(filePath);
            // Only the last path segment becomes the entry name, so "/data/logs/app.log" is stored
            // as "app.log".
            compress(sourceFile, zos, sourceFile.getName());
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("zip error from ZipUtils", e);
        } finally {
            if (zos != null ) {
                try {
                    // Closing finishes the archive by writing its central directory, without which
                    // the bytes in out do not form a readable ZIP. It also closes out itself.
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void toZip(List<File> list, OutputStream out) throws RuntimeException {
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(out);
            for (File sourceFile : list) {
                // Directories and paths that do not exist are skipped without error, so a list
                // with no regular files still yields an empty archive. Two files with the same
                // name cause a duplicate-entry ZipException, which is rethrown as a
                // RuntimeException.
                if(sourceFile.isFile()){
                    byte[] buf = new byte[2048];
                    zos.putNextEntry(new ZipEntry(sourceFile.getName()));
                    // copy文件到 zip 输出流中
                    int len;

                    FileInputStream in = new FileInputStream(sourceFile);
                    while ((len = in.read(buf)) != -1) {
                        zos.write(buf, 0, len);
                    }
                    zos.closeEntry();
                    in.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("zip error from ZipUtils", e);
        } finally {
            if (zos != null ) {
                try {
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将单个文件压缩到 zip 输出流中
     *
     * @param sourceFile 源文件
     * @param zos        zip输出流
     * @param name       压缩的名字
     * @throws Exception
     */
    private static void compress(File sourceFile, ZipOutputStream zos, String name) throws Exception {
        byte[] buf = new byte[2048];

        // 压缩单个文件
        // 创建当前文件 zip压缩 实体 并加入压缩流
        zos.putNextEntry(new ZipEntry(name));
        // copy文件到 zip 输出流中
        int len;

        FileInputStream in = new FileInputStream(sourceFile);
        // Only len bytes are written because the last read usually fills the buffer partly; a
        // 5000-byte file is read as 2048, 2048 and 904 bytes.
        while ((len = in.read(buf)) != -1) {
            zos.write(buf, 0, len);
        }
        zos.closeEntry();
        in.close();
    }

}
