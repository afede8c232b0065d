// Stand-in for the doris media picker's MediaUtils (library not served by any registry): time
// format, media-store scan of a saved file, a content Uri for a file, and loading the media files
// of a folder off the main thread. Durations come from MediaPlayer.
package com.doris.media.picker.utils

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.media.MediaPlayer
import android.media.MediaScannerConnection
import android.net.Uri
import android.provider.MediaStore
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter
import java.io.File
import java.util.Locale

object MediaUtils {

    private val AUDIO = setOf("mp3", "wav", "aac", "m4a", "flac", "ogg", "amr", "opus", "wma", "pcm")
    private val VIDEO = setOf("mp4", "3gp", "mkv", "avi", "mov", "webm", "flv", "ts")
    private val IMAGE = setOf("jpg", "jpeg", "png", "gif", "webp", "bmp")

    /** Milliseconds as "mm:ss". */
    fun formatTime(duration: Int): String {
        val seconds = duration / 1000
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }

    /** Has the media store scan a saved file so other apps see it. */
    fun refreshSystemMedia(context: Context, path: String?) {
        if (path == null) return
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
    }

    /** The media-store Uri of an audio file, or its file Uri when the store does not know it yet. */
    fun getUri(context: Context, path: String): Uri {
        val collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        context.contentResolver.query(
            collection, arrayOf(MediaStore.Audio.Media._ID),
            MediaStore.Audio.Media.DATA + "=?", arrayOf(path), null
        )?.use { cursor ->
            if (cursor.moveToFirst()) return ContentUris.withAppendedId(collection, cursor.getLong(0))
        }
        return Uri.fromFile(File(path))
    }

    /** Reads the audio files directly in the folder [path] on a background thread, newest first, and
     *  hands them to [callback] on the main thread. */
    fun loadMedia(activity: Activity, path: String, callback: (ArrayList<MediaModel>) -> Unit) {
        Thread {
            val data = findMedia(File(path), MediaPickerParameter.TYPE_AUDIO, false)
            activity.runOnUiThread { callback(data) }
        }.start()
    }

    /** The files of one type in [dir] (and its non-hidden subfolders when [recursive]), newest first. */
    internal fun findMedia(dir: File, type: Int, recursive: Boolean): ArrayList<MediaModel> {
        val files = ArrayList<File>()
        collect(dir, extensionsOf(type), recursive, files)
        files.sortByDescending { it.lastModified() }
        val data = ArrayList<MediaModel>()
        for (file in files) {
            val duration = if (type == MediaPickerParameter.TYPE_IMAGE) 0L else durationOf(file)
            data.add(MediaModel(file.absolutePath, file.name, duration, file.length()))
        }
        return data
    }

    private fun extensionsOf(type: Int): Set<String> = when (type) {
        MediaPickerParameter.TYPE_AUDIO -> AUDIO
        MediaPickerParameter.TYPE_VIDEO -> VIDEO
        else -> IMAGE
    }

    private fun collect(dir: File, extensions: Set<String>, recursive: Boolean, into: ArrayList<File>) {
        val children = dir.listFiles() ?: return
        for (child in children) {
            if (child.name.startsWith(".")) continue
            if (child.isDirectory) {
                if (recursive) collect(child, extensions, true, into)
            } else if (child.extension.lowercase(Locale.US) in extensions) {
                into.add(child)
            }
        }
    }

    /** Milliseconds, or 0 when the player cannot read the file. */
    private fun durationOf(file: File): Long {
        val player = MediaPlayer()
        return try {
            player.setDataSource(file.absolutePath)
            player.prepare()
            player.duration.toLong()
        } catch (e: Exception) {
            0L
        } finally {
            player.release()
        }
    }
}
