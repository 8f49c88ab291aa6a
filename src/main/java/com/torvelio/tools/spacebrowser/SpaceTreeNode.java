package com.torvelio.tools.spacebrowser;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.SecurityContext;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.jdbc.driver.GDriver;
import com.torvelio.kernel.JSpaceUtilities;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.isqlviewer.sql.DatabaseConnection;

/**
 * SpaceTreeNode extends JSpaceProxyWrapper to add space ID
 * information and  SQL db connect
 */
public class SpaceTreeNode
    extends JSpaceProxyWrapper {

  /**
   * Incremental counter used to give a unique ID to
   * each instance of this object.
   */
  private static int spaceCounter = 0;
  /**
   * Identifying ID of JSpace/Proxy
   */
  private int spaceID = 0;

  /**
   * Identifying ID of JSpace/Proxy
   */
  private Integer spaceObjectID;


  private IJSpace _proxy;


  private DatabaseConnection _dbConnect;
  private SecurityContext _securityContext;

  private static Logger _logger = Logger.getLogger("com.gigaspaces.admin.ui.spacebrowser");

  /**
   * Builds a node with no security context.
   */
  public SpaceTreeNode(Object proxy, IJSpaceContainer containerOwnerProxy) {
      this(proxy, containerOwnerProxy, null);
  }

  /**
   * Each node takes the current counter value as its ID and then increments the counter. The first
   * node gets 0, the next gets 1, and so on.
   */
  public SpaceTreeNode(Object proxy, IJSpaceContainer containerOwnerProxy, SecurityContext securityContext) {
    super(proxy);
    spaceID = spaceCounter;
    _securityContext = securityContext;
    // The proxy must be an IJSpace, or this cast throws ClassCastException.
    _proxy = (IJSpace) proxy;
    spaceObjectID = new Integer(spaceID);
    spaceCounter++;

  }

  /**
   * Lazily opens the SQL connection to the space on the first call that succeeds.
   */
  public synchronized DatabaseConnection getConnection() {
    // Synchronized so concurrent callers share a single connection. Exceptions are logged and
    // shown to the user rather than thrown, and the caller gets whatever _dbConnect holds,
    // possibly null.
    try{

      if (_dbConnect==null){
          IJSpace space = _proxy.getContainer().getSpace(_proxy.getName(), false);

          // The context is applied only when the space is secured and a context was supplied.
          if (space.isSecured() && _securityContext != null)
            space.setSecurityContext(_securityContext);

        _dbConnect = new DatabaseConnection(new GDriver(),null, space);
        _dbConnect.gsConnect();
      }
    }
    catch (Exception ex) {
      // A connection that failed to connect is not kept, so the next call connects again.
      _dbConnect = null;
      if (_logger.isLoggable(Level.SEVERE))
        _logger.log(Level.SEVERE,
            "Exception in method getConnection() " +
            "of SpaceTreeNode class:" +
                    JSpaceUtilities.LINE_SEPARATOR +
                    ex.toString(), ex);
      SpaceBrowser.showException(ex.toString(), ex);
    }
    return _dbConnect;

  }

  public int getSpaceID() {
    return spaceID;
  }


  public Object getSpaceObjectID() {
    return spaceObjectID;
  }

    public SecurityContext getSecurityContext() {
        return _securityContext;
    }
}
