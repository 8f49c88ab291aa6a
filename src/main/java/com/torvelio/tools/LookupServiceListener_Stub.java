/*
 * Client-side RMI proxy for RemoteEventListener: it resolves the notify(RemoteEvent) method once,
 * when the class loads, and sends each notify call through its RemoteRef. RuntimeException,
 * RemoteException and UnknownEventException are rethrown unchanged, and any other checked
 * exception is wrapped in UnexpectedException.
 */
package com.torvelio.tools;

import java.rmi.server.RemoteStub;

import net.jini.core.event.RemoteEventListener;

public final class LookupServiceListener_Stub extends RemoteStub implements RemoteEventListener {
    private static final long serialVersionUID = 2L;

    private static java.lang.reflect.Method $method_notify_0;

    static Class remoteEventListenerClass;
    static Class remoteEventClass;

    static {
        try {
            // The cached Class fields are filled on first use by classForName; if the method
            // cannot be found, class initialization fails with NoSuchMethodError.
            $method_notify_0 = (remoteEventListenerClass != null ? remoteEventListenerClass : (remoteEventListenerClass = classForName("net.jini.core.event.RemoteEventListener"))).getMethod("notify", new Class[]{remoteEventClass != null ? remoteEventClass : (remoteEventClass = classForName("net.jini.core.event.RemoteEvent"))});
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    // constructors
    public LookupServiceListener_Stub(java.rmi.server.RemoteRef ref) {
        super(ref);
    }

    // methods from remote interfaces

    // implementation of notify(RemoteEvent)
    public void notify(net.jini.core.event.RemoteEvent event)
            throws java.rmi.RemoteException, net.jini.core.event.UnknownEventException {
        try {
            // The long argument is the method hash parameter of RemoteRef.invoke, identifying
            // notify to the receiving side.
            ref.invoke(this, $method_notify_0, new java.lang.Object[]{event}, 1042791172444620860L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (net.jini.core.event.UnknownEventException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so that it can escape the
     * static initializer.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
