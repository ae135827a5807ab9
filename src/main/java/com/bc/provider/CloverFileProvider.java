/*
 * A content provider that returns read-only descriptors for files named by its own content URIs by
 * mapping each URI back to a directory on external storage. openFile derives the authority prefix
 * from the package name on first use. resolveDirectory turns the URI into a directory string, and
 * openFile then appends the URI's last path segment to it. The prefix is static, so every instance
 * shares it.
 */
package com.bc.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.bc.common.util.AdLog;

import java.io.File;
import java.io.FileNotFoundException;

public class CloverFileProvider extends FileProvider {
    private static String authorityPrefix;

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        // Blank URI text or a blank mode falls back to the FileProvider default handling.
        if (TextUtils.isEmpty(uri.toString()) || TextUtils.isEmpty(mode)) {
            AdLog.error("CloverFileProvider", " uri and mode exists null");
            return super.openFile(uri, mode);
        }

        // The prefix is cached in a static field. It stays null when no context or package name is
        // available.
        if (authorityPrefix == null) {
            Context context = getContext();
            String appPkgName;
            if (context != null && !TextUtils.isEmpty(appPkgName = context.getPackageName())) {
                authorityPrefix = "content://" + appPkgName + ".provider.CloverFileProvider";
            }
        }

        AdLog.error("CloverFileProvider", " open file " + uri + " mode " + mode);

        String directory = resolveDirectory(uri);
        String path = uri.getPath();
        // Keeps only the last segment, with its leading slash; /a/b/app.apk becomes /app.apk.
        path = path.substring(path.lastIndexOf("/"));
        File f = new File(directory, path);
        AdLog.error("CloverFileProvider", " file " + f.getAbsolutePath());

        // A missing file gives null rather than an exception.
        if (f.exists()) {
            return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        return null;
    }

    private String resolveDirectory(Uri uri) {
        String uriStr = uri.toString();
        StringBuilder pathBuilder = new StringBuilder();
        if (uriStr.startsWith(authorityPrefix)) {
            String file = uriStr.substring(authorityPrefix.length());
            String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();

            // The known root names are swapped for the external storage path. A path with only one
            // segment, such as /x.apk, goes under torch/apk on external storage, giving
            // <sd>/torch/apk/x.apk.
            if (file.startsWith("/external_files")) {
                file = file.replaceFirst("/external_files", sdcardPath);
            } else if (file.startsWith("/externalCache")) {
                file = file.replaceFirst("/externalCache", sdcardPath);
            } else if (file.lastIndexOf("/") == 0) {
                file = sdcardPath + "/torch/apk" + file;
            }
            // Keeps everything up to and including the last slash, so only the directory part is
            // returned.
            pathBuilder.append(file.substring(0, file.lastIndexOf("/") + 1));
        } else {
            // A URI with a different prefix is returned whole as the directory string.
            pathBuilder.append(uriStr);
        }

        return pathBuilder.toString();
    }
}
