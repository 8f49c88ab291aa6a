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
	private List<ITrace2D> TRACES;
	
	private ITrace2D trace1;
	private ITrace2D trace2;
	private ITrace2D trace3;
	private ITrace2D trace4;
	private ITrace2D trace5;
	private ITrace2D trace6;
	private ITrace2D trace7;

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
        TRACES = new ArrayList<ITrace2D>();
        // Each trace holds at most 60 points; older points drop out as new ones arrive.
        trace1 = new Trace2DLtd(60);
        trace2 = new Trace2DLtd(60);
        trace3 = new Trace2DLtd(60);
        trace4 = new Trace2DLtd(60);
        trace5 = new Trace2DLtd(60);
        trace6 = new Trace2DLtd(60);
        trace7 = new Trace2DLtd(60);

        // Must run after the traces exist. It reads the live ColorMap, so later calls pick up
        // colors changed there since.
        updateColors();
        
        TRACES.add(trace1);
        TRACES.add(trace2);
        TRACES.add(trace3);
        TRACES.add(trace4);
        TRACES.add(trace5);
        TRACES.add(trace6);
        TRACES.add(trace7);

        chart.addTrace(trace1);
        chart.addTrace(trace2);
        chart.addTrace(trace3);
        chart.addTrace(trace4);
        chart.addTrace(trace5);
        chart.addTrace(trace6);
        chart.addTrace(trace7);
        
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
    	trace1.setColor(colorMapping.get(ColorMap.COLOR_READ_STR));
    	trace2.setColor(colorMapping.get(ColorMap.COLOR_WRITE_STR));
    	trace3.setColor(colorMapping.get(ColorMap.COLOR_UPDATE_STR));
    	trace5.setColor(colorMapping.get(ColorMap.COLOR_TAKE_STR));
    	trace4.setColor(colorMapping.get(ColorMap.COLOR_NOTIFY_REGISTRATION_STR));
    	trace6.setColor(colorMapping.get(ColorMap.COLOR_NOTIFY_SENT_STR));
    	trace7.setColor(colorMapping.get(ColorMap.COLOR_NOTIFY_ACKNOWLEDGED_STR));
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
     * @param traceArg The index of the trace to which the point
     *  should be added. 
     * @param value The y value of the added point. 
     * @param drow Determines whether this line should be visible.
     */
	public void addTracepoint(int traceArg, int value, boolean drow) {
		/* add the data to the corresponding line trace */
		ITrace2D trace = TRACES.get(traceArg);
		// The point is recorded even while the trace is hidden, so its history is complete when it
		// is shown again.
		trace.addPoint(xTime, value);

		/* update the visibility of the trace */
		boolean isTrace = chart.getTraces().contains(trace);
		if (!drow && isTrace) {
			chart.removeTrace(trace);
		}
		if (drow && !isTrace) {
			chart.addTrace(trace);
		}
	}

	public void clearGraph() {
		initChart();
	}
}
