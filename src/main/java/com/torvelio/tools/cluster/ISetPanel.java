package com.torvelio.tools.cluster;

/**
 * A settings panel of the group dialog: cleared, filled from saved settings, and read back.
 */
public interface ISetPanel {

    void reset();

    void restoreSettings(Object settings);

    Object saveSettings();
}
