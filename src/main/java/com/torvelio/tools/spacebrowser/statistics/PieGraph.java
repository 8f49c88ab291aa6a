/*
 * Draws one bar per PieValue, with a y axis scaled to the largest value, each bar labelled with
 * its value and with the operation name found by reverse color lookup in ColorMap. The data lives
 * in static tables keyed by the space object, so every PieGraph built for the same space shows the
 * same bars. Each setPie moves the previous list aside, and drawBar uses it to add a throughput
 * figure: the difference between new and old values divided by the interval. Nothing is painted
 * until setPie has been called for the space.
 */
package com.torvelio.tools.spacebrowser.statistics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JComponent;

/*
 *  Class draws the statistics as a bar chart.
 */
public class PieGraph extends JComponent {
    /**
     * Pixels kept free below the bars for the name labels; the same amount is also added to the
     * scaled maximum as headroom.
     */
    private static final double OFFSET_FACTOR = 20;

    private static final int Y_AXIS_X_START = 55;
    private static ArrayList slices = null;
    private static ArrayList slicesTp = null;
    /** Half the length of a tick mark on the y axis, in px */
    private static final int AXIS_HALF_WIDTH = 5;
    private static final int NUM_OF_INTERVALS = 10;
    private static final int Y_AXIS_TEXT_START = AXIS_HALF_WIDTH;
    private static final int TEXT_X_OFFSET = 5;
    private static final int TEXT_Y_OFFSET = 15;
    private static final double HEIGHT_OFFSET = OFFSET_FACTOR;
    private static Hashtable slicesHash = new Hashtable();
    private static Hashtable slicesTpHash = new Hashtable();
    private Object space;
    /**
     * Static, so the interval from the most recent setPie applies to every instance. Once a
     * previous list exists, it must be non-zero, or the throughput division throws.
     */
    private static int timeTp = 1;

    public PieGraph(Object spaceObj) {
        super();
        this.space = spaceObj;
        setBackground(java.awt.Color.WHITE);
    }

    public void setPie(ArrayList slicesList, int timeInterval) {
        timeTp = timeInterval;
        // keep the previous values for the throughput calculation
        if (slicesHash.get(space) != null) {
            // On the first call there is nothing to move, so no TP text appears until the second
            // update.
            slicesTpHash.put(space, slicesHash.get(space));
        }
        slicesHash.put(space, slicesList);
        repaint();
    }

    private static final double SCALE_FACTOR = 1.05;
    
    /**
     * PieValue is an inner class, so it is created through a PieGraph instance; the int value is
     * widened to double.
     */
    public PieValue getPieValue(int value, Color color) {
        return new PieValue(value, color);
    }

    public void paint(Graphics g) {
        super.paint(g);
        if (slicesHash.get(space) != null) {
            drawBar((Graphics2D)g, getBounds(), (ArrayList)slicesHash.get(space), 
            		(ArrayList)slicesTpHash.get(space), timeTp);
        }
    }

    /**
     * Small class. Represents one bar of the chart
     *
     */
    class PieValue {
        double value;
        Color color;

        public PieValue(double value, Color color) {
            this.value = value;
            this.color = color;
        }
    }

    public void drawBar(Graphics2D g, Rectangle2D area, ArrayList slices, 
    		ArrayList slicesTp, int timeTp) {
        double total = 0;
        double originalMax = 0;
        double max = 0;
        int value = 0;
        int size = slices.size();
		/** calculate the total and max */
        for (int i = 0; i < size; i++) {
            value = (int)((PieValue)slices.get(i)).value;
            total += value;
            if (originalMax < value) originalMax = value;
        }
        // Example: area height 220 gives logicHeight 200; values 100 and 50 give max 100*1.05+20 =
        // 125, so the 100 bar is (int)(200*0.8) = 160 px tall and starts at y 40.
        double logicHeight = area.getHeight() - OFFSET_FACTOR;

        max = originalMax * SCALE_FACTOR;

        max += HEIGHT_OFFSET;
        drawAxis(g, area, slices, (int)((originalMax / max) * logicHeight), max);
        for (int i = 0; i < size; i++) {
            value = (int) ((PieValue)slices.get(i)).value;
            //y length in px
            int yLength = (int)(logicHeight * (value / max));
            //y start of the bar
            int yStart = (int)(logicHeight - yLength);
            int yHeight = yLength;
            // The width is split into 2*size+1 equal slots, with bars in the odd slots; 500 px and
            // two bars give 100 px bars at x 100 and 300.
            int xWidth = (int)(area.getWidth() / (2 * size + 1));
            int xStart = (1 + 2 * i) * xWidth;
            g.setColor(((PieValue)slices.get(i)).color);
            g.fill3DRect(xStart, yStart, xWidth, yHeight, true);
            String valueStr = new Integer(value).toString();
            if ((slicesTp != null) && (slicesTp.size() > i)) {
            	PieValue pieValue = (PieValue)slicesTp.get(i);
            	// Integer division: previous 80, current 100, interval 2 gives "100, 10 TP".
            	int valueTp = (value - (int)pieValue.value) / timeTp;
            	valueStr = valueStr + ", " + new Integer(valueTp).toString() + " TP";
            }
            g.drawString("" + valueStr, xStart + TEXT_X_OFFSET, yStart - 1);
            g.setColor(Color.BLACK);
            // Every bar color must be a key of the name map, otherwise name is null and the equals
            // call below throws.
            String name = ColorMap.
            	instance().getNameMapping().get(((PieValue)slices.get(i)).color);
            int strX = xStart;
            /* The name COLOR_NOTIFY_REGISTRATION_STR is too
             * long and therefore we need to decrease the starting
             * position by a little bit. */
         	if (name.equals(ColorMap.COLOR_NOTIFY_REGISTRATION_STR)) {
         		strX = strX - 20;
         	}
            g.drawString("" + name, strX + TEXT_X_OFFSET, (int) logicHeight + TEXT_Y_OFFSET);
            g.draw3DRect(xStart, yStart, xWidth, yHeight, true);
            g.setColor(java.awt.Color.gray);
        }

    }

    private void drawAxis(Graphics2D g, Rectangle2D area, ArrayList slices, int factor, double max) {
        int areaHeight = (int)(area.getHeight() - OFFSET_FACTOR);
        g.setColor(Color.BLACK);
        g.drawLine(Y_AXIS_X_START, 0, Y_AXIS_X_START, areaHeight);

        // Ticks run upward from the baseline every areaHeight/10 px while above 20 px; with
        // areaHeight 200, the tick at y 40 is labelled (160*125/200) = 100.
        for (int i = areaHeight; i > OFFSET_FACTOR; i -= areaHeight / NUM_OF_INTERVALS) {
            g.drawLine(Y_AXIS_X_START - AXIS_HALF_WIDTH, i, Y_AXIS_X_START + AXIS_HALF_WIDTH, i);
            int value = (int) ((areaHeight - i) * max / areaHeight);
            g.drawString("" + value, Y_AXIS_TEXT_START, i - 1);
        }

        g.drawLine(Y_AXIS_X_START, areaHeight, (int)area.getWidth(), areaHeight);
    }

}
