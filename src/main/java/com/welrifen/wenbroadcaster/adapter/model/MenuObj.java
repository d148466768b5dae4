/*
 * Holds one menu entry as an int icon value, an int title value, a String status, an int event
 * code and two boolean flags, canTitle and canStatus, all readable and writable through plain
 * getters and setters.
 */
package com.welrifen.wenbroadcaster.adapter.model;

public class MenuObj {
    private int iconSrc;
    private int titleSrc;
    private String statusSrc;
    private int eventCode;
    /**
     * Both flags start as true, so the four-argument constructor leaves them true and only the
     * six-argument one can set them false at creation.
     */
    private boolean canTitle = true;

    private boolean canStatus = true;

    public int getIconSrc() {
        return iconSrc;
    }

    public void setIconSrc(int iconSrc) {
        this.iconSrc = iconSrc;
    }

    public int getTitleSrc() {
        return titleSrc;
    }

    public void setTitleSrc(int titleSrc) {
        this.titleSrc = titleSrc;
    }

    public String getStatusSrc() {
        return statusSrc;
    }

    public void setStatusSrc(String statusSrc) {
        this.statusSrc = statusSrc;
    }

    public int getEventCode() {
        return eventCode;
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    public boolean isCanTitle() {
        return canTitle;
    }

    public void setCanTitle(boolean canTitle) {
        this.canTitle = canTitle;
    }

    public boolean isCanStatus() {
        return canStatus;
    }

    public void setCanStatus(boolean canStatus) {
        this.canStatus = canStatus;
    }

    /**
     * The last argument, named menuCode here, is stored in eventCode, which getEventCode returns.
     */
    public MenuObj(int iconSrc, int titleSrc, String statusSrc, int menuCode) {
        this.iconSrc = iconSrc;
        this.titleSrc = titleSrc;
        this.statusSrc = statusSrc;
        this.eventCode = menuCode;
    }

    public MenuObj(int iconSrc, int titleSrc, String statusSrc, int menuCode, boolean canTitle, boolean canStatus) {
        this.iconSrc = iconSrc;
        this.titleSrc = titleSrc;
        this.statusSrc = statusSrc;
        this.eventCode = menuCode;
        this.canTitle = canTitle;
        this.canStatus = canStatus;
    }
}
