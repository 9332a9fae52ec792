// Stand-in for the Umeng share SDK's UMShareAPI. No network and no partner SDKs: a platform counts as
// installed when the package manager has its app, a share to a platform that isn't installed ends in
// the listener's error, and an installed one is handed to that app as an ACTION_SEND intent; the app's
// activity result (OK or not) comes back through onActivityResult as the share's result or cancel.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class UMShareAPI {
    public static final int REQUEST_CODE = 0x554d;
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private volatile ShareAction pending;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA media) {
        try {
            activity.getPackageManager().getPackageInfo(media.packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    void doShare(ShareAction action) {
        UMShareListener listener = action.callback;
        SHARE_MEDIA media = action.platform;
        if (listener != null) {
            listener.onStart(media);
        }
        if (media == null || !isInstall(action.activity, media)) {
            fail(listener, media, new IllegalStateException(media + " is not installed"));
            return;
        }
        UMWeb web = action.web;
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(media.packageName).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, web.getTitle())
                .putExtra(Intent.EXTRA_TEXT, web.getDescription() + "\n" + web.toUrl());
        if (web.getThumbImage() != null) {
            intent.putExtra("thumbData", web.getThumbImage().toByte());
        }
        pending = action;
        try {
            action.activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            pending = null;
            fail(listener, media, e);
        }
    }

    private static void fail(UMShareListener listener, SHARE_MEDIA media, Throwable t) {
        if (listener != null) {
            listener.onError(media, t);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ShareAction action = pending;
        if (requestCode != REQUEST_CODE || action == null) {
            return;
        }
        pending = null;
        if (action.callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            action.callback.onResult(action.platform);
        } else {
            action.callback.onCancel(action.platform);
        }
    }

    public void release() {
        pending = null;
    }
}
