// Stand-in for the AVID library's view-state JSON helpers (outside code): the tree of view rectangles in dp.
package com.norlerio.avid.library.core.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public final class JsonUtils {
    private static float density = 1f;
    private static int screenWidth;
    private static int screenHeight;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /** A rectangle given in pixels, written in dp. */
    public static JSONObject describeRect(int x, int y, int width, int height) {
        JSONObject json = new JSONObject();
        try {
            json.put("x", x / density);
            json.put("y", y / density);
            json.put("width", width / density);
            json.put("height", height / density);
        } catch (JSONException e) {
            // The values are finite numbers.
        }
        return json;
    }

    public static JSONObject describeScreen() {
        return describeRect(0, 0, screenWidth, screenHeight);
    }

    public static void addChild(JSONObject parent, JSONObject child) {
        try {
            JSONArray children = parent.optJSONArray("childViews");
            if (children == null) {
                children = new JSONArray();
                parent.put("childViews", children);
            }
            children.put(child);
        } catch (JSONException e) {
            // The key is not null.
        }
    }

    public static void addViewPercentage(JSONObject json, String percentage) {
        try {
            json.put("percentageInView", percentage);
        } catch (JSONException e) {
            // The key is not null.
        }
    }

    public static void addObstructions(JSONObject json, ArrayList obstructions) {
        try {
            json.put("obstructions", new JSONArray(obstructions));
        } catch (JSONException e) {
            // The key is not null.
        }
    }

    /** A screen with no visible views still sends an empty child list. */
    public static void finishTree(JSONObject root) {
        if (!root.has("childViews")) {
            try {
                root.put("childViews", new JSONArray());
            } catch (JSONException e) {
                // The key is not null.
            }
        }
    }
}
