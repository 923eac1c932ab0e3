package com.teltenor.genpaymobile.fileSharer

import android.app.Activity
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * Makes content URIs for the app's files through the FileProvider that the manifest declares.
 */
class FileSharing {

    private lateinit var activity: Activity

    fun attach(activity: Activity) {
        this.activity = activity
    }

    /**
     * Throws IllegalArgumentException for a file outside the folders in res/xml/file_paths.xml.
     */
    fun createUri(path: String): Uri =
        FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", File(path))
}
