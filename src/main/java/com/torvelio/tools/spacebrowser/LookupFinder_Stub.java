/*
 * Client-side RMI proxy for RemoteEventListener: a call to notify is sent through the remote
 * reference to the exported LookupFinder. The static block looks up the notify Method once by
 * reflection. A missing class fails as NoClassDefFoundError, and a missing method fails as
 * NoSuchMethodError.
 */
package com.torvelio.tools.spacebrowser;

import java.lang.reflect.Method;

public final class LookupFinder_Stub extends java.rmi.server.RemoteStub
    implements net.jini.core.event.RemoteEventListener, java.rmi.Remote {

	private static final long serialVersionUID = 2L;
	
	private static Method notifyMethod;
	/**
	 * Class references are cached on first use, so each one is loaded once.
	 */
	static Class remoteEventListenerClassRef = null, remoteEventClassRef= null;

    static {
	try {
	    notifyMethod = (remoteEventListenerClassRef != null ? remoteEventListenerClassRef : (remoteEventListenerClassRef = classForName("net.jini.core.event.RemoteEventListener"))).getMethod("notify", new Class[] {
		remoteEventClassRef != null ? remoteEventClassRef : (remoteEventClassRef= classForName("net.jini.core.event.RemoteEvent"))});
	} catch (NoSuchMethodException e) {
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	}
    }


    public LookupFinder_Stub(java.rmi.server.RemoteRef ref) {
	super(ref);
    }


    static Class classForName(String s) {
	try {
	    return(Class.forName(s));
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError (e.getMessage());
	}
    }

    public void notify(net.jini.core.event.RemoteEvent $param_RemoteEvent_1)
	throws java.rmi.RemoteException,
	       net.jini.core.event.UnknownEventException
    {
	try {
	    // The last argument is the method hash that RemoteRef.invoke uses to pick the remote
	    // method.
	    ref.invoke(this, notifyMethod, new Object[] { $param_RemoteEvent_1}, 1042791172444620860L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (net.jini.core.event.UnknownEventException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException(
		"undeclared checked exception", e);
	}
    }


}
