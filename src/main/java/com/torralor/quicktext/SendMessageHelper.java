/*
 * Wraps a file path in a content URI from the app's FileProvider and offers it to other apps
 * through a chooser as an image/jpeg send.
 */
package com.torralor.quicktext;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Shares a saved JPEG with other apps through GenericFileProvider.
 */
public class SendMessageHelper {

    /**
     * The authority that the manifest gives GenericFileProvider.
     */
    private static final String AUTHORITY = "com.torralor.quicktext.provider";

    public static void sendAction(Activity activity, String path) {
        // FileProvider throws IllegalArgumentException when the path lies outside the roots
        // configured for this authority.
        Uri contentUri = FileProvider.getUriForFile(activity, AUTHORITY, new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        // The read grant lets the receiving app open the content URI without a storage permission
        // of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
