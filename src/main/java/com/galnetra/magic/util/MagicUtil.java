package com.galnetra.magic.util;

import com.galnetra.magic.view.MMediaView;
import com.galnetra.magic.view.MView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class MagicUtil {
    /**
     * MMediaView is abstract: the JSON's "type" (VIDEO, IMAGE) names the concrete view to build.
     */
    public static MMediaView toMMediaView(String json) {
        Gson gson = new Gson();
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        MView.MediaType type = gson.fromJson(object.get("type"), MView.MediaType.class);
        return gson.fromJson(object, type.viewClass);
    }
}
