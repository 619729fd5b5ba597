/*
 * Scrolling notice that is read-only after construction: the constructor sets delay, text, link
 * and status, and the getters return them unchanged.
 */
package com.sp.sdk.entity;

/**
 * 滚动公告: time 延迟秒数, status 1 时链接带上session_id
 */
public class Notice {
    private int time;
    private String notice;
    private String link;
    private int status;

    public Notice(int time, String notice, String link, int status) {
        this.time = time;
        this.notice = notice;
        this.link = link;
        this.status = status;
    }

    public int getTime() {
        return time;
    }

    public String getNotice() {
        return notice;
    }

    public String getLink() {
        return link;
    }

    public int getStatus() {
        return status;
    }
}
