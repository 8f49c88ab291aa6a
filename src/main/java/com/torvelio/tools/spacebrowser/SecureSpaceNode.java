/*
 * Tree node for one space, holding its proxy, the container name, the space name read once from
 * the proxy, a state that starts as STARTED and can be changed with setState, and a ServiceID. The
 * ServiceID is derived from the proxy's UUID, so two spaces with the same name in one container
 * stay distinct. toString returns the space name for display.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.IJSpace;
import com.torvelio.core.JSpaceState;

import net.jini.core.lookup.ServiceID;
import net.jini.id.ReferentUuid;
import net.jini.id.Uuid;

/**
 *  SpaceNode object is able to identify spaces in container, even with the same name.
 */
public class SecureSpaceNode  {

	private String  spaceName;
	private String  containerName;
	private IJSpace spaceProxy;
	private int		spaceState;
	private ServiceID _serviceID;

	public SecureSpaceNode(String containerName, IJSpace spaceProxy) {
		spaceState=JSpaceState.STARTED;
		this.spaceName = spaceProxy.getName();
		this.containerName = containerName;
		this.spaceProxy = spaceProxy;

            	// The proxy must implement ReferentUuid, or this cast throws ClassCastException.
            	// The UUID's high and low 64 bits become the ServiceID.
            	Uuid spaceUuid = ((ReferentUuid)spaceProxy).getReferentUuid();                    	
            	this._serviceID = new ServiceID(spaceUuid.getMostSignificantBits(), spaceUuid.getLeastSignificantBits());
	}

	public IJSpace getSpaceProxy() {
		return spaceProxy;
	}

	public String getContainerName() {
		return containerName;
	}

	public String getSpaceName() {
		return spaceName;
	}

	public String toString() {
		return spaceName;
	}
	
	public int getState() {
		return spaceState;
	}
	
	public void setState(int state) {
		this.spaceState = state;
	}
	
	public ServiceID getServiceID() {
        return _serviceID;
    }
}
