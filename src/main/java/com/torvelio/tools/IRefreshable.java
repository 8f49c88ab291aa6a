package com.torvelio.tools;

/**
 * A panel whose content is reloaded periodically, driven by a RefreshPanel. The main window
 * lets only the panel that is showing refresh, through setInvokeRefresh.
 */
public interface IRefreshable {

    void refresh();

    boolean isRunning();

    void start();

    void stop();

    void setInvokeRefresh(boolean invokeRefresh);
}
