/*
 * Keeps a most-recent-first history of search keywords by writing a List<String> with Java object
 * streams into one file under the framework's root directory. saveKeyWord reads the whole list
 * through loadKeyWord, edits it in memory and rewrites the file, so both rely on getSaveFile's
 * single path and on the stored object being that list.
 */
package com.belvilor.android.tv_vertical_babydance.utils;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SearchUtil {

    private static File getSaveFile() {
        return new File(FileHelper.getRootDirectory() + "/search_keyword");
    }

    /**
     * @param keywords 搜索关键词
     * @Description: 保存搜索关键词，最多保留10个，最新的在最前
     */
    @SuppressWarnings("unchecked")
    public static void saveKeyWord(String keywords) {
        // loadKeyWord never returns null; a missing or unreadable file yields an empty list, which
        // takes the first branch.
        List<String> mKeyWords = loadKeyWord();
        if (CommonUtil.isEmpty(mKeyWords)) {
            mKeyWords = new ArrayList<String>(1);
            mKeyWords.add(keywords);
        } else {
            // Removing an equal earlier entry first moves a repeated search to the front instead
            // of storing it twice.
            if (mKeyWords.contains(keywords)) {
                mKeyWords.remove(mKeyWords.indexOf(keywords));
            }
            mKeyWords.add(0, keywords);
            // Only one item is trimmed, so the cap of 10 holds while the stored list had at most
            // 10 before; e.g. 10 saved plus a new word gives 11 and the last, oldest, entry is
            // dropped.
            if (mKeyWords.size() > 10) {
                mKeyWords.remove(mKeyWords.size() - 1);
            }
        }
        File file = getSaveFile();
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(mKeyWords);
            oos.flush();
            oos.close();
        } catch (IOException ioe) {
            LogUtil.e(ioe);
        }
    }

    /**
     * 读取保存的搜索关键词
     */
    @SuppressWarnings("unchecked")
    public static List<String> loadKeyWord() {
        File file = getSaveFile();
        // Any IOException or ClassNotFoundException is logged and leaves this list empty, so
        // callers get an empty history rather than an exception.
        List<String> mModels = new ArrayList<String>(10);
        if (file.exists()) {
            try (FileInputStream fis = new FileInputStream(file);
                    ObjectInputStream ois = new ObjectInputStream(fis)) {
                mModels.addAll((List<String>) ois.readObject());
            } catch (IOException ioe) {
                LogUtil.e(ioe);
            } catch (ClassNotFoundException cne) {
                LogUtil.e(cne);
            }
        }
        return mModels;
    }
}
