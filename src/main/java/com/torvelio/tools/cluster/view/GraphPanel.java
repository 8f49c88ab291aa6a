/*
 * Draws cluster members as nodes joined by replication edges and lays them out with a
 * spring-and-repulsion iteration that runs on a background thread. Nodes and edges live in
 * parallel lists whose live lengths are nnodes and nedges, and each edge refers to its end nodes
 * by their list index. setGraphPanel must run before start(), because start() launches the thread
 * it creates; the layout then moves only while isInvokeRelax is set, which setRelaxAllowed turns
 * on for RELAX_DURATION ms. Subclasses draw each node and handle double-clicks, while a
 * WorkingGroup fills in object counts for alive members off the UI thread.
 */
package com.torvelio.tools.cluster.view;

import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.exception.SpaceStoppedException;
import com.torvelio.kernel.IConsumerObject;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.WorkingGroup;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import net.jini.core.lookup.ServiceID;

/**
 * This abstract class is a base class to the cluster view class. The cluster view renders the
 * graph by a force directed model based on a mass-spring stress minimization algorithm.
 *
 */
public abstract class GraphPanel extends JComponent implements Runnable, MouseListener, MouseMotionListener, ActionListener {
    /**
     * Name of a system property read in the constructor into graphStep, with "5" as the default;
     * it caps how far a node may move in one relax pass.
     */
    private static final String PROPERTY_STEP = "cluster.view.GraphPanel.step";

    protected Component            parent;

    /**
     * Half-width of a node's hit box in oval mode; it also keeps nodes inside the panel in
     * relax().
     */
    protected int                  nodeRadius;
    /**
     * Repulsion range for relax(), set to 2.4 times the radius; for example, radius 23 gives (int)
     * 55.2 = 55 pixels.
     */
    protected int                  nodeDistance;
    /**
     * Rest length handed to every edge when zooming; relax() pulls each edge toward its own len.
     */
    protected int                  edgeLength;
    protected int                  graphStep;
    /**
     * Count of live nodes and the index the next added node takes; only indexes 0 to nnodes-1 are
     * read.
     */
    int                            nnodes;
    protected ArrayList<Node>      nodesList          = new ArrayList<Node>( 100 );

    Image                          imgMember;

    /**
     * Stroke set before subclasses paint nodes.
     */
    BasicStroke                    strokeNormal       = new BasicStroke( 2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND );
    /**
     * Dash pattern of 2 on and 6 off, used for ordinary edges, which are coloured by status.
     */
    BasicStroke                    strokeDotted       = new BasicStroke( 3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0,
                                                              new float[] { 2, 6, 2, 6 }, 0 );
    /**
     * Thin solid stroke for edges marked as backward replication.
     */
    BasicStroke                    strokeBackward     = new BasicStroke( 1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER );

    protected int                  nedges;
    protected ArrayList<Edge>      edgesList          = new ArrayList<Edge>( 100 );

    /**
     * Thread that runs run(); the loop ends once this field no longer refers to the running
     * thread.
     */
    Thread                         relaxer;
    /**
     * Checked after each pass; while true, the layout thread waits until start() notifies it.
     */
    boolean                        paused;
    boolean                        stress;
    boolean                        random;

    /**
     * Gate checked at the top of relax(); it starts true so a fresh panel settles, and a timer
     * clears it RELAX_DURATION ms after setRelaxAllowed.
     */
    protected boolean              isInvokeRelax      = true;

    /**
     * Node under a left-button press or double-click; pickfixed keeps its own fixed flag so
     * mouseReleased can restore it.
     */
    Node                           pick;
    Node                           source;
    boolean                        pickfixed;

    /**
     * Offscreen buffer for double-buffered painting, rebuilt whenever the panel size changes.
     */
    Image                          offscreen;
    Dimension                      offscreensize;
    Graphics2D                     offgraphics;
    final Color                    fixedColor         = Color.red;
    final Color                    selectColor        = Color.pink;
    final Color                    edgeColor          = Color.black;
    final Color                    nodeColor          = new Color( 143, 143, 190 );
    final Color                    stressColor        = Color.darkGray;
    final Color                    arcColor1          = Color.black;
    final Color                    arcColor2          = Color.black;
    final Color                    arcColor3          = Color.black;

    /**
     * Padding added to the label width to get the click box width in rectangle mode.
     */
    protected final int            rectWidthIncrement = 10;

    public static final int        NODE_RADIUS_SMALL  = 15;
    public static final int        NODE_RADIUS_LARGE  = 23;
    public static final int        EDGE_LENGTH_SMALL  = 80;
    public static final int        EDGE_LENGTH_LARGE  = 240;
    /**
     * Font sizes come from the radii: 15 - 6 = 9 points for small and 23 - 12 = 11 points for
     * large.
     */
    public static Font             FONT_SMALL         = new Font( "Tahoma", Font.PLAIN, NODE_RADIUS_SMALL - 6 );
    public static Font             FONT_LARGE         = new Font( "Tahoma", Font.PLAIN, NODE_RADIUS_LARGE - 12 );
    /**
     * Font set on the buffer just before nodes are painted; zoomIn and zoomOut switch it.
     */
    private Font                   curFont            = FONT_LARGE;

    /**
     * Chooses the hit-test shape in getClickedNode: a square of side nodeRadius, or a box as wide
     * as the label.
     */
    private boolean                _isOvalShapeMode   = true;

    private JPopupMenu             spaceManagementPopupMenu;
    private JMenuItem              classesMenuItem;
    private JMenuItem              transactionsMenuItem;
    private JMenuItem              queryMenuItem;
    private JMenuItem              statisticsMenuItem;
    private JMenuItem              connectionsMenuItem;
    private JMenuItem              benchmarkMenuItem;
    private JMenuItem              usersMenuItem;
    private JMenuItem              selMemberNameMenuItem;
    /**
     * Node under the last right-button press; the popup actions act on its service id.
     */
    private Node                   clickedNode;

    /**
     * Milliseconds the layout keeps moving after each setRelaxAllowed call.
     */
    private static final int       RELAX_DURATION     = 5000;
    
    /*
     * Working group that counts the objects of alive members
     */
    private WorkingGroup<Node> _workingGroup;
    
    
    private static Logger _logger = Logger.getLogger( "com.gigaspaces.admin.ui.cluster.view" );

    /**
     * Only the click listener is added here; the motion listener is added on a left press and
     * removed on release, so drags are tracked only while a button is down.
     */
    public GraphPanel() {
        addMouseListener( this );
        graphStep = Integer.parseInt( System.getProperty( PROPERTY_STEP, "5" ) );
        initPopupMenu();
        // Created and started here, before any node exists, because Node's constructor may queue
        // itself to this group.
        _workingGroup = new WorkingGroup<Node>( new CounterCalculatorConsumer(), "-ReloadRuntimeInfo - Cluster View ", 1, 10, 15000 );
        _workingGroup.start();
    }

    /**
     * Must run before start(), since start() uses the thread created here; each call makes a new
     * Thread, and an older loop stops at its next check because relaxer no longer refers to it.
     */
    public void setGraphPanel( Component parent, int nodeRadius, int edgeLen ) {
        try {
            this.parent = parent;

            this.nodeRadius = nodeRadius;
            this.nodeDistance = (int) ( nodeRadius * 2.4 );
            this.edgeLength = edgeLen;

            relaxer = new Thread( this );
        }
        catch ( NumberFormatException ex ) {
            graphStep = 5;
        }
        catch ( Exception ex ) {
            if ( _logger.isLoggable( Level.SEVERE ) )
                _logger.log( Level.SEVERE, ex.toString(), ex );
        }
    }

    /**
     * Labels are matched, not full ids, so only the first node with that label gets the service
     * id; if none matches, nothing changes.
     */
    public void setSpaceIDToNode( ServiceID spaceID, String memberName ) {
        for ( Node node : nodesList ) {
            if ( node.lbl.equals( memberName ) ) {
                node.setServiceID( spaceID );
                break;
            }
        }
    }

    /**
     * Called once per live node from paintComponent, with the buffer already set to strokeNormal
     * and curFont; fm is taken before curFont is applied, so it reflects the font the buffer held
     * from creation or the previous paint.
     */
    public abstract void paintNode( Graphics g, Node n, FontMetrics fm );

    /**
     * Called on a double-click after the nearest node has been moved to the pointer.
     */
    public abstract void performNodeAction( Node pNode );

    /**
     * Switches to small nodes and long edges, writes the new rest length into every existing edge,
     * and reopens the relax window so the graph spreads out; nodeDistance keeps its old value.
     */
    public void zoomOut() {

        nodeRadius = NODE_RADIUS_SMALL;
        edgeLength = EDGE_LENGTH_LARGE;
        curFont = FONT_SMALL;
        updateEdgeLength( edgeLength );

        setRelaxAllowed();
    }// zoomOut

    /**
     * Mirror of zoomOut: large nodes and short edges, then the layout is allowed to settle again.
     */
    public void zoomIn() {

        nodeRadius = NODE_RADIUS_LARGE;
        edgeLength = EDGE_LENGTH_SMALL;
        curFont = FONT_LARGE;
        updateEdgeLength( edgeLength );

        setRelaxAllowed();
    }// zoomIn

    /**
     * Only one timer is kept; starting a new window cancels the previous one so its task cannot
     * close the gate early.
     */
    private Timer refreshTimer = null;

    /**
     * Each call restarts a full RELAX_DURATION window, so repeated calls keep the layout moving;
     * the task clears the gate and cancels the timer so its thread ends.
     */
    protected void setRelaxAllowed()
    {
        isInvokeRelax = true;
        if ( refreshTimer != null )
            refreshTimer.cancel();

        refreshTimer = new Timer();

        TimerTask timerTask = new TimerTask(){
            public void run(){
                isInvokeRelax = false;
                refreshTimer.cancel();
            }
        };

        long curTime = System.currentTimeMillis();

        // Scheduled at an absolute time, the current time plus 5000 ms.
        refreshTimer.schedule( timerTask, new Date( curTime + RELAX_DURATION ) );
    }

    /**
     * Fresh lists replace the old ones; edge indexes from before the reset must not be used
     * against the new lists, so a relax pass under way is waited for.
     */
    public synchronized void reset() {
        nnodes = 0;
        nodesList = new ArrayList<Node>( 100 );

        nedges = 0;
        edgesList = new ArrayList<Edge>( 100 );
        pick = source = null;

        // Hidden so the popup is not left open for a node that no longer is in the lists.
        spaceManagementPopupMenu.setVisible( false );

    } // reset

    /**
     * Only the rest length changes; relax() picks it up on its next pass while the gate is open.
     */
    private void updateEdgeLength( int edgeLen ) {

        int listSize = edgesList.size();

        for ( int i = 0; i < listSize; i++ ) {
            Edge ed = edgesList.get( i );
            ed.len = edgeLen;
        }

    } // updateEdgeLength

    /**
     * The first, bold item shows the member's label (mousePressed sets its text) and opens that
     * member; every item reports to actionPerformed.
     */
    private void initPopupMenu() {
        spaceManagementPopupMenu = new JPopupMenu();

        selMemberNameMenuItem = new JMenuItem();

        classesMenuItem = new JMenuItem( "Classes" );
        transactionsMenuItem = new JMenuItem( "Transactions" );
        queryMenuItem = new JMenuItem( "Query" );
        statisticsMenuItem = new JMenuItem( "Statistics" );
        connectionsMenuItem = new JMenuItem( "Connections" );
        benchmarkMenuItem = new JMenuItem( "Benchmark" );
        usersMenuItem = new JMenuItem( "Users" );

        Font font = selMemberNameMenuItem.getFont();
        selMemberNameMenuItem.setFont( font.deriveFont( Font.BOLD ) );

        selMemberNameMenuItem.addActionListener( this );

        classesMenuItem.addActionListener( this );
        transactionsMenuItem.addActionListener( this );
        queryMenuItem.addActionListener( this );
        statisticsMenuItem.addActionListener( this );
        connectionsMenuItem.addActionListener( this );
        benchmarkMenuItem.addActionListener( this );
        usersMenuItem.addActionListener( this );

        spaceManagementPopupMenu.add( selMemberNameMenuItem );
        spaceManagementPopupMenu.addSeparator();
        spaceManagementPopupMenu.add( classesMenuItem );
        spaceManagementPopupMenu.add( transactionsMenuItem );
        spaceManagementPopupMenu.add( queryMenuItem );
        spaceManagementPopupMenu.add( statisticsMenuItem );
        spaceManagementPopupMenu.add( connectionsMenuItem );
        spaceManagementPopupMenu.add( benchmarkMenuItem );
        spaceManagementPopupMenu.add( usersMenuItem );
    } // initPopupMenu

    /**
     * For operation items, the item's text is passed as the operation name; the bold label item
     * passes null. Either way the target is the node from the last right-button press.
     */
    public void actionPerformed( ActionEvent e ) {
        Object source = e.getSource();

        if ( source == classesMenuItem || source == queryMenuItem || source == statisticsMenuItem || source == connectionsMenuItem 
             || source == transactionsMenuItem || source == benchmarkMenuItem || source == usersMenuItem
             )
        {
            SpaceBrowser.getInstance().selectSpaceOperationNode( clickedNode.getServiceID(),
                                                                 ((JMenuItem) source).getText() );               
        }
        else if ( source == selMemberNameMenuItem ) {
            SpaceBrowser.getInstance().selectSpaceOperationNode( clickedNode.getServiceID(), null );
        }
    }

    /*
     * Look up a node by its id. If not found, create a new node
     */
    private int findNodeByID( String nodeId ) {
        // Linear scan over the live nodes; when nothing matches, the id is split into cluster,
        // group and member names at indexes 0, 1 and 2, and a node with no service id and no
        // mirror flag is added. This means a lookup always returns a valid index.
        int index = 0;
        while ( true ) {
            if ( index >= nnodes ) {
                break;
            }

            if ( (nodesList.get( index )).getNodeId().equals( nodeId ) ) {
                return index;
            }

            index = index + 1;
        }
        String[] resultArray = JSpaceUIUtils.resolveClusterGuiId( nodeId );
        String clusterName = resultArray[0];
        String groupName = resultArray[1];
        String memberName = resultArray[2];

        return addNode(memberName, clusterName, groupName, null, false);
    }

    /**
     * The start position is random, with x in [30, 330) and y in [30, 230), so new nodes do not
     * all sit on one spot; the returned index is the slot the node was stored in.
     */
    protected int addNode( String lbl, String clusterName, String clusterGroupName, ServiceID spaceID, boolean isMirror ) {
        double x = 30 + 300 * Math.random();
        double y = 30 + 200 * Math.random();
        Node n = new Node( x, y, false, lbl, clusterName, clusterGroupName, spaceID, isMirror );
        nodesList.add( nnodes, n );
        return nnodes++;
    }

    /**
     * Missing end nodes are created by the lookups; edges start with status 1, and the target node
     * is marked, with its lookup finding the node that may have just been added.
     */
    void addEdge( String fromClusterNodeId, String toClusterNodeId, int len, boolean visible, boolean backward ) {
        Edge e = new Edge();

        e.from = findNodeByID( fromClusterNodeId );
        e.to = findNodeByID( toClusterNodeId );
        e.len = len;
        e.visible = visible;
        e.setStatus( 1 );
        e.backwardRepl = backward;
        edgesList.add( nedges++, e );

        getNodeById( toClusterNodeId ).isTarget = true;
    }

    /**
     * The thread is started only if it is not running; later calls clear paused and notify so a
     * loop blocked in wait() carries on.
     */
    public synchronized void start() {
        if ( !relaxer.isAlive() ) {
            relaxer.start();
        }
        paused = false;
        notify();
    }

    /**
     * Only sets the flag: the loop finishes its current pass and its 100 ms wait before it blocks.
     */
    public void stop() {
        paused = true;
    }

    /**
     * Each cycle runs one relax pass and waits 100 ms, so there are roughly ten passes a second.
     * Because wait releases the monitor, reset() and start() can run between passes. An interrupt
     * is logged and the loop continues.
     */
    public void run() {
        Thread me = Thread.currentThread();

        while ( relaxer == me ) {
            relax();
            try {
                synchronized ( this ) {
                    wait( 100 );
                }
                if ( paused ) {
                    synchronized ( this ) {
                        wait();
                    }
                }
            }
            catch ( InterruptedException e ) {
                if ( _logger.isLoggable( Level.SEVERE ) )
                    _logger.log( Level.SEVERE, e.toString(), e );
            }
        }
    }

    /**
     * Adds the per-class entry counts into a long and returns it as text; an empty list gives "0".
     */
    protected static String countObjects(SpaceRuntimeInfo info )
    {
        long count = 0;
        
        for ( Integer entries : info.m_NumOFEntries )
        {
            count += entries;
        }
        
        return String.valueOf( count );
    }
    
    
    /**
     * One layout step in three phases. Springs push or pull edge ends toward each edge's rest
     * length, nearby nodes repel each other, then every node moves by its capped accumulated
     * offset and is clamped inside the panel. Synchronised with reset(), so the lists do not
     * change during a pass.
     */
    synchronized void relax() {
        if ( !isInvokeRelax ) return;

        for ( int i = 0; i < nedges; i++ ) {
            Edge e = edgesList.get( i );

            Node toNode = nodesList.get( e.to );
            Node fromNode = nodesList.get( e.from );
            double vx = toNode.x - fromNode.x;
            double vy = toNode.y - fromNode.y;

            double len = Math.sqrt( vx * vx + vy * vy );

            // Coincident ends get a tiny length so the force below does not divide by zero.
            len = ( len == 0 ) ? .0001 : len;

            // The displacement along the edge is (rest - len) / 3, split onto both ends. For
            // example, rest 80 and distance 50 give f = 30 / 150 = 0.2; with vx = 50 and vy = 0,
            // the target gets +10 and the source -10, pushing them apart.
            double f = ( e.len - len ) / ( len * 3 );

            double dx = f * vx;
            double dy = f * vy;

            toNode.dx += dx;
            toNode.dy += dy;
            fromNode.dx += -dx;
            fromNode.dy += -dy;
        }
        for ( int i = 0; i < nnodes; i++ ) {
            Node n1 = nodesList.get( i );
            double dx = 0;
            double dy = 0;

            for ( int j = 0; j < nnodes; j++ ) {
                if ( i == j ) {
                    continue;
                }
                Node n2 = nodesList.get( j );
                double vx = n1.x - n2.x;
                double vy = n1.y - n2.y;
                // Squared distance; dividing v by it below gives a push of size 1/distance away
                // from each neighbour closer than nodeDistance.
                double len = vx * vx + vy * vy;

                if ( len == 0 ) {
                    // Nodes at exactly the same spot get a random nudge, since there is no
                    // direction to push them apart.
                    dx += Math.random();
                    dy += Math.random();
                }
                else if ( len < nodeDistance * nodeDistance ) {
                    dx += vx / len;
                    dy += vy / len;
                }
            }
            double dlen = dx * dx + dy * dy;
            if ( dlen > 0 ) {
                // Rescales the summed push to length 2 whatever its size: dx 0.03 and dy 0.04 give
                // dlen 0.025, adding 1.2 and 1.6.
                dlen = Math.sqrt( dlen ) / 2;
                n1.dx += dx / dlen;
                n1.dy += dy / dlen;
            }
        }
        Dimension d = getSize();

        // Usable area leaves room for the node body, plus 12 extra pixels at the bottom.
        d.height -= ( nodeRadius + 12 );
        d.width -= nodeRadius;

        int halfRadius = nodeRadius / 2;

        for ( int i = 0; i < nnodes; i++ ) {

            Node n = nodesList.get( i );
            if ( !n.fixed && !ClusterViewMenuBar.FREEZE_ALL_MEMBERS ) {
                // Movement is capped at ±graphStep per axis, so an offset of 12 with step 5 moves
                // 5; fixed nodes, and every node while members are frozen, stay put but are still
                // clamped below.
                n.x += Math.max( -graphStep, Math.min( graphStep, n.dx ) );
                n.y += Math.max( -graphStep, Math.min( graphStep, n.dy ) );
            }
            if ( n.x < halfRadius ) {
                n.x = halfRadius;
            }
            else if ( n.x > d.width ) {
                n.x = d.width;
            }
            if ( n.y < halfRadius ) {
                n.y = halfRadius;
            }
            else if ( n.y > d.height ) {
                n.y = d.height;
            }

            // Halving keeps half of this pass's unspent offset for the next pass, so motion fades
            // out instead of stopping at once.
            n.dx /= 2;
            n.dy /= 2;
        }
        repaint();
    }

    /**
     * Draws into the offscreen buffer and then copies it to the screen in one call. Edges are
     * drawn before nodes so nodes cover the ends of the lines.
     */
    public void paintComponent( Graphics g ) {

        super.paintComponent( g );

        Dimension d = getSize();

        // The buffer is built on the first paint and rebuilt when the size differs; the old
        // graphics is disposed before it is replaced.
        if ( offscreen == null || d.width != offscreensize.width || d.height != offscreensize.height ) {

            offscreen = createImage( d.width, d.height );
            offscreensize = d;

            if ( offgraphics != null ) {
                offgraphics.dispose();
            }
            offgraphics = (Graphics2D) offscreen.getGraphics();
            offgraphics.setFont( getFont() );

            offgraphics.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );

        }
        offgraphics.setColor( MembersLegend.getColor( MembersLegend.BACKGROUND_COLOR ) );

        offgraphics.fillRect( 0, 0, d.width, d.height );

        for ( int i = 0; i < nedges; i++ ) {

            Edge e = edgesList.get( i );

            Node fromNode = nodesList.get( e.from );
            Node toNode = nodesList.get( e.to );

            int x1 = (int) fromNode.x;
            int y1 = (int) fromNode.y;

            int x2 = (int) toNode.x;
            int y2 = (int) toNode.y;

            if ( e.backwardRepl ) {
                offgraphics.setColor( Color.black );
                offgraphics.setStroke( strokeBackward );
            }
            else {
                offgraphics.setColor( MembersLegend.getColor( e.getStatus() ) );
                offgraphics.setStroke( strokeDotted );
            }
            offgraphics.drawLine( x1, y1, x2, y2 );

        }
        FontMetrics fm = offgraphics.getFontMetrics();

        offgraphics.setStroke( strokeNormal );
        offgraphics.setFont( curFont );

        for ( int i = 0; i < nnodes; i++ ) {

            paintNode( offgraphics, nodesList.get( i ), fm );
        }

        g.drawImage( offscreen, 0, 0, null );
    }

    /**
     * Returns the nearest node by squared distance, however far away it is; it is null only when
     * there are no nodes.
     */
    public Node findNode( MouseEvent e ) {

        Node n, node = null;

        double bestdist = Double.MAX_VALUE;
        int x = e.getX();
        int y = e.getY();

        for ( int i = 0; i < nnodes; i++ ) {

            n = nodesList.get( i );

            double dist = ( n.x - x ) * ( n.x - x ) + ( n.y - y ) * ( n.y - y );

            if ( dist < bestdist ) {
                node = n;
                bestdist = dist;
            }
        }
        return node;
    }

    /**
     * Maps each target label to the edge from source; if two targets share a label, the later edge
     * replaces the earlier one. The source is looked up by id, so an id not in the list adds a new
     * node.
     */
    public Hashtable<String, Edge> findEdges( Node source ) {

        Hashtable<String, Edge> hash = new Hashtable<String, Edge>();

        int from = findNodeByID( source.getNodeId() );

        for ( int i = 0; i < nedges; i++ ) {

            Edge edge = edgesList.get( i );

            if ( edge == null ) {
                continue;
            }

            if ( edge.from == from ) {
                int to = edge.to;
                hash.put( ( nodesList.get( to ) ).lbl, edge );
            }
        }
        return hash;
    }

    public void mouseClicked( MouseEvent e ) {

        // Only a double-click acts: the nearest node jumps to the pointer, then the subclass
        // handles it.
        if ( e.getClickCount() == 2 ) {

            pick = findNode( e );
            if ( pick == null ) {
                return;
            }
            int x = e.getX();
            int y = e.getY();

            pickfixed = pick.fixed;
            pick.x = x;
            pick.y = y;
            repaint();
            e.consume();

            performNodeAction( pick );
        }
    }

    public void mousePressed( MouseEvent e ) {
        int x = e.getX();
        int y = e.getY();

        // A right press hit-tests against node shapes rather than picking the nearest node, so
        // clicking empty space shows no popup.
        if ( SwingUtilities.isRightMouseButton( e ) ) {
            clickedNode = getClickedNode( e.getX(), e.getY() );

            if ( clickedNode != null ) {
                selMemberNameMenuItem.setText( clickedNode.lbl );
                // no popup for a member without a service id
                if ( ( clickedNode.status.equals( MembersLegend.MEMBER_ALIVE ) || clickedNode.status.equals( MembersLegend.MEMBER_MIRROR_ALIVE ) )
                     && clickedNode.getServiceID() != null ) {
                    spaceManagementPopupMenu.show( this, x, y );
                }
            }

        }
        else {
            // A left press grabs the nearest node and marks it fixed, so relax() does not pull it
            // away while it is dragged.
            addMouseMotionListener( this );

            double bestdist = Double.MAX_VALUE;

            for ( int i = 0; i < nnodes; i++ ) {

                Node n = nodesList.get( i );

                double dist = ( n.x - x ) * ( n.x - x ) + ( n.y - y ) * ( n.y - y );

                if ( dist < bestdist ) {
                    pick = n;
                    bestdist = dist;
                }
            }
            if ( pick == null ) {
                return;
            }
            pickfixed = pick.fixed;
            pick.fixed = true;
            pick.x = x;
            pick.y = y;
            repaint();
            e.consume();
        }

    }// mousePressed

    /**
     * Returns the first node in list order whose box contains the point. Oval mode uses a square
     * of side nodeRadius; for example, radius 23 gives ±11 around the centre. Rectangle mode uses
     * the label width plus rectWidthIncrement by nodeRadius. Font metrics come from the buffer,
     * which exists only after the first paint.
     */
    private Node getClickedNode( int clickedX, int clickedY ) {
        FontMetrics fm = offgraphics.getFontMetrics();

        for ( Node node : nodesList ) {
            if ( _isOvalShapeMode ) {
                if ( clickedX <= node.x + nodeRadius / 2 && clickedX >= node.x - nodeRadius / 2
                     && clickedY <= node.y + nodeRadius / 2 && clickedY >= node.y - nodeRadius / 2 ) {
                    return node;
                }
            }
            else {
                int rectWidth = fm.stringWidth( node.lbl ) + rectWidthIncrement;
                if ( clickedX <= node.x + rectWidth / 2 && clickedX >= node.x - rectWidth / 2 && clickedY <= node.y
                                                                                                             + nodeRadius
                                                                                                             / 2
                     && clickedY >= node.y - nodeRadius / 2 ) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Drops the grabbed node at the release point and restores its own fixed flag, so nodes that
     * were pinned before stay pinned.
     */
    public void mouseReleased( MouseEvent e ) {

        removeMouseMotionListener( this );

        if ( pick != null ) {
            pick.x = e.getX();
            pick.y = e.getY();
            pick.fixed = pickfixed;
            pick = null;
        }
        repaint();
        e.consume();
    }

    public void mouseDragged( MouseEvent e ) {

        if ( pick != null ) {
            pick.x = e.getX();
            pick.y = e.getY();
            repaint();
            e.consume();
        }
    }

    public void mouseEntered( MouseEvent e ) {
    }

    public void mouseExited( MouseEvent e ) {
    }

    public void mouseMoved( MouseEvent e ) {
    }

    /**
     * Goes through findNodeByID, so an unknown id adds a node instead of failing.
     */
    public Node getNodeById( String nodeId ) {
        return nodesList.get( findNodeByID( nodeId ) );
    }

    public Node getNodeByIndex( int nodeIndex ) {
        return nodesList.get( nodeIndex );
    }

    /**
     * Reopens the relax window so the layout adjusts to the new shapes.
     */
    public void setOvalShapeMode( boolean isOvalShapeMode ) {
        _isOvalShapeMode = isOvalShapeMode;
        setRelaxAllowed();
    }

    public boolean isOvalShapeMode() {
        return _isOvalShapeMode;
    }

    /**
     * Layout state of one member: position, pending offset that relax() halves each pass, a fixed
     * flag that stops movement, and isTarget, set when an edge points at it.
     */
    class Node {

        double x, y;
        double dx, dy;

        boolean fixed;
        boolean isTarget;

        String lbl;

        /**
         * First and second ':'-separated parts of the label; any later parts are dropped.
         */
        String token1;
        String token2;
        String status;
        String policies;

        private String nodeId;
        private ServiceID _serviceID;
        private boolean isMirror;
        private String _objectsCount = "n/a";

        public Node( double x, double y, boolean fixed, String label, String clusterName, String clusterGroupName, ServiceID serviceID,
                     boolean isMirror ) {
            this.x = x;
            this.y = y;
            this.fixed = fixed;
            lbl = label;

            // Status must be set before calculateCountObjects reads it; a new node starts
            // unreachable, so the constructor call sets "n/a", or "" when counts are hidden, and
            // does not queue.
            status = isMirror ? MembersLegend.MEMBER_MIRROR_UNREACHABLE : MembersLegend.MEMBER_UNREACHABLE;
            policies = "";
            this.isMirror = isMirror;
            nodeId = JSpaceUIUtils.createClusterGuiId( clusterName, clusterGroupName, label );

            _serviceID = serviceID;
            calculateCountObjects();

            try {
                // A label without ':' gives token2 = ""; an empty or all-colon label makes
                // nextToken throw, which is logged and leaves token1 null.
                StringTokenizer st = new StringTokenizer( label, ":" );

                token1 = st.nextToken();
                if ( st.hasMoreTokens() ) {

                    token2 = st.nextToken();
                }
                else {
                    token2 = "";
                }
            }
            catch ( Exception ex ) {
                _logger.log( Level.SEVERE, ex.toString(), ex );
            }
        }

        
        /**
         * Hidden counts give an empty string. An alive member is queued so dispatch can fetch its
         * count on a worker thread, and it keeps its old count until then. Any other status gives
         * "n/a".
         */
        public void calculateCountObjects(){
            if ( !ClusterViewMenuBar.SHOW_OBJECTS_COUNT )
            {
                _objectsCount = "";
                return;
            }
            if ( status.equals( MembersLegend.MEMBER_MIRROR_ALIVE ) || status.equals( MembersLegend.MEMBER_ALIVE ) )
                _workingGroup.enqueueBlocked( this );
            else
                _objectsCount = "n/a";
        
        }
        
        
        public String getNodeId() {
            return nodeId;
        }

        public ServiceID getServiceID() {
            return _serviceID;
        }

        public void setServiceID( ServiceID spaceID ) {
            _serviceID = spaceID;
        }

        public boolean isMirror() {
            return isMirror;
        }

        public String getObjectsCount()
        {
            return _objectsCount;
        }
        
        public void setObjectsCount(String objectsCount)
        {
            _objectsCount = objectsCount;
        }
    }// class Node

    /**
     * from and to are indexes into nodesList, valid only for the lists they were built against;
     * len is the spring rest length and status picks the line colour.
     */
    class Edge {

        int from;
        int to;
        double len;
        boolean backwardRepl;
        boolean visible;

        private int _status;

        public Edge( int from, int to, double len, boolean visible ) {
            this.from = from;
            this.to = to;
            this.len = len;
            this.visible = visible;
            this._status = 1;
        }

        /**
         * Leaves status at 0; addEdge sets it to 1 itself.
         */
        public Edge() {
        }

        public int getStatus() {
            return _status;
        }

        public void setStatus( int status ) {
            this._status = status;
        }

    }// class Edge

    
    /**
     * Consumer object that counts the objects of the specified space
     *  
     */
    public class CounterCalculatorConsumer implements IConsumerObject<Node>{

       public void cleanUp() {
           // Nothing to do
       }

       /**
        * Runs on a working-group thread. Gets the admin object for the node's service id and sums
        * its entry counts. No admin object, or any exception, gives "n/a"; exceptions are logged
        * at WARNING unless a SpaceStoppedException is the exception or appears in its cause chain.
        */
       public void dispatch( Node node ) {
           String objectsCount;
           try {
               final ServiceID serviceID = node.getServiceID();
               IRemoteJSpaceAdmin spaceAdminObject = SpaceBrowser.getInstance()
                       .getSpaceAdminObject( serviceID );
               if ( spaceAdminObject == null )
                   objectsCount = "n/a";
               else
                   objectsCount = countObjects( spaceAdminObject.getRuntimeInfo() );
           }
           catch ( Exception ex ) {
               if( _logger.isLoggable( Level.WARNING ))
               {
                   // dont log SpaceStoppedException
                   if( !( ex instanceof SpaceStoppedException ) && JSpaceUtilities.getCauseExceptionMessageFromHierarchy( ex, SpaceStoppedException.class ) == null  )
                       _logger.log( Level.WARNING, ex.toString(), ex );
               }
               objectsCount = "n/a";
           }
           node.setObjectsCount(objectsCount);
       }

        
    }
    
    
}// end of class GraphPanel
