package com.galnetra.mix.videoplayer;

import com.galnetra.magic.MWindow;
import com.galnetra.magic.util.MagicUtil;
import com.galnetra.magic.view.MMediaView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The window as the Dart side sends it: {"config": {width, height, duration}, "mediaViews": [...]},
 * each media view an object whose "type" names its concrete view.
 */
public class MContext {

    public MWindow.Config config;
    public List<JsonObject> mediaViews;

    public static MContext toMContext(String json) {
        return new Gson().fromJson(json, MContext.class);
    }

    public MWindow toWindow() {
        List<MMediaView> views = new ArrayList<>();
        if (mediaViews != null) {
            for (JsonObject view : mediaViews) {
                views.add(MagicUtil.toMMediaView(view.toString()));
            }
        }
        return new MWindow(config, views);
    }
}
