package com.torvelio.tools.spacebrowser.statistics;

import info.monitorenter.gui.chart.Chart2D;
import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.labelformatters.LabelFormatterNumber;
import info.monitorenter.gui.chart.traces.Trace2DLtd;

import java.awt.BorderLayout;
import java.awt.Color;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

/*
 * Class represents line graph as several independent lines. 
 */
public class LineGraph extends JPanel {
	private Chart2D chart;
	private int xTime;
	
	/**
	 * Index order used by addTracepoint: 0 Read, 1 Write, 2 Update, 3 Notify registration, 4 Take,
	 * 5 Notify sent, 6 Notify ack., as set in updateColors. Any other index throws
	 * IndexOutOfBoundsException.
	 */
	private List<ITrace2D> traces;
	
	private ITrace2D readTrace;
	private ITrace2D writeTrace;
	private ITrace2D updateTrace;
	private ITrace2D notifyRegistrationTrace;
	private ITrace2D takeTrace;
	private ITrace2D notifySentTrace;
	private ITrace2D notifyAckTrace;

    public LineGraph() {
    	setBackground(java.awt.Color.WHITE);
    	setLayout(new BorderLayout());
    	initChart();
    }

    private void initChart()
    {
    	chart = new Chart2D();
        chart.getAxisX().setPaintGrid(true);
        chart.getAxisY().setPaintGrid(true);
        chart.getAxisX().setFormatter(new LabelFormatterNumber(new DecimalFormat("0")));
        // The panel's own legend names the lines, so the chart paints no trace labels.
        chart.setPaintLabels(false);
    	xTime = 0;
        traces = new ArrayList<ITrace2D>();
        // Each trace holds at most 60 points; older points drop out as new ones arrive.
        readTrace = new Trace2DLtd(60);
        writeTrace = new Trace2DLtd(60);
        updateTrace = new Trace2DLtd(60);
        notifyRegistrationTrace = new Trace2DLtd(60);
        takeTrace = new Trace2DLtd(60);
        notifySentTrace = new Trace2DLtd(60);
        notifyAckTrace = new Trace2DLtd(60);

        // Must run after the traces exist. It reads the live ColorMap, so later calls pick up
        // colors changed there since.
        updateColors();
        
        traces.add(readTrace);
        traces.add(writeTrace);
        traces.add(updateTrace);
        traces.add(notifyRegistrationTrace);
        traces.add(takeTrace);
        traces.add(notifySentTrace);
        traces.add(notifyAckTrace);

        chart.addTrace(readTrace);
        chart.addTrace(writeTrace);
        chart.addTrace(updateTrace);
        chart.addTrace(notifyRegistrationTrace);
        chart.addTrace(takeTrace);
        chart.addTrace(notifySentTrace);
        chart.addTrace(notifyAckTrace);
        
        chart.setGridColor(Color.DARK_GRAY);
        
        // clearGraph rebuilds everything, so the old chart is removed first. revalidate and
        // repaint are needed after the component tree changes.
        removeAll();

        add(chart, BorderLayout.CENTER);
        revalidate();
        repaint();
    }
    
    public void updateColors() {
    	Map<String, Color> colorMapping = ColorMap.instance().getColorMapping();
    	readTrace.setColor(colorMapping.get(ColorMap.COLOR_READ_STR));
    	writeTrace.setColor(colorMapping.get(ColorMap.COLOR_WRITE_STR));
    	updateTrace.setColor(colorMapping.get(ColorMap.COLOR_UPDATE_STR));
    	takeTrace.setColor(colorMapping.get(ColorMap.COLOR_TAKE_STR));
    	notifyRegistrationTrace.setColor(colorMapping.get(ColorMap.COLOR_NOTIFY_REGISTRATION_STR));
    	notifySentTrace.setColor(colorMapping.get(ColorMap.COLOR_NOTIFY_SENT_STR));
    	notifyAckTrace.setColor(colorMapping.get(ColorMap.COLOR_NOTIFY_ACKNOWLEDGED_STR));
    }
    
    /*
     * Increment the x coordinate of this graph. 
     * Any subsequently added point will be added to the next point
     * on the x axis. 
     */
	public void doStep(int step) {
		// xTime only grows; it returns to 0 when clearGraph calls initChart.
		xTime += step;
	}

	/*
     * @param traceIndex The index of the trace to which the point
     *  should be added. 
     * @param value The y value of the added point. 
     * @param draw Determines whether this line should be visible.
     */
	public void addTracepoint(int traceIndex, int value, boolean draw) {
		/* add the data to the corresponding line trace */
		ITrace2D trace = traces.get(traceIndex);
		// The point is recorded even while the trace is hidden, so its history is complete when it
		// is shown again.
		trace.addPoint(xTime, value);

		/* update the visibility of the trace */
		boolean isShown = chart.getTraces().contains(trace);
		if (!draw && isShown) {
			chart.removeTrace(trace);
		}
		if (draw && !isShown) {
			chart.addTrace(trace);
		}
	}

	public void clearGraph() {
		initChart();
	}
}
