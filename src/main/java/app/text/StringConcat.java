/*
 * Static helpers that build strings either by plain concatenation or by appending to a caller's
 * StringBuilder. Any null object among the concatenated values appears as the text null.
 */
package app.text;

import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

public class StringConcat {

    public static String concatInt(String prefix, int value) {
        return prefix + value;
    }

    public static String concatUri(String prefix, Uri uri) {
        return prefix + uri;
    }

    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment +  suffix;
    }

    /**
     * The builder starts with s, and a null s appends the text null.
     */
    public static StringBuilder startBuilder(String s) {
        return new StringBuilder().append(s);
    }

    public static String appendDescription(RecyclerView recyclerView, StringBuilder builder) {
        // The builder keeps the appended text, and the returned string is its entire content,
        // including anything appended earlier. A null recyclerView throws NullPointerException at
        // the getAdapter call.
        builder.append(" " + recyclerView + ", adapter:" + recyclerView.getAdapter() + ", layout:" + recyclerView.getLayoutManager() + ", context:" + recyclerView.getContext());
        return builder.toString();
    }

    public static String appendBoth(StringBuilder builder, String first, String second) {
        builder.append(first).append(second);
        return builder.toString();
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String appendParserPosition(XmlPullParser parser, StringBuilder builder, String suffix) {
        builder.append(parser.getPositionDescription()).append(suffix);
        return builder.toString();
    }

    public static String concatAll(String first, String second, String third) {
        return first + second + third;
    }
}
