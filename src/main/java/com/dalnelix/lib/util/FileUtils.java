package com.dalnelix.lib.util;

import com.dalnelix.lib.random.FileUtil;

import java.io.File;
import java.io.IOException;

public class FileUtils extends FileUtil {

    /**
     * 文件不存在时创建它及其父目录，已存在的文件保持不变
     */
    public static File ensureFile(File file) throws IOException {
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        return file;
    }
}
