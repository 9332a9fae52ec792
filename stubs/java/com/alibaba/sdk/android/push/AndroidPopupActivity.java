// Stand-in for the Alibaba push SDK (a push service that no registry serves): the activity that a
// clicked notification opens. It reads the notification's "title", "summary" and "extraMap" (a JSON
// object of strings) from its Intent and hands them to onSysNoticeOpened.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Map<String, String> extraMap = new HashMap<>();
        String extras = intent.getStringExtra("extraMap");
        if (extras != null) {
            try {
                JSONObject json = new JSONObject(extras);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    extraMap.put(key, json.getString(key));
                }
            } catch (JSONException e) {
                extraMap.clear();
            }
        }
        onSysNoticeOpened(intent.getStringExtra("title"), intent.getStringExtra("summary"), extraMap);
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
