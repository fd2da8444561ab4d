/*
 * Finds resource ids by name and type through Resources.getIdentifier in the given context's
 * package, so code can reach resources by name alone. getString uses the context saved by init, so
 * init must run before it.
 */
package com.beldano.sdk.util;

import android.content.Context;

/**
 * Looks resources up by name.
 */
public class ResourceUtil {
    private static Context context;

    public static void init(Context ctx) {
        // The application context is kept so that the static field does not hold an activity.
        context = ctx.getApplicationContext();
    }

    public static int getLayoutId(Context ctx, String name) {
        return getIdentifier(ctx, name, "layout");
    }

    public static int getId(Context ctx, String name) {
        return getIdentifier(ctx, name, "id");
    }

    public static int getStyleId(Context ctx, String name) {
        return getIdentifier(ctx, name, "style");
    }

    public static int getDrawableId(Context ctx, String name) {
        return getIdentifier(ctx, name, "drawable");
    }

    public static int getColorId(Context ctx, String name) {
        return getIdentifier(ctx, name, "color");
    }

    public static int getAnimId(Context ctx, String name) {
        return getIdentifier(ctx, name, "anim");
    }

    /**
     * A string of the held (application) context.
     */
    public static String getString(String name) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        return context.getString(getIdentifier(context, name, "string"));
    }

    private static int getIdentifier(Context ctx, String name, String type) {
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }
}
