// Stand-in for the space server's client API: names of the server's built-in classes.
package com.torvelio.core;

/**
 * Constants of the space configuration.
 */
public interface Constants {

    interface SSLStubHandler {
        /** The stub handler a space uses for SSL when none is configured. */
        String SSL_STUB_HANDLER_CLASS_DEFAULT = "com.torvelio.core.client.SSLStubHandler";
    }

    interface Filter {
        /** The class of a space's built-in security filter. */
        String FILTER_SECURITY_CLASSNAME_DEFAULT = "com.torvelio.core.filters.DefaultSecurityFilter";
    }
}
