/*
 * Reads a logo, a game icon and a JSON promotion config from the app's bundled assets under the
 * "ccdata" folder. getStr reads text assets and getImageFromAssetsFile decodes bitmaps; both log
 * IOExceptions instead of throwing them. getResourceBean parses the text from getStr into a
 * ResourceBean.
 */
package com.dalmeria.i.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dalmeria.i.bean.ResourceBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetsUtil {

    private static final String DATA_DIR = "ccdata";

    public static Bitmap getLogo(Context context) {
        return AssetsUtil.getImageFromAssetsFile(context, DATA_DIR + "/logo.png");
    }

    public static Bitmap getGameIcon(Context context) {
        return AssetsUtil.getImageFromAssetsFile(context, DATA_DIR + "/game.png");
    }

    /**
     * Returns null when data.json is missing or empty, because getStr then yields "". Malformed
     * JSON instead returns a bean with fields left at their defaults. Missing keys become "" for
     * the strings and 0 for the type.
     */
    public static ResourceBean getResourceBean(Context context) {
        ResourceBean resourceBean = new ResourceBean();
        try {
            String content = getStr(context, DATA_DIR + "/data.json");
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(content);
            resourceBean.topPromotion = jsonObject.optString("topPromotion");
            resourceBean.bottomPromotion = jsonObject.optString("bottomPromotion");
            resourceBean.promotionAppName = jsonObject.optString("promotionAppName");
            resourceBean.type = jsonObject.optInt("type", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resourceBean;
    }

    /**
     * Returns null when the asset cannot be opened.
     */
    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
            // Marks the bitmap as 320 dpi, so drawing scales it relative to the screen density.
            image.setDensity(DisplayMetrics.DENSITY_XHIGH);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    public static String getStr(Context context, String fileName) {
        StringBuilder Result = new StringBuilder();
        try {
            AssetManager am = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(am.open(fileName)));
            String line = "";
            while ((line = bf.readLine()) != null) {
                // Lines are joined with no separator, so line breaks are lost. This is harmless
                // for JSON but changes any multi-line text.
                Result.append(line);
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Result.toString();
    }
}
