package com.torvelio.tools.spacebrowser;

/**
 * User object of a space node whose service left the lookup service.
 */
public class StaleSpaceService {

    private final String name;

    public StaleSpaceService(String name) {
        this.name = name;
    }

    public String toString() {
        return name + " (stale)";
    }
}
