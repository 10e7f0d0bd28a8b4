/*
 * Provides file-manager operations over java.io.File. For display it formats sizes, dates and rwx
 * strings and picks an icon by extension. It also counts sizes recursively and copies, moves,
 * deletes and zips files. pasteFile accepts exactly one of copy or cut and then calls copyFile or
 * moveFile. A move copies the source to a temporary name inside the target folder, deletes the
 * source and renames the copy to the original name. calculateSize and getSize(File) share the
 * numFiles and numFolders counters, which getSize(File) resets before each walk.
 */
package com.selvorix.base.components.fileexplorer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileExplorer
{

    /**
     * copyFile writes cut items under this name in the target folder, and moveFile then renames
     * that copy.
     */
    public final String cutFileName = "__temp_file_cut.tmp";

    /**
     * The string comes from the app's own access checks on the file, not from owner, group or
     * other bits. A readable, writable, non-executable file gives "rw-".
     */
    @SuppressLint("NewApi")
    public String getPermissions(File currentFile)
    {
        boolean canRead, canWrite, canExecute;
        String p1, p2, p3;

        if (currentFile.canRead()) canRead = true;
        else canRead = false;
        if (currentFile.canWrite()) canWrite = true;
        else canWrite = false;
        if (currentFile.canExecute()) canExecute = true;
        else canExecute = false;

        if (canRead) p1 = "r";
        else p1 = "-";

        if (canWrite) p2 = "w";
        else p2 = "-";

        if (canExecute) p3 = "x";
        else p3 = "-";

        return(p1 + p2 + p3);
    }

    public int getIcon(File filePath)
    {
        // Directories are checked before any extension. Suffix tests are case-sensitive and the
        // first match wins, so "report.PDF" gets document_blank.
        if (filePath.isDirectory()) return (R.drawable.folder_icon);

        if (filePath.getName().endsWith(".csv")) return(R.drawable.document_excel);

        if (filePath.getName().endsWith(".xls")) return(R.drawable.document_excel);
        if (filePath.getName().endsWith(".xlsx")) return(R.drawable.document_excel);

        if (filePath.getName().endsWith(".pdf")) return(R.drawable.document_pdf);

        if (filePath.getName().endsWith(".xml")) return(R.drawable.document_xml);

        if (filePath.getName().endsWith(".txt")) return(R.drawable.document_icon);
        if (filePath.getName().endsWith(".dat")) return(R.drawable.document_icon);

        if (filePath.getName().endsWith(".doc")) return(R.drawable.document_word);
        if (filePath.getName().endsWith(".docx")) return(R.drawable.document_word);
        if (filePath.getName().endsWith(".odt")) return(R.drawable.document_word);

        if (filePath.getName().endsWith(".ppt")) return(R.drawable.document_powerpoint);
        if (filePath.getName().endsWith(".pptx")) return(R.drawable.document_powerpoint);
        if (filePath.getName().endsWith(".pps")) return(R.drawable.document_powerpoint);

        if (filePath.getName().endsWith(".png")) return(R.drawable.file_picture);
        if (filePath.getName().endsWith(".jpg")) return(R.drawable.file_picture);
        if (filePath.getName().endsWith(".jpeg")) return(R.drawable.file_picture);
        if (filePath.getName().endsWith(".gif")) return(R.drawable.file_picture);
        if (filePath.getName().endsWith(".bmp")) return(R.drawable.file_picture);

        if (filePath.getName().endsWith(".mp3")) return(R.drawable.file_audio);
        if (filePath.getName().endsWith(".ogg")) return(R.drawable.file_audio);
        if (filePath.getName().endsWith(".wma")) return(R.drawable.file_audio);
        if (filePath.getName().endsWith(".wav")) return(R.drawable.file_audio);
        if (filePath.getName().endsWith(".aiff")) return(R.drawable.file_audio);

        if (filePath.getName().endsWith(".avi")) return(R.drawable.file_video);
        if (filePath.getName().endsWith(".mpeg")) return(R.drawable.file_video);
        if (filePath.getName().endsWith(".wmv")) return(R.drawable.file_video);
        if (filePath.getName().endsWith(".ogm")) return(R.drawable.file_video);
        if (filePath.getName().endsWith(".mov")) return(R.drawable.file_video);
        if (filePath.getName().endsWith(".3gp")) return(R.drawable.file_video);

        if (filePath.getName().endsWith(".zip")) return(R.drawable.file_zip);
        if (filePath.getName().endsWith(".rar")) return(R.drawable.file_zip);
        if (filePath.getName().endsWith(".7z")) return(R.drawable.file_zip);

        return(R.drawable.document_blank);
    }

    /**
     * Uses binary units with two decimals through String.format in the default locale. For
     * example, 1023 gives "1023 B", 1536 gives 1536/1024 = 1.5, shown as "1.50 KB", and
     * 1024*1024*1024 still fits in an int.
     */
    public String getSize(long size)
    {
        if (size < 1024)
        {
            return (size + " B");
        }
        else if (size < (1024 * 1024))
        {
            double tmpDouble = (double)size / 1024;
            return (String.format("%.2f", tmpDouble) + " KB");
        }
        else if (size < (1024 * 1024 * 1024))
        {
            double tmpDouble = (double)size / (1024 * 1024);
            return (String.format("%.2f", tmpDouble) + " MB");
        }
        else
        {
            double tmpDouble = (double)size / (1024 * 1024 * 1024);
            return (String.format("%.2f", tmpDouble) + " GB");
        }
    }

    public String getDate(Long timeMilli)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMilli);

        // Calendar months start at zero, hence the +1. Fields are not zero-padded and use the
        // default time zone.
        return (cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR));
    }

    public String getDateFull(Long timeMilli)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMilli);

        // The time fields are unpadded too, so 9:05:07 prints as "9:5:7".
        return (cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR) + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND));
    }

    /**
     * totalSize is threaded through the recursion as an accumulator, and each level returns the
     * new running total. A folder holding files of 100 and 200 bytes returns 300 and adds 1 to
     * numFolders and 2 to numFiles. A directory whose listing returns null still counts as a
     * folder but adds no bytes.
     */
    public final long calculateSize(File currentFile, long totalSize)
    {
        if (currentFile.isDirectory())
        {
            numFolders++;

            if(currentFile.listFiles() != null)
            {
                File[] files = currentFile.listFiles();
                for (File f : files)
                {
                    // Only the lengths of the entries below are added, not the directory's own
                    // length.
                    totalSize = calculateSize(f, totalSize);
                }
            }

            return totalSize;
        }
        else
        {
            long calculatedSize = totalSize + currentFile.length();
            numFiles++;

            return calculatedSize;
        }
    }

    /**
     * These counters only grow under calculateSize and are reset only by getSize(File).
     */
    public int numFiles = 0;
    public int numFolders = 0;

    public int getnumFiles()
    {
        return(numFiles);
    }

    public int getnumFolders()
    {
        return(numFolders);
    }

    public final boolean isExternalStorageWritable()
    {
        boolean canRead = false;
        boolean canWrite = false;
        String state = Environment.getExternalStorageState();

        // Only MEDIA_MOUNTED yields true; read-only mounts and every other state yield false.
        if (state.equals(Environment.MEDIA_MOUNTED))
        {
            canRead = true;
            canWrite = true;
        }
        else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
        {
            canRead = true;
            canWrite = false;
        }
        else
        {
            canRead = false;
            canWrite = false;
        }

        if (canRead && canWrite) return true;
        else return false;
    }

    public boolean newFolder(String newPath, String newName)
    {
        File newFile = new File(newPath, newName);
        boolean res = false;

        if (isExternalStorageWritable())
        {
            // mkdirs also creates missing parents. The result is false when the path already
            // exists, even as a directory, or when external storage is not writable.
            if (!newFile.exists()) res = newFile.mkdirs();
        }

        return(res);
    }

    public boolean isImage(File currentFile)
    {
        // Only files with an image extension
        if(!currentFile.isFile()) return(false);

        if(currentFile.getName().endsWith(".png")) return(true);
        if(currentFile.getName().endsWith(".jpg")) return(true);
        if(currentFile.getName().endsWith(".jpeg")) return(true);
        if(currentFile.getName().endsWith(".gif")) return(true);
        if(currentFile.getName().endsWith(".bmp")) return(true);

        return(false);
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. The result is
     * that of deleting the given entry itself. If a directory can't be listed, false is returned
     * before anything is deleted.
     */
    public final boolean deleteRecursive(File fileToDelete)
    {
        if (fileToDelete.isDirectory())
        {
            if(fileToDelete.listFiles() != null)
            {
                for (File child : fileToDelete.listFiles()) deleteRecursive(child);
            }
            else
                return(false);
        }

        return fileToDelete.delete();
    }

    public final boolean isReadableRecursive(File fileToRead)
    {
        // False when a directory can't be listed; otherwise the answer is canRead on the given
        // entry.
        if (fileToRead.isDirectory())
        {
            if(fileToRead.listFiles() != null)
            {
                for (File child : fileToRead.listFiles()) isReadableRecursive(child);
            }
            else
                return(false);
        }

        return fileToRead.canRead();
    }

    public final boolean isWritableRecursive(File fileToWrite)
    {
        // False when a directory can't be listed; otherwise the answer is canWrite on the given
        // entry.
        if (fileToWrite.isDirectory())
        {
            if(fileToWrite.listFiles() != null)
            {
                for (File child : fileToWrite.listFiles()) isWritableRecursive(child);
            }
            else
                return(false);
        }

        return fileToWrite.canWrite();
    }

    public boolean deleteFile(String pathFile)
    {
        File fileToDelete = new File(pathFile);

        // The whole entry is checked for writability before any deletion starts.
        if(isWritableRecursive(fileToDelete))
            return deleteRecursive(fileToDelete);
        else
            return(false);
    }

    /**
     * Directories are rebuilt top-down, so each mkdir finds its parent already made. Files are
     * copied in 1024-byte chunks into a FileOutputStream, which replaces any existing target.
     */
    public final void copyRecursive(File source, File target) throws IOException
    {
        if(source.isDirectory())
        {
            String files[] = source.list();
            if (!target.exists()) target.mkdir();

            for (int i = 0; i < files.length; i++)
            {
                File src = new File(source, files[i]);
                File dest = new File(target, files[i]);
                copyRecursive(src, dest);
            }
        }
        else
        {
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(target);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) out.write(buf, 0, len);

            in.close();
            out.close();
        }
    }

    public final boolean moveFile(File fileToMove, String newPath, boolean isCopy, boolean isCut)
    {
        final String newFilePath = newPath;
        // The parent folder is found by cutting the name and its separator off the path. For
        // "/sdcard/docs/a.txt" that is 18 - 5 - 1 = 12, giving "/sdcard/docs".
        final int subStrIndex = fileToMove.getPath().length() - fileToMove.getName().length() - 1;
        final String oldFilePath = fileToMove.getAbsolutePath().substring(0, subStrIndex);

        // Cutting and pasting into the same folder does nothing and returns false.
        if (oldFilePath.equals(newFilePath))
        {
            return false;
        }

        File newFile;

        if(isWritableRecursive(fileToMove))
            newFile = new File(newPath);
        else
            return(false);

        // If new path "/blah/foo/bar" contains the files old path "/blah/foo"
        // a cut folder is being pasted into itself, so the paste stops here

        if(newPath.contains(fileToMove.getAbsolutePath()))
            return(false);

        // The copy goes to cutFileName inside newPath, then the source is deleted, then the copy
        // is renamed to the source's name. If the delete fails, false is returned and the
        // temporary copy stays in newPath.
        if(copyFile(fileToMove, newPath, isCopy, isCut))
        {
            File fileToDelete = new File(newPath, cutFileName);

            if(deleteFile(fileToMove.getAbsolutePath()))
                return(renameFile(fileToDelete, newPath, fileToMove.getName()));
            else
                return(false);
        }
        else
            return(false);
    }

    public boolean renameFile(File fileToRename, String newPath, String newName)
    {
        File newFile = new File(newPath, newName);

        // Gives File.renameTo's own success flag.
        return(fileToRename.renameTo(newFile));
    }

    public final boolean copyFile(File fileToCopy, String newPath, boolean isCopy, boolean isCut)
    {
        int fileCopyNum = 0;
        // By default the copy keeps its name inside newPath.
        File newFile = new File(newPath, fileToCopy.getName());

        // This branch is used when copying an item into its own folder. It then looks for a free
        // name instead of copying onto the source.
        if (newFile.getAbsolutePath().equals(fileToCopy.getPath()) && isCopy && !isCut)
        {
            final String current_mime_type = "";
            String mime_suffix = "";
            String fileCopyName = "";

            if (fileToCopy.isFile())
            {
                final int lastDot = fileToCopy.getName().lastIndexOf(current_mime_type);

                if (lastDot == -1)
                {
                    fileCopyName = fileToCopy.getName();
                }
                else
                {
                    fileCopyName = fileToCopy.getName().substring(0, lastDot);
                    mime_suffix = fileToCopy.getName().substring(lastDot);
                }
            }
            else
            {
                fileCopyName = fileToCopy.getName();
            }

            // If paste in to the same folder I must check if there is a new unused name
            // Avoiding to overwriting the same file

            if (!newPath.equals("/")) newPath += "/";
            // N starts at 1 and rises until no file by that name exists. Copying "docs" within
            // "/a" tries "/a/docs_copy1", then "/a/docs_copy2", and so on.
            do
            {
                fileCopyNum++;
                final String newFileName = newPath + fileCopyName + "_copy" + fileCopyNum + mime_suffix;
                newFile = new File(newFileName);
            }
            while (newFile.exists());
        }
        else if(isCut)
        {
            // Cuts are written under the temporary name that moveFile renames afterwards.
            newFile = new File(newPath, cutFileName);
        }

        // Stops a directory from being copied into its own subtree. Copying "/a/b" into "/a/b/c"
        // gives "/a/b/c/b", which starts with "/a/b/".
        if (newFile.getAbsolutePath().startsWith(fileToCopy.getAbsolutePath() + File.separator))
            return(false);

        try
        {
            // An IOException is printed and turned into false, and anything already copied is left
            // in place.
            copyRecursive(fileToCopy, newFile);
            return true;
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
            return(false);
        }
    }

    public static final void zipDirectory(final File dir, final File zipFile) throws IOException
    {
        // Closing the ZipOutputStream finishes the archive, so it must run after every entry is
        // added.
        ZipOutputStream zipStream = new ZipOutputStream(new FileOutputStream(zipFile));
        addFilesToZip(dir, dir, zipStream);
        zipStream.close();
    }

    /**
     * Only files become entries, and directories are walked without entries of their own, so an
     * empty folder leaves no trace. Names are relative to rootDir: with root "/a", "/a/b/c.txt"
     * becomes "b/c.txt".
     */
    public static final void addFilesToZip(File source, File rootDir, ZipOutputStream out) throws IOException
    {
        File[] files1 = source.listFiles();
        byte[] tmpBuf = new byte[8192];

        for (File file : files1)
        {
            if (file.isDirectory())
            {
                addFilesToZip(file, rootDir, out);
                continue;
            }

            int len = 0;
            FileInputStream in = new FileInputStream(file);
            final String zipname = file.getPath();
            out.putNextEntry(new ZipEntry(zipname.substring(rootDir.getPath().length() + 1)));
            while ((len = in.read(tmpBuf)) != -1) out.write(tmpBuf, 0, len);
            in.close();
        }
    }

    public boolean compressFile(File zipped, String zipName, Context ctx)
    {
        ArrayList<File> listFile = new ArrayList<File>();

        // The list holds the folders and files found by collectFiles, and the loop skips the
        // folders.
        listFile = collectFiles(zipped, listFile);

        try
        {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(zipName);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));

            byte data[] = new byte[2048];

            for (int i = 0; i < listFile.size(); i++)
            {
                if (psCommon.INSTANCE.isExtendedLog()) listFile.get(i).getAbsolutePath();
                if (listFile.get(i).isDirectory()) continue;
                FileInputStream fi = new FileInputStream(listFile.get(i).getAbsolutePath());
                origin = new BufferedInputStream(fi, 2048);

                // The entry name is only the text after the last "/", so subfolder structure is
                // flattened. Two files with the same name give a duplicate entry, which
                // ZipOutputStream rejects with a ZipException, and the method then returns false.
                ZipEntry entry = new ZipEntry(listFile.get(i).getAbsolutePath().substring(listFile.get(i).getAbsolutePath().lastIndexOf("/") + 1));
                out.putNextEntry(entry);

                int count;

                while ((count = origin.read(data, 0, 2048)) != -1) out.write(data, 0, count);

                origin.close();
            }

            out.close();

        }
        catch(Exception e)
        {
            e.printStackTrace();
            return(false);
        }

        return(true);
    }

    /**
     * Adds entries in pre-order to the list it is given and returns that same list. A directory
     * that can't be listed is left out together with its contents.
     */
    public final ArrayList<File>  collectFiles(File currentDir, ArrayList<File> arrayListFile)
    {
        if (currentDir.isDirectory())
        {
            if(currentDir.listFiles() != null)
            {
                arrayListFile.add(currentDir);
                File[] files = currentDir.listFiles();
                for (File f : files)
                    arrayListFile = collectFiles(f, arrayListFile);
            }
        }
        else
            arrayListFile.add(currentDir);

        return (arrayListFile);
    }

    public boolean pasteFile(File file, String newPath, boolean isCopy, boolean isCut)
    {
        boolean result = false;

        if(file != null)
        {
            // The call must ask for exactly one of copy or cut; both or neither returns false.
            if((isCopy && isCut) || (!isCopy && !isCut)) return(result);

            // The source must pass the readability check before any copy or move.
            if (!isReadableRecursive(file)) return(result);

            if(isCopy && !isCut)
                // Here I'm doing a copy
                result = copyFile(file, newPath, isCopy, isCut);
            else if(isCut && !isCopy)
                // Here I'm moving to a new directory
                result = moveFile(file, newPath, isCopy, isCut);
        }
        return(result);
    }

    /**
     * Resets the shared counters and walks the tree with calculateSize, so getnumFiles and
     * getnumFolders describe this file afterwards. The total is formatted with the same thresholds
     * as getSize(long): a folder totalling 3,145,728 bytes shows "3.00 MB".
     */
    public String getSize(File currentFile)
    {
        long calculatedSize = 0;
        numFiles = 0;
        numFolders = 0;
        String size = "";

        // Make Recursive Query for calculate File Size

        calculatedSize = calculateSize(currentFile, 0);
        if (calculatedSize < 1024) size = calculatedSize + " B";
        else if (calculatedSize < (1024 * 1024))
        {
            double tmpDouble = (double)calculatedSize / 1024;
            size = String.format("%.2f", tmpDouble) + " KB";
        }
        else if (calculatedSize < (1024 * 1024 * 1024))
        {
            double tmpDouble = (double)calculatedSize / (1024 * 1024);
            size = String.format("%.2f", tmpDouble) + " MB";
        }
        else
        {
            double tmpDouble = (double)calculatedSize / (1024 * 1024 * 1024);
            size = String.format("%.2f", tmpDouble) + " GB";
        }
        return size;
    }
}
