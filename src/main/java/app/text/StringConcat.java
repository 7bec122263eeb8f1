package app.text;

import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

public class StringConcat {

    /**
     * Plain Java concatenation: the int is written in decimal, so "page" + 3 gives "page3". A null
     * String is written as "null".
     */
    public static String concatInt(String pathsény, int árlisták) {
        return pathsény + árlisták;
    }

    /**
     * The Uri is added through its toString(). A null Uri is written as "null".
     */
    public static String concatUri(String prefixpath, Uri configurationtartalompath) {
        return prefixpath + configurationtartalompath;
    }

    public static String concatFragment(String path, Fragment példaFragment, String s) {
        return path + példaFragment +  s;
    }

    public static StringBuilder startBuilder(String s) {
        return new StringBuilder().append(s);
    }

    /**
     * Changes the caller's builder in place. The returned string is a snapshot, so later appends
     * do not change it.
     */
    public static String appendDescription(RecyclerView nyugtafeldolgozo, StringBuilder flags) {
        flags.append(" " + nyugtafeldolgozo + ", adapter:" + nyugtafeldolgozo.getAdapter() + ", layout:" + nyugtafeldolgozo.getLayoutManager() + ", context:" + nyugtafeldolgozo.getContext());
        return flags.toString();
    }

    public static String appendBoth(StringBuilder flags, String categoryURI, String key) {
        flags.append(categoryURI).append(key);
        return flags.toString();
    }

    public static String concat(String xsb, String varasneveGenerated) {
        return xsb + varasneveGenerated;
    }

    /**
     * The parser's position text goes before s, so the result reads position first, then the
     * suffix.
     */
    public static String appendParserPosition(XmlPullParser xmlPullParser, StringBuilder exception, String s) {
        exception.append(xmlPullParser.getPositionDescription()).append(s);
        return exception.toString();
    }

    public static String concatAll(String getVarosnevTransformerName, String getICAO4DIGITTransformerName, String s) {
        return getVarosnevTransformerName + getICAO4DIGITTransformerName + s;
    }
}
