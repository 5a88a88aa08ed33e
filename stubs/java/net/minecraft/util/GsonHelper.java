// Stand-in for Minecraft's GsonHelper: only what the mod and the host use.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {
    }

    private static JsonElement primitive(JsonObject json, String key) {
        JsonElement e = json.get(key);
        if (!e.isJsonPrimitive()) {
            throw new JsonSyntaxException("Expected " + key + " to be a primitive, was " + e);
        }
        return e;
    }

    public static int m_13824_(JsonObject json, String key, int fallback) {
        if (!json.has(key)) {
            return fallback;
        }
        JsonElement e = primitive(json, key);
        if (!e.getAsJsonPrimitive().isNumber()) {
            throw new JsonSyntaxException("Expected " + key + " to be an int, was " + e);
        }
        return e.getAsInt();
    }

    public static String m_13851_(JsonObject json, String key, String fallback) {
        return json.has(key) ? primitive(json, key).getAsString() : fallback;
    }
}
