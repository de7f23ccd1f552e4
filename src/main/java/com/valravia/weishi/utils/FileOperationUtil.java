/*
 * Formats byte counts as short size strings and deletes files or whole directory trees, printing
 * each outcome to standard output. delete chooses deleteFile or deleteDirectory depending on
 * whether the path is a regular file. deleteDirectory works depth-first through deleteFile and
 * itself, and removes a directory only after its contents are gone.
 */
package com.valravia.weishi.utils;

import java.io.File;

public class FileOperationUtil {

    /**
     * The do-while(false) lets each unit case break out early. Each step truncates by integer
     * division: 1536 bytes gives "1K".
     */
    public static String getFileSize(long length) {
        String result = "";
        do {
            if (length < 1024) {
                result = String.valueOf(length) + "B";
                break;
            }
            length = length / 1024;
            if (length < 1024) {
                result = String.valueOf(length) + "K";
                break;
            }
            // Below 1 GB the size is shown in hundredths of a megabyte. For example, 1,572,864
            // bytes is 1536 K, and 100*1536/1024 = 150 gives "1.50M"; %02d keeps two decimal
            // digits.
            if (length < 1024 * 1024) {
                length = (100 * length) / 1024;
                result = String.valueOf(length / 100) + "." + String.format("%02d", length % 100) + "M";
                break;
            }
            length = length / 1024;
            {
                // From 1 GB up the size is shown in gigabytes: 2 GB becomes 2048 M, then
                // 100*2048/1024 = 200, giving "2.00G".
                length = (100 * length) / 1024;
                result = String.valueOf(length / 100) + "." + String.format("%02d", length % 100) + "G";
                break;
            }
        } while (false);
        return result;
    }

    public static boolean delete(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            System.out.println("删除文件失败:" + filePath + "不存在！");
            return false;
        } else {
            // Anything that exists but is not a regular file goes to deleteDirectory.
            if (file.isFile())
                return deleteFile(filePath);
            else
                return deleteDirectory(filePath);
        }
    }

    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                System.out.println("删除文件" + filePath + "成功！");
                return true;
            } else {
                System.out.println("删除文件" + filePath + "失败！");
                return false;
            }
        } else {
            System.out.println("删除文件失败：" + filePath + "不存在！");
            return false;
        }
    }

    public static boolean deleteDirectory(String filePath) {
        boolean flag = false;
        //如果filePath不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            System.out.println("删除目录失败：" + filePath + "不存在！");
            return flag;
        }
        flag = true;
        File[] files = dirFile.listFiles();
        //遍历删除文件夹下的所有文件(包括子目录)
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                //删除子文件
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) break;
            } else if (files[i].isDirectory()) {
                //删除子目录
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) {
            System.out.println("删除目录失败！");
            return false;
        }
        //删除当前目录
        if (dirFile.delete()) {
            System.out.println("删除目录" + filePath + "成功！");
            return true;
        } else {
            return false;
        }
    }
}
