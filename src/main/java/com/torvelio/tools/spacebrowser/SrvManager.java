package com.torvelio.tools.spacebrowser;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

/**
 * Takes the services that LookupFinder reports and, on its own thread and in their order, adds
 * containers and spaces to the browser or turns the ones that left into stale nodes.
 */
class SrvManager implements Runnable {

    private final SpaceBrowser m_browser;

    /** ServiceItems to add and ServiceIDs to remove, in arrival order. */
    private final BlockingQueue<Object> m_queue = new LinkedBlockingQueue<Object>();

    SrvManager(SpaceBrowser browser) {
        m_browser = browser;
    }

    public void addService(ServiceItem item) {
        m_queue.add(item);
    }

    public void removeService(ServiceID serviceID) {
        m_queue.add(serviceID);
    }

    public void run() {
        while (true) {
            Object next;
            try {
                next = m_queue.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                if (next instanceof ServiceID) {
                    m_browser.removeService((ServiceID) next);
                } else {
                    ServiceItem item = (ServiceItem) next;
                    if (item.service instanceof IJSpaceContainer)
                        m_browser.addContainerNode((IJSpaceContainer) item.service, item.serviceID);
                    else if (item.service instanceof IJSpace)
                        m_browser.addDiscoveredSpace((IJSpace) item.service, item.serviceID);
                }
            } catch (Exception e) {
                m_browser.debug(e);
            }
        }
    }
}
