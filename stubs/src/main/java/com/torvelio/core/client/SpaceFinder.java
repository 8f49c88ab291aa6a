// Stand-in for the space server's client API: the space finder's URL check.
package com.torvelio.core.client;

import java.net.MalformedURLException;

/**
 * Finds spaces by URL; here only the URL check the consoles use.
 */
public class SpaceFinder {

    /**
     * Parses the URL and returns it, or throws when it is not a valid space URL.
     */
    public static SpaceURL verifyURL(String url) throws MalformedURLException {
        return SpaceURLParser.parseURL(url);
    }
}
