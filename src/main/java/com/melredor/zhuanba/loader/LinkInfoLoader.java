/*
 * Makes a FileInfoModel for a task link whose last path segment ends in .apk. The whole link
 * serves as both the file id and the url, and any other link gives null.
 */
package com.melredor.zhuanba.loader;

import android.content.Context;
import android.net.Uri;

import com.melredor.zhuanba.bean.FileInfoModel;
import com.melredor.zhuanba.utils.StringUtils;

/**
 * The download behind a task link: a link that names an .apk file is that file's download.
 */
public class LinkInfoLoader {

    /** The file the link downloads, or null when the link is not an apk download. */
    public static FileInfoModel getFileInfo(Context context, String link) {
        if (StringUtils.isBlank(link)) {
            return null;
        }
        Uri uri = Uri.parse(link.trim());
        String name = uri.getLastPathSegment();
        // The query is not part of the segment, and the check ignores case. A path ending
        // /files/Game.APK?v=2 gives the name Game.APK, while one ending /get?f=a.apk gives the
        // segment get and so null.
        if (name == null || !name.toLowerCase().endsWith(".apk")) {
            return null;
        }
        FileInfoModel info = new FileInfoModel();
        info.setFileId(link);
        info.setFileName(name);
        info.setUrl(link);
        return info;
    }
}
