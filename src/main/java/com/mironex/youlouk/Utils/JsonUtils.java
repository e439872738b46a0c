package com.mironex.youlouk.Utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mironex.youlouk.base.Country;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The countries of the location pickers, from the asset countries.json. */
public class JsonUtils {
    public static String readJson(Context context) {
        try (InputStream in = context.getAssets().open("countries.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing or unreadable asset gives "[]", so parseCountries returns an empty list
            // instead of failing.
            return "[]";
        }
    }

    /**
     * This returns the same text as readJson.
     */
    public static String loadJson(Context context) {
        return readJson(context);
    }

    public static List<Country> parseCountries(String json) {
        return new Gson().fromJson(json, new TypeToken<List<Country>>() {
        }.getType());
    }
}
