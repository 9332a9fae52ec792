// Stand-in for the company's channel reader (lib.channel.reader.helper, not served): the channel written
// into the installed package (here its zip file's comment), or null.
package lib.channel.reader.helper;

import android.content.Context;

import java.util.zip.ZipFile;

public final class ChannelUtil {
    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            return comment == null || comment.isEmpty() ? null : comment;
        } catch (Exception e) {
            return null;
        }
    }
}
