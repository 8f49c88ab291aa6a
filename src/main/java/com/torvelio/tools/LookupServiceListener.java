/*
 * Finds lookup registrars and keeps a list of service managers told about container and space
 * services. When registrars are discovered, it asks each one for match and no-match transition
 * events on two templates, one for the container interfaces and one for the space interface. It
 * then looks up the services already registered and passes each found item to every manager
 * through addService. Later remote events, arriving through the stub exported in the constructor,
 * and service-discovery callbacks are forwarded the same way: a missing or removed item leads to
 * removeService with the service ID, anything else to addService. The event leases are kept alive
 * by a LeaseRenewalManager.
 */
package com.torvelio.tools;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.admin.IJSpaceContainerAdmin;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.core.lookup.ServiceEvent;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;
import net.jini.lease.LeaseRenewalManager;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;

public class LookupServiceListener implements DiscoveryListener,
        RemoteEventListener, ServiceDiscoveryListener {

    /**
     * Takes the event registration leases from doEventReg and keeps renewing them until
     * Long.MAX_VALUE, so notifications keep arriving without this class touching the leases again.
     */
    transient LeaseRenewalManager m_leaseManager;
    /**
     * A Vector, so single add and remove calls lock the list; the loops iterate a copy of it, so
     * a manager added or removed meanwhile does not stop the forwarding.
     */
    List<IServiceManager> m_serviceManagers;
    Class[] m_serviceClassType;

    /**
     * A service matches a template only if it implements every class in the array, so a container
     * must implement both IJSpaceContainer and IJSpaceContainerAdmin.
     */
    Class[] containerClassType;
    Class[] spaceClassType;
    /**
     * Both templates are built once in the constructor and used by doLookupWork; doEventReg builds
     * fresh templates from the same class arrays.
     */
    ServiceTemplate m_containerServiceTemplate;
    ServiceTemplate m_spaceServiceTemplate;
    /**
     * Set to the exported stub of this object and handed to every registrar as the event listener,
     * so registrars call notify remotely through it.
     */
    RemoteEventListener m_stub;

    private static final Logger _logger = Logger.getLogger("com.gigaspaces.admin.ui.spacebrowser");

    public LookupServiceListener(IServiceManager serviceManager, Class[] serviceClassType)
            throws RemoteException {
        containerClassType = new Class[]{IJSpaceContainer.class, IJSpaceContainerAdmin.class};

        spaceClassType = new Class[]{IJSpace.class};

        m_stub = null;
        m_serviceManagers = new Vector();

        // With a null manager the list starts empty, and events are dropped until
        // addServiceManager adds one.
        if (serviceManager != null)
            m_serviceManagers.add(serviceManager);
        m_leaseManager = new LeaseRenewalManager();

        //containerServiceTemplate
        m_containerServiceTemplate = new ServiceTemplate(null, containerClassType, null);

        //spaceServiceTemplate
        m_spaceServiceTemplate = new ServiceTemplate(null, spaceClassType, null);

        // Exporting makes this object callable over RMI; the cast holds because this class
        // implements RemoteEventListener, and an export failure propagates out of the constructor
        // as a RemoteException.
        m_stub = (RemoteEventListener) UnicastRemoteObject.exportObject(this);
    }

    public LookupServiceListener(IServiceManager serviceManager) throws RemoteException {
        this(serviceManager, null);
    }

    public LookupServiceListener() throws RemoteException {
        this(null, null);
    }

    /**
     * discovered and notify lock on the same object, so the forwarding done by one never runs at
     * the same time as the other's.
     */
    public synchronized void discovered(DiscoveryEvent discoveryEvent) {
        ServiceRegistrar[] registrars = discoveryEvent.getRegistrars();
        try {
            // Only the first registrar's host is logged; a failing remote locator call, or an
            // empty array, lands in the catch and does not stop the registration and lookup below.
            if (_logger.isLoggable(Level.FINE))
                _logger.fine("LookupServiceListener | discovered() | " + registrars[0].getLocator().getHost());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registered for events first, so a service that arrives before the lookup is not missed.
        doEventReg(registrars);
        doLookupWork(registrars);
    }

    public void discarded(DiscoveryEvent discoveryEvent) {
    }


    /**
     * Asks each registrar for up to Integer.MAX_VALUE matches on each template; a RemoteException
     * from one registrar is printed and the loop goes on with the next.
     */
    public void doLookupWork(ServiceRegistrar[] registrars) {
        for (int i = 0; i < registrars.length; i++) {

            ServiceMatches containerMatches, spaceMatches;
            try {
                containerMatches = registrars[i].lookup(m_containerServiceTemplate, Integer.MAX_VALUE);
                spaceMatches = registrars[i].lookup(m_spaceServiceTemplate, Integer.MAX_VALUE);
                if (_logger.isLoggable(Level.FINE))
                    _logger.fine("csm: " + containerMatches + " total:" + containerMatches.totalMatches + "\n" + "ssm: " + spaceMatches + " total:" + spaceMatches.totalMatches);

                for (int j = 0; j < containerMatches.items.length; j++) {
                    // Items whose service is null are not passed to the managers.
                    if (containerMatches.items[j].service != null) {
                        {
                            Iterator iter = new Vector(m_serviceManagers).iterator();
                            while (iter.hasNext())
                                ((IServiceManager) iter.next()).addService(containerMatches.items[j]);
                        }
                    }
                }
                for (int j = 0; j < spaceMatches.items.length; j++) {
                    if (spaceMatches.items[j].service != null) {

                        {
                            Iterator iter = new Vector(m_serviceManagers).iterator();
                            while (iter.hasNext())
                                ((IServiceManager) iter.next()).addService(spaceMatches.items[j]);
                        }

                    }
                }
            }//end try
            catch (RemoteException ex) {
                ex.printStackTrace();
            }
        } //end outer for
    }

    /**
     * Both registrations request a Long.MAX_VALUE lease and carry the registrar itself as a
     * MarshalledObject handback. Failures are logged at FINE only; for a ClassNotFoundException
     * the java.rmi.server.codebase property is logged instead of the exception.
     */
    public void doEventReg(ServiceRegistrar[] registrars) {
        EventRegistration conReg = null;
        EventRegistration spaceReg = null;
        for (int i = 0; i < registrars.length; i++) {
            try {
                conReg = registrars[i].notify(
                        new ServiceTemplate(null, containerClassType, null),
                        ServiceRegistrar.TRANSITION_MATCH_NOMATCH |
                                ServiceRegistrar.TRANSITION_NOMATCH_MATCH,
                        m_stub,
                        new MarshalledObject(registrars[i]),
                        Long.MAX_VALUE);
                spaceReg = registrars[i].notify(
                        new ServiceTemplate(null, spaceClassType, null),
                        ServiceRegistrar.TRANSITION_MATCH_NOMATCH |
                                ServiceRegistrar.TRANSITION_NOMATCH_MATCH,
                        m_stub,
                        new MarshalledObject(registrars[i]),
                        Long.MAX_VALUE);

            }//end try
            catch (Exception ex) {
                if (ex instanceof ClassNotFoundException) {
                    if (_logger.isLoggable(Level.FINE))
                        _logger.fine("Wrong definition of java.rmi.server.codebase=" +
                                System.getProperty("java.rmi.server.codebase"));
                } else {
                    if (_logger.isLoggable(Level.FINE))
                        _logger.log(Level.FINE, ex.getMessage(), ex);
                }
            }
            // Each granted lease is handed to the renewal manager with no listener, so a failed
            // renewal goes unreported here.
            if (conReg != null)
                m_leaseManager.renewUntil(conReg.getLease(), Long.MAX_VALUE, null);
            if (spaceReg != null)
                m_leaseManager.renewUntil(spaceReg.getLease(), Long.MAX_VALUE, null);
        }
    }


    public synchronized void notify(RemoteEvent inEvt)
            throws UnknownEventException, RemoteException {
        // The cast relies on every event here being a ServiceEvent, as the registrations in
        // doEventReg produce; a MATCH_NOMATCH transition arrives with a null service item, so that
        // branch removes by service ID.
        ServiceEvent srvEvt = (ServiceEvent) inEvt;
        if ((srvEvt.getServiceItem() == null)) {
            Iterator iter = new Vector(m_serviceManagers).iterator();
            while (iter.hasNext())
                ((IServiceManager) iter.next()).removeService(srvEvt.getServiceID());
        } else {
            Iterator iter = new Vector(m_serviceManagers).iterator();
            while (iter.hasNext())
                ((IServiceManager) iter.next()).addService(srvEvt.getServiceItem());
        }
    }

    public void addServiceManager(IServiceManager manager) {
        m_serviceManagers.add(manager);
    }

    public void removeServiceManager(IServiceManager manager) {
        m_serviceManagers.remove(manager);
    }

    /**
     * Additions use the post-event item and removals the pre-event item, because the other item is
     * null for that kind of event.
     */
    @Override
    public void serviceAdded(ServiceDiscoveryEvent event) {
        ServiceItem item = event.getPostEventServiceItem();
        serviceAdded(item);
    }

    @Override
    public void serviceRemoved(ServiceDiscoveryEvent event) {
        ServiceItem item = event.getPreEventServiceItem();
        serviceRemoved(item);
    }

    /**
     * Changes to an already known service are not forwarded.
     */
    @Override
    public void serviceChanged(ServiceDiscoveryEvent event) {
    }

    public void serviceAdded(ServiceItem item) {
        if (item != null) {
            if (_logger.isLoggable(Level.FINEST))
                _logger.finest("%%%| Service ADDED: " + item.toString());
            Iterator iter = new Vector(m_serviceManagers).iterator();
            while (iter.hasNext())
                ((IServiceManager) iter.next()).addService(item);
        }

    }

    /**
     * A null item is ignored, as in serviceAdded; otherwise every manager removes the item's
     * serviceID.
     */
    public void serviceRemoved(ServiceItem item) {
        if (item != null) {
            Iterator iter = new Vector(m_serviceManagers).iterator();
            while (iter.hasNext()) {
                if (_logger.isLoggable(Level.FINEST))
                    _logger.finest("%%%| Service Removed: " + item.toString());
                ((IServiceManager) iter.next()).removeService(item.serviceID);
            }
        }
    }

    public void serviceChanged(ServiceItem item) {
    }
}
