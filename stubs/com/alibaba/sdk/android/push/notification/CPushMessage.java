// Stand-in for the Alibaba Cloud push client's CPushMessage, written for this project; not the real SDK.
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {
    private final String title;
    private final String content;

    public CPushMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
