// Stand-in for the Android Support Library's ContextCompat (not on Maven Central): hands on to Context.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    public static int getColor(Context context, int id) {
        // This needs API 23 or later. The support library's getColor falls back to Resources on
        // older devices.
        return context.getColor(id);
    }
}
