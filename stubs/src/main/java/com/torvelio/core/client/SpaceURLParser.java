// Stand-in for the space server's client API: the space URL parser.
package com.torvelio.core.client;

import java.net.MalformedURLException;

/**
 * Parses rmi:// and jini:// space URLs: protocol://host[:port]/container[/space][?props].
 */
public class SpaceURLParser {

    public static SpaceURL parseURL(String url) throws MalformedURLException {
        if (url == null)
            throw new MalformedURLException("No space URL given");
        int protocolEnd = url.indexOf("://");
        String protocol = protocolEnd == -1 ? "" : url.substring(0, protocolEnd);
        if (!protocol.equals("rmi") && !protocol.equals("jini"))
            throw new MalformedURLException("Unknown protocol in space URL: " + url);
        String rest = url.substring(protocolEnd + 3);
        if (rest.indexOf('?') != -1)
            rest = rest.substring(0, rest.indexOf('?'));
        String[] parts = rest.split("/");
        if (parts.length < 2 || parts[0].length() == 0 || parts[1].length() == 0 || parts.length > 3)
            throw new MalformedURLException("A space URL is protocol://host/container/space: " + url);
        return new SpaceURL(url, parts[0], parts[1], parts.length == 3 && parts[2].length() > 0 ? parts[2] : null);
    }
}
