/*
 * Watches discovered lookup registrars for container and space services and keeps a SrvManager
 * told which of them exist. When discovery reports registrars, each one gets event registrations
 * for services that appear or vanish, then a lookup of the ones already there; both routes end in
 * addService, while events carrying no item end in removeService. SrvManager runs on its own
 * thread, started in the constructor. The object is exported through UnicastRemoteObject so
 * registrars can call notify back on it, and a LeaseRenewalManager keeps those event registrations
 * alive.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.admin.IJSpaceContainerAdmin;

import java.rmi.MarshalledObject;
import java.rmi.server.UnicastRemoteObject;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.core.lookup.ServiceEvent;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;
import net.jini.lease.LeaseRenewalManager;

class LookupFinder extends UnicastRemoteObject implements DiscoveryListener, RemoteEventListener {

    LeaseRenewalManager leaseManager;

    SrvManager srvManagerThread;

    SpaceBrowser m_browser;

    /**
     * A service matches the container template only if it implements both interfaces listed here.
     */
    Class[] containerClassType;

    Class[] spaceClassType;

    ServiceTemplate conSrvTmp;

    ServiceTemplate spaceSrvTmp;

    public LookupFinder(SpaceBrowser browser) throws java.rmi.RemoteException {
        super();

        containerClassType = new Class[] { IJSpaceContainer.class, IJSpaceContainerAdmin.class };
        
        spaceClassType = new Class[] { IJSpace.class };
        m_browser = browser;
        leaseManager = new LeaseRenewalManager();
        // Null service ID and null attributes act as wildcards, so matching is by type alone.
        conSrvTmp = new ServiceTemplate(null, containerClassType, null);
        spaceSrvTmp = new ServiceTemplate(null, spaceClassType, null);

        srvManagerThread = new SrvManager(browser);
        new Thread(srvManagerThread).start();
    }

    /**
     * Synchronized together with notify, so discovery handling and incoming events reach
     * SrvManager one at a time.
     */
    public synchronized void discovered(DiscoveryEvent discoveryEvent) {
        ServiceRegistrar[] registrars = discoveryEvent.getRegistrars();

        // The event registration reports services that arrive or leave from now on; the lookup
        // then picks up those already registered, so one that arrives in between is not missed.
        doEventReg(registrars);
        doLookupWork(registrars);
    }

    public void discarded(DiscoveryEvent discEvt) {
    }

    public void doLookupWork(ServiceRegistrar[] registrars) {
        for (int i = 0; i < registrars.length; i++) {
            try {
                // Integer.MAX_VALUE asks for every match; a RemoteException from one registrar is
                // printed and the loop goes on to the next.
                ServiceMatches csm = registrars[i].lookup(conSrvTmp, Integer.MAX_VALUE);
                ServiceMatches ssm = registrars[i].lookup(spaceSrvTmp, Integer.MAX_VALUE);

                for (int j = 0; j < csm.items.length; j++) {
                    srvManagerThread.addService(csm.items[j]);
                }
                for (int j = 0; j < ssm.items.length; j++) {
                    srvManagerThread.addService(ssm.items[j]);
                }
            } catch (java.rmi.RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void doEventReg(ServiceRegistrar[] registrars) {
        EventRegistration conReg = null;
        EventRegistration spaceReg = null;

        for (int i = 0; i < registrars.length; i++) {
            try {
                // The two transition flags report services both arriving and leaving; the
                // registrar itself is sent as the handback, and an unlimited lease is requested.
                conReg = registrars[i].notify(new ServiceTemplate(null, containerClassType, null),
                    ServiceRegistrar.TRANSITION_NOMATCH_MATCH | ServiceRegistrar.TRANSITION_MATCH_NOMATCH, this, new
                    MarshalledObject(registrars[i]), Long.MAX_VALUE);
                spaceReg = registrars[i].notify(new ServiceTemplate(null, spaceClassType, null),
                    ServiceRegistrar.TRANSITION_NOMATCH_MATCH | ServiceRegistrar.TRANSITION_MATCH_NOMATCH, this, new
                    MarshalledObject(registrars[i]), Long.MAX_VALUE);
            } catch (Exception ex) {
                // A ClassNotFoundException here is reported as a wrong codebase setting and shows
                // the current property value.
                if (ex instanceof ClassNotFoundException)
                    System.out.println(
                            "ERROR: Wrong definition of java.rmi.server.codebase=" + System.getProperty("java.rmi.server.codebase"));
                else
                    ex.printStackTrace();
            }

            // Renewing until Long.MAX_VALUE keeps the lease alive for as long as the manager runs;
            // the null listener means failed renewals are not reported.
            if (conReg != null)
                leaseManager.renewUntil(conReg.getLease(), Long.MAX_VALUE, null);

            if (spaceReg != null)
                leaseManager.renewUntil(spaceReg.getLease(), Long.MAX_VALUE, null);

        }
    }

    public synchronized void notify(RemoteEvent inEvt) throws UnknownEventException,
            java.rmi.RemoteException {

        // The cast assumes every event delivered here is a ServiceEvent from one of the
        // registrations above.
        ServiceEvent srvEvt = (ServiceEvent) inEvt;
        // A null item means the service was deleted from the registrar; otherwise the item is its
        // new state and is passed to addService.
        if (srvEvt.getServiceItem() == null) {
            srvManagerThread.removeService(srvEvt.getServiceID());
        } else {
            srvManagerThread.addService(srvEvt.getServiceItem());
        }
    }
}
