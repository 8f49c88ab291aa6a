package com.torvelio.tools;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

/**
 * Told by a LookupServiceListener of the containers and spaces that appear in and leave the
 * lookup services.
 */
public interface IServiceManager {

    void addService(ServiceItem item);

    void removeService(ServiceID serviceID);
}
