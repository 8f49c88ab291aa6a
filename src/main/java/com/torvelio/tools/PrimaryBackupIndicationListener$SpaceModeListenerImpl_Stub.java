/*
 * Client-side RMI proxy for ISpaceModeListener. Both mode-change callbacks, each taking one
 * SpaceMode, are looked up by reflection when the class loads. Each call is sent through the
 * RemoteRef with its own method hash. RuntimeException and RemoteException pass through unchanged,
 * and any other checked exception becomes UnexpectedException, since neither method declares
 * anything more.
 */
package com.torvelio.tools;

import com.gigaspaces.cluster.activeelection.ISpaceModeListener;

import java.lang.reflect.Method;
import java.rmi.server.RemoteStub;

public final class PrimaryBackupIndicationListener$SpaceModeListenerImpl_Stub extends RemoteStub implements ISpaceModeListener  {
  private static final long serialVersionUID = 2;
  
  private static Method $method_afterSpaceModeChange_0;
  private static Method $method_beforeSpaceModeChange_1;

  static Class iSpaceModeListenerClass;
  static Class spaceModeClass;
  
  static {
    try {
      // Both lookups share the lazily cached Class fields, so the second line finds them already
      // set; if either method is missing, NoSuchMethodError aborts class initialization.
      $method_afterSpaceModeChange_0 = (iSpaceModeListenerClass != null ? iSpaceModeListenerClass : (iSpaceModeListenerClass = classForName("com.gigaspaces.cluster.activeelection.ISpaceModeListener"))).getMethod("afterSpaceModeChange", new Class[] {(spaceModeClass != null ? spaceModeClass : (spaceModeClass = classForName("com.gigaspaces.cluster.activeelection.SpaceMode")))});
      $method_beforeSpaceModeChange_1 = (iSpaceModeListenerClass != null ? iSpaceModeListenerClass : (iSpaceModeListenerClass = classForName("com.gigaspaces.cluster.activeelection.ISpaceModeListener"))).getMethod("beforeSpaceModeChange", new Class[] {(spaceModeClass != null ? spaceModeClass : (spaceModeClass = classForName("com.gigaspaces.cluster.activeelection.SpaceMode")))});
    } catch (NoSuchMethodException e) {
      throw new NoSuchMethodError(
	"stub class initialization failed");
    }
  }
  
  // constructors
  public PrimaryBackupIndicationListener$SpaceModeListenerImpl_Stub(java.rmi.server.RemoteRef ref) {
    super(ref);
  }
  
  // methods from remote interfaces
  
  // implementation of afterSpaceModeChange(SpaceMode)
  public void afterSpaceModeChange(com.gigaspaces.cluster.activeelection.SpaceMode mode)
    throws java.rmi.RemoteException
  {
    try {
      // Each method passes its own hash to RemoteRef.invoke, which lets the receiving side tell
      // the two calls apart even though their parameter lists are the same.
      ref.invoke(this, $method_afterSpaceModeChange_0,
		 new java.lang.Object[] {mode},
		 -7596862598841272805L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  // implementation of beforeSpaceModeChange(SpaceMode)
  public void beforeSpaceModeChange(com.gigaspaces.cluster.activeelection.SpaceMode mode)
    throws java.rmi.RemoteException
  {
    try {
      ref.invoke(this, $method_beforeSpaceModeChange_1,
		 new java.lang.Object[] {mode},
		 892195336262642846L);
    } catch (RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Converts ClassNotFoundException into NoClassDefFoundError so that the static initializer can
   * throw it without declaring it.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
	  throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
