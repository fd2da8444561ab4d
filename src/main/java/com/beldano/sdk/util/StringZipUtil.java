package com.beldano.sdk.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

/**
 * Strings compressed by the server: Base64 of gzip.
 */
public class StringZipUtil {

    /** Base64-decodes and gunzips; on a string that is not compressed so, logs and gives it back as it is. */
    public static String uncompress(String str) {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(str)))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            LogTool.e(e);
            return str;
        }
    }
}
