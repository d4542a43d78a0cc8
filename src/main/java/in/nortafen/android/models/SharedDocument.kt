/*
 * Works out where a shared PDF is stored on the device and whether it is already there. The
 * lateinit properties must be set before any method runs, or reading them throws. Every path goes
 * through localDownloadDirectory, which picks internal or external app storage from
 * pdfDownloadModeCode.
 */
package `in`.nortafen.android.models

import `in`.nortafen.android.screens.course_player_screen.CoursePlayerScreenActivity
import java.io.File

class SharedDocument {
    var forceDownload = false

    private var pdfDownloadDirectoryPath: String? = null

    lateinit var filename: String
    lateinit var pdfViewerUrl: String
    lateinit var readableSize: String
    lateinit var pdfDownloadModeCode: String

    fun tempLocalFilename(): String {
        // The .crdownload suffix keeps a partial download apart from the finished file at
        // localFile.
        return "$filename.crdownload"
    }

    fun tempLocalFile(coursePlayerScreenActivity: CoursePlayerScreenActivity?): File {
        val localDownloadDirectory = localDownloadDirectory(coursePlayerScreenActivity)
        return File(localDownloadDirectory, tempLocalFilename())
    }

    fun localDownloadDirectory(coursePlayerScreenActivity: CoursePlayerScreenActivity?): File {
        // "secure" gives a directory under internal filesDir, while any other code gives
        // app-specific external storage. Every branch needs a non-null activity, and the !! throws
        // if getExternalFilesDir returns null.
        return when (pdfDownloadModeCode) {
            "secure" -> File(
                coursePlayerScreenActivity!!.filesDir,
                pdfDownloadDirectoryPath
            )
            "unsecure" -> coursePlayerScreenActivity!!.getExternalFilesDir(
                pdfDownloadDirectoryPath
            )!!
            else -> coursePlayerScreenActivity!!.getExternalFilesDir(pdfDownloadDirectoryPath)!!
        }
    }

    fun localFile(coursePlayerScreenActivity: CoursePlayerScreenActivity?): File {
        return File(localDownloadDirectory(coursePlayerScreenActivity), filename)
    }

    fun isFileDownloaded(coursePlayerScreenActivity: CoursePlayerScreenActivity?): Boolean {
        val file = localFile(coursePlayerScreenActivity)
        // A zero-length file counts as not downloaded, so a file that was created but never
        // written is fetched again.
        return file.exists() && file.length() > 0
    }
}
