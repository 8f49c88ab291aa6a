package com.torvelio.tools.spacebrowser;

/**
 * A space configuration entered in the panels is not valid; the message tells the user why.
 */
public class SpaceConfigException extends Exception {

    public SpaceConfigException(String message) {
        super(message);
    }
}
