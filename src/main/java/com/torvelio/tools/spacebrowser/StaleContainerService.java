package com.torvelio.tools.spacebrowser;

/**
 * User object of a container node whose service left the lookup service.
 */
public class StaleContainerService {

    private final String name;

    public StaleContainerService(String name) {
        this.name = name;
    }

    public String toString() {
        return name + " (stale)";
    }
}
