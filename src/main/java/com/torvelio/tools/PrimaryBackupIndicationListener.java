/*
 * Tracks whether each registered clustered space is primary or backup and reports the mode to the
 * SpaceBrowser singleton. addSpace exports a SpaceModeListenerImpl for the space, registers it
 * with the space's admin and records the mode that registration returns. It stores that mode, the
 * admin and the listener in a map keyed by service ID. Later afterSpaceModeChange callbacks update
 * that entry and the browser. removeSpace unregisters the listener and drops the entry even when
 * unregistering fails, and getSpaceMode returns null for an ID it does not hold.
 */
package com.torvelio.tools;

import com.gigaspaces.cluster.activeelection.ISpaceModeListener;
import com.gigaspaces.cluster.activeelection.SpaceMode;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.lookup.ServiceID;

public class PrimaryBackupIndicationListener {

    /**
     * The one shared instance, created in the static initializer; the constructor is private, so
     * getInstance is the only way to reach it.
     */
    private static PrimaryBackupIndicationListener listenerInstance;

    /**
     * Synchronized, since remote mode callbacks read it from RMI threads.
     */
    private Map<ServiceID, SpaceIndicationWrapper> _registeredSpacesMap = Collections.synchronizedMap(new HashMap<ServiceID, SpaceIndicationWrapper>());

    private static Logger _logger = Logger.getLogger("com.gigaspaces.admin.ui.spacebrowser");

    static {
        listenerInstance = new PrimaryBackupIndicationListener();
    }

    public static PrimaryBackupIndicationListener getInstance() {
        return listenerInstance;
    }

    public SpaceMode getSpaceMode(ServiceID spaceID) {
        SpaceMode spaceMode = null;
        SpaceIndicationWrapper spaceIndicationWrapper = _registeredSpacesMap.get(spaceID);
        if (spaceIndicationWrapper != null) {
            spaceMode = spaceIndicationWrapper.getSpaceMode();
        }
        return spaceMode;
    }

    /**
     * A null ID, or one not in the map, does nothing.
     */
    public void removeSpace(ServiceID serviceID) {
        if (serviceID != null) {
            SpaceIndicationWrapper spaceIndicationWrapper = _registeredSpacesMap.get(serviceID);
            if (spaceIndicationWrapper != null) {
                ISpaceModeListener spaceModeListener = spaceIndicationWrapper.getRemoteListener();
                try {
                    spaceIndicationWrapper.getRemoteJSpaceAdmin().removeSpaceModeListener(spaceModeListener);

                } catch (Exception e) {
                    if (_logger.isLoggable(Level.FINEST))
                        _logger.log(Level.FINEST, e.toString(), e);
                } finally {
                    // The entry is removed whether or not the remote call succeeded, so an
                    // unreachable space does not stay in the map.
                    _registeredSpacesMap.remove(serviceID);
                }
            }
        }
    }

    public void addSpace(IJSpace spaceProxy, ServiceID serviceID) {
        // A space already in the map is not registered a second time.
        if (!_registeredSpacesMap.containsKey(serviceID)) {
            try {
                // The listener is exported through the proxy's stub handler so the space can call
                // it remotely; the exported object is what gets registered and kept, because
                // removeSpace must pass the same object.
                ISpaceModeListener remoteListener = (ISpaceModeListener) spaceProxy.getStubHandler().exportObject(new SpaceModeListenerImpl(serviceID));
                IInternalRemoteJSpaceAdmin internalRemoteJSpaceAdmin = (IInternalRemoteJSpaceAdmin) SpaceBrowser.getSpaceAdmin(spaceProxy);
                SpaceMode mode = internalRemoteJSpaceAdmin.addSpaceModeListener(remoteListener);
                // 2 = primary, 3 = backup
                short spaceMode = mode.equals(SpaceMode.PRIMARY) ? (short) 2 : (short) 3;
                SpaceBrowser.getInstance().setSpaceMode(serviceID, spaceMode);
                SpaceIndicationWrapper spaceIndicationWrapper = new SpaceIndicationWrapper(mode, internalRemoteJSpaceAdmin, remoteListener);
                _registeredSpacesMap.put(serviceID, spaceIndicationWrapper);
            } catch (Exception e) {
                _logger.log(Level.FINE, "Failed to add space mode listener to clustered space" + JSpaceUtilities.LINE_SEPARATOR +
                        e.toString(), e);
            }

        }

    }

    /**
     * One instance per space, holding that space's ID; as an inner class it reaches the outer map
     * when a callback arrives.
     */
    class SpaceModeListenerImpl implements ISpaceModeListener {

        private ServiceID _spaceID;

        SpaceModeListenerImpl(ServiceID spaceID) {
            this._spaceID = spaceID;
        }

        /**
         * Only the change after the switch is acted on.
         */
        public void beforeSpaceModeChange(SpaceMode newMode)
                throws RemoteException {

        }

        public void afterSpaceModeChange(SpaceMode newMode)
                throws RemoteException {
            SpaceIndicationWrapper spaceIndicationWrapper = _registeredSpacesMap.get(_spaceID);
            // null before addSpace has stored the entry, or after removeSpace
            if (spaceIndicationWrapper != null)
                spaceIndicationWrapper.setSpaceMode(newMode);

            // 2 = primary, 3 = backup
            short spaceMode = newMode.equals(SpaceMode.PRIMARY) ? (short) 2 : (short) 3;

            // The browser is updated even when the map has no entry for this space.
            SpaceBrowser.getInstance().setSpaceMode(_spaceID, spaceMode);
        }

    }

    private PrimaryBackupIndicationListener() {
    }

    /**
     * Per space, holds the latest known mode and also the admin and exported listener that
     * removeSpace needs to unregister.
     */
    private class SpaceIndicationWrapper {

        private SpaceMode _spaceMode;
        private IInternalRemoteJSpaceAdmin _remoteJSpaceAdmin;
        private ISpaceModeListener _remoteListener;

        public SpaceIndicationWrapper(SpaceMode spaceMode,
                                      IInternalRemoteJSpaceAdmin remoteJSpaceAdmin, ISpaceModeListener remoteListener) {
            super();
            this._spaceMode = spaceMode;
            this._remoteJSpaceAdmin = remoteJSpaceAdmin;
            this._remoteListener = remoteListener;
        }


        public SpaceMode getSpaceMode() {
            return _spaceMode;
        }

        /**
         * Called from afterSpaceModeChange when the space reports a new mode.
         */
        public void setSpaceMode(SpaceMode spaceMode) {
            this._spaceMode = spaceMode;
        }

        public IInternalRemoteJSpaceAdmin getRemoteJSpaceAdmin() {
            return _remoteJSpaceAdmin;
        }

        public ISpaceModeListener getRemoteListener() {
            return _remoteListener;
        }

    }

}
