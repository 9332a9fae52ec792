// Stand-in for the Alibaba push SDK (a push service that no registry serves). There is no push
// server: register makes a device id on the device and keeps it; bind and unbind keep the account and
// answer through the callback.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public final class PushServiceFactory {
    private static final PushService SERVICE = new PushService();

    private PushServiceFactory() {
    }

    public static void init(Context context) {
        SERVICE.prefs = context.getApplicationContext().getSharedPreferences("cloud_push_stand_in", Context.MODE_PRIVATE);
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    private static final class PushService implements CloudPushService {
        volatile SharedPreferences prefs;
        volatile String deviceId;
        volatile String account;

        @Override
        public void register(Context context, CommonCallback callback) {
            if (prefs == null) {
                callback.onFailed("not_initialized", "PushServiceFactory.init was not called");
                return;
            }
            String id = prefs.getString("deviceId", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("deviceId", id).commit();
            }
            deviceId = id;
            // The callback runs on the caller's thread before register returns, with an id made
            // and stored on the device, whereas the Alibaba SDK obtains its device id by
            // registering with its push service.
            callback.onSuccess(id);
        }

        @Override
        public String getDeviceId() {
            return deviceId;
        }

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            if (deviceId == null) {
                callback.onFailed("not_registered", "the device is not registered");
            } else if (account == null || account.isEmpty()) {
                callback.onFailed("invalid_account", "the account is empty");
            } else {
                this.account = account;
                callback.onSuccess(account);
            }
        }

        @Override
        public void unbindAccount(CommonCallback callback) {
            String old = account;
            account = null;
            if (old == null) {
                callback.onFailed("not_bound", "no account is bound");
            } else {
                callback.onSuccess(old);
            }
        }
    }
}
