/*
 * Lists music files from external MediaStore audio, sorted by title, as MusicInfo rows. It returns
 * null when the query gives no cursor and an empty list when nothing matches.
 */
package pridedex

import android.content.Context
import android.provider.MediaStore
import com.galnetra.pridedex.model.MusicInfo

/** 读取设备上的音乐列表 */
object NativeMusicUtil {
    fun getMusicList(context: Context): List<MusicInfo>? {
        val cursor = context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            arrayOf(
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATA
            ),
            MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE
        ) ?: return null
        val list = ArrayList<MusicInfo>()
        // use closes the cursor after the last row.
        cursor.use {
            // Column indexes follow the projection order, 0 for _ID through 6 for DATA, which is
            // also MusicInfo's constructor order.
            while (it.moveToNext()) {
                list.add(
                    MusicInfo(
                        it.getLong(0), it.getString(1), it.getString(2), it.getString(3),
                        it.getLong(4), it.getLong(5), it.getString(6)
                    )
                )
            }
        }
        return list
    }
}
