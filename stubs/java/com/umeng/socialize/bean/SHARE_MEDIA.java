// Stand-in for the Umeng share SDK's SHARE_MEDIA: the platforms the project shares to, each with the
// package of its app.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ("com.tencent.mobileqq"),
    WEIXIN("com.tencent.mm"),
    DINGTALK("com.alibaba.android.rimet");

    public final String packageName;

    SHARE_MEDIA(String packageName) {
        this.packageName = packageName;
    }
}
