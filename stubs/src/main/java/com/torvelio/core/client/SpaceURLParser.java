// Stand-in for the space server's client API: parses space URLs.
package com.torvelio.core.client;

import java.net.MalformedURLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses protocol//host/container[/space][?attributes], e.g. jini://localhost/c1/mySpace?groups=g1;
 * the host may be * (any lookup service) and the container * (any container).
 */
public class SpaceURLParser {

    private static final Pattern URL = Pattern.compile("([a-zA-Z]+:)//([^/?]+)/([^/?]+)(?:/([^/?]+))?(\\?.*)?");

    public static SpaceURL parseURL(String url) throws MalformedURLException {
        Matcher matcher = URL.matcher(url == null ? "" : url.trim());
        if (!matcher.matches() || !SpaceURL.AVAILABLE_PROTOCOLS.contains(matcher.group(1)))
            throw new MalformedURLException("Invalid space URL: " + url
                    + "; expected protocol//host/container/space with protocol one of " + SpaceURL.AVAILABLE_PROTOCOLS);
        return new SpaceURL(matcher.group(), matcher.group(1), matcher.group(2), matcher.group(3), matcher.group(4));
    }
}
