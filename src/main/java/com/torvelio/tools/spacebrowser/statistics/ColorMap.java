/*
 * Keeps one shared set of colors for the seven space operations (read, write, update, take and
 * three notify kinds), each paired with a fixed display name. The constructor fills the fields
 * with defaults, builds a name-to-color map and a color-to-name map from them, and then lets a
 * properties file in the home directory override any of them through doLoad. Colors are stored as
 * the decimal string of Color.getRGB(). Callers edit the name-to-color map, and doSave copies
 * those edits back into the fields before writing them out.
 */
package com.torvelio.tools.spacebrowser.statistics;

import com.torvelio.kernel.Environment;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ColorMap {

    public static final Color COLOR_READ_DEFAULT = Color.RED;
    public static final Color COLOR_WRITE_DEFAULT = Color.GREEN;
    public static final Color COLOR_UPDATE_DEFAULT = Color.BLUE;
    public static final Color COLOR_TAKE_DEFAULT = new Color(0xf3, 0xa5, 0xfc);
    public static final Color COLOR_NOTIFY_REGISTRATION_DEFAULT = Color.ORANGE;
    public static final Color COLOR_NOTIFY_SENT_DEFAULT = new Color(0x5a, 0x25, 0x50);
    public static final Color COLOR_NOTIFY_ACKNOWLEDGED_DEFAULT = 
            new Color(0x2e, 0x52, 0x2e);
    public static final String COLOR_READ_STR = "Read";
    public static final String COLOR_WRITE_STR = "Write";
    public static final String COLOR_UPDATE_STR = "Update";
    public static final String COLOR_TAKE_STR = "Take";
    public static final String COLOR_NOTIFY_REGISTRATION_STR = "Notify registration";
    public static final String COLOR_NOTIFY_SENT_STR = "Notify sent";
    public static final String COLOR_NOTIFY_ACKNOWLEDGED_STR = "Notify ack.";

    /**
     * Created eagerly during class initialization, so the file read in the constructor happens on
     * first use of ColorMap, and instance() always hands out this one object.
     */
    private static ColorMap instance = new ColorMap();
    private static Properties browserProperties = new Properties();
    private Color colorRead  = null;
    private Color colorWrite = null;	
    private Color colorUpdate = null;	
    private Color colorNotifyRegistration = null;	
    private Color colorNotifySent = null;	
    private Color colorNotifyAcknowledged = null;	
    private Color colorTake = null;	
    /**
     * Reverse lookup used to label a drawn color; if two operations have equal colors, the later
     * put wins and only one name survives.
     */
    private Map<Color, String> nameMapping = null;
    private Map<String, Color> colorMapping = null;
    
    public static ColorMap instance() {
    	return instance;    
	}
    
    private ColorMap() {
		/** default values */
    	colorRead  = COLOR_READ_DEFAULT;
    	colorWrite = COLOR_WRITE_DEFAULT;
    	colorUpdate = COLOR_UPDATE_DEFAULT;
    	colorNotifyRegistration = COLOR_NOTIFY_REGISTRATION_DEFAULT;
    	colorNotifySent = COLOR_NOTIFY_SENT_DEFAULT;
    	colorNotifyAcknowledged = COLOR_NOTIFY_ACKNOWLEDGED_DEFAULT;
    	colorTake = COLOR_TAKE_DEFAULT;
    	colorMapping = new HashMap<String, Color>();
    	nameMapping = new HashMap<Color, String>();
    	// Both maps are built from the defaults before any load, so they are complete even when
    	// the file is missing or unreadable.
    	updateColorMapping();
    	updateNameMapping();
    	
    	try {
			// COLORS_FILE is declared further down, but as a compile-time constant it already has
			// its value here, while static initialization is still running.
			String fileName = Environment.getHomeDirectory() + COLORS_FILE;
			FileInputStream file = new FileInputStream(fileName);
			doLoad(file);
			// doLoad catches its own exceptions, so this close is reached after any load; only an
			// IOException from opening or closing the stream reaches the handler below.
			file.close();
		} catch (FileNotFoundException e) {
			// no properties file, the default colors stay
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * Returns the live map, not a copy; callers only read it.
     */
    public Map<Color, String> getNameMapping() {
    	return nameMapping;   
    }

    /**
     * Also the live map: writes into it change what LineGraph and the color chooser see, but reach
     * the fields only when doSave calls updateVars.
     */
    public Map<String, Color> getColorMapping() {
    	return colorMapping;   
    }

    private void updateNameMapping() {
    	// Clearing is needed because the keys are colors; without it, keys for colors replaced by
    	// a load would stay behind. The name-to-color map needs no clear, since its seven keys
    	// never change and put overwrites them.
    	nameMapping.clear();
		nameMapping.put(colorRead, COLOR_READ_STR);
		nameMapping.put(colorWrite, COLOR_WRITE_STR);
		nameMapping.put(colorUpdate, COLOR_UPDATE_STR);
		nameMapping.put(colorTake, COLOR_TAKE_STR);
		nameMapping.put(colorNotifyRegistration, COLOR_NOTIFY_REGISTRATION_STR);
		nameMapping.put(colorNotifySent, COLOR_NOTIFY_SENT_STR);
		nameMapping.put(colorNotifyAcknowledged, COLOR_NOTIFY_ACKNOWLEDGED_STR);
    }

    private void updateColorMapping() {
		colorMapping.put(COLOR_READ_STR, colorRead);
		colorMapping.put(COLOR_WRITE_STR, colorWrite);
		colorMapping.put(COLOR_UPDATE_STR, colorUpdate);
		colorMapping.put(COLOR_TAKE_STR, colorTake);
		colorMapping.put(COLOR_NOTIFY_REGISTRATION_STR, colorNotifyRegistration);
		colorMapping.put(COLOR_NOTIFY_SENT_STR, colorNotifySent);
		colorMapping.put(COLOR_NOTIFY_ACKNOWLEDGED_STR, colorNotifyAcknowledged);
    }

    public static final String COLORS_FILE = "gsbrowser.config";
    
    public void doSave(OutputStream file, String header) {
        // Copies any edits made through getColorMapping into the fields first, so the saved values
        // match the map rather than the last load.
        updateVars();
        Properties serializing = new Properties();
          // Example: Color.RED has getRGB() 0xFFFF0000 including full alpha, so it is written as
          // "-65536", and doLoad turns that back into red.
          serializing.put(COLOR_READ_STR, "" + colorRead.getRGB());
          serializing.put(COLOR_WRITE_STR, "" + colorWrite.getRGB());
          serializing.put(COLOR_UPDATE_STR, "" + colorUpdate.getRGB());
        serializing.put(COLOR_NOTIFY_REGISTRATION_STR, "" + colorNotifyRegistration.getRGB());
        serializing.put(COLOR_NOTIFY_SENT_STR, "" + colorNotifySent.getRGB());
        serializing.put(COLOR_NOTIFY_ACKNOWLEDGED_STR, "" + colorNotifyAcknowledged.getRGB());
          serializing.put(COLOR_TAKE_STR, "" + colorTake.getRGB());

          browserProperties = serializing;
          try {
              serializing.store(file, header);
          } catch (IOException e) {
              e.printStackTrace();
          }
    }
    
    /**
     * Reads the fields directly without updateVars, so edits still pending in the color map are
     * not reflected until doSave has run.
     */
    public Properties getProperties() {
        Properties serializing = new Properties();
          serializing.put(COLOR_READ_STR, "" + colorRead.getRGB());
          serializing.put(COLOR_WRITE_STR, "" + colorWrite.getRGB());
          serializing.put(COLOR_UPDATE_STR, "" + colorUpdate.getRGB());
        serializing.put(COLOR_NOTIFY_REGISTRATION_STR, "" + colorNotifyRegistration.getRGB());
        serializing.put(COLOR_NOTIFY_SENT_STR, "" + colorNotifySent.getRGB());
        serializing.put(COLOR_NOTIFY_ACKNOWLEDGED_STR, "" + colorNotifyAcknowledged.getRGB());
          serializing.put(COLOR_TAKE_STR, "" + colorTake.getRGB());

        return serializing;
    }
    
    private void updateVars() {
    	// If an entry were removed from the map, the field becomes null and the getRGB calls in
    	// doSave throw. The color-to-name map is not rebuilt here.
    	colorRead = colorMapping.get(COLOR_READ_STR);
    	colorWrite = colorMapping.get(COLOR_WRITE_STR);
    	colorUpdate = colorMapping.get(COLOR_UPDATE_STR);
    	colorNotifyRegistration = colorMapping.get(COLOR_NOTIFY_REGISTRATION_STR);
    	colorNotifySent = colorMapping.get(COLOR_NOTIFY_SENT_STR);
    	colorNotifyAcknowledged = colorMapping.get(COLOR_NOTIFY_ACKNOWLEDGED_STR);
    	colorTake = colorMapping.get(COLOR_TAKE_STR);
    }

    public void doLoad(InputStream file) {
        Properties serializing = new Properties();

        try {
            // Each key missing from the file falls back to its default, so a partial file only
            // overrides what it lists. new Color(int) ignores the alpha byte, so loaded colors are
            // always opaque.
            serializing.load(file);
            
            String readColorStr = (String)serializing
            		.get(COLOR_READ_STR);
            if (readColorStr != null) {
                colorRead = new Color(Integer.parseInt(readColorStr));            	
            }
            /** Default color*/
            else colorRead = COLOR_READ_DEFAULT;
            
            String writeColorStr = (String)serializing
            		.get(COLOR_WRITE_STR);
            if (writeColorStr != null) colorWrite = 
                new Color(Integer.parseInt(writeColorStr));
            /** Default color*/
            else colorWrite = COLOR_WRITE_DEFAULT;
            
            String updateColorStr = (String)serializing
            		.get(COLOR_UPDATE_STR);
            if (updateColorStr != null) colorUpdate = 
                new Color(Integer.parseInt(updateColorStr));
            /** Default color*/
            else colorUpdate = COLOR_UPDATE_DEFAULT;
            
            String notifyRegColorStr = (String)serializing
            		.get(COLOR_NOTIFY_REGISTRATION_STR);
            if (notifyRegColorStr != null) colorNotifyRegistration = 
                new Color(Integer.parseInt(notifyRegColorStr));
            /** Default color*/
            else colorNotifyRegistration = COLOR_NOTIFY_REGISTRATION_DEFAULT;
            
            String notifySentColorStr = (String)serializing
            		.get(COLOR_NOTIFY_SENT_STR);
            if (notifySentColorStr != null) colorNotifySent = 
                new Color(Integer.parseInt(notifySentColorStr));
            /** Default color*/
            else colorNotifySent = COLOR_NOTIFY_SENT_DEFAULT;

            String notifyAcknowledgedColorStr = (String)serializing
            		.get(COLOR_NOTIFY_ACKNOWLEDGED_STR);
            if (notifyAcknowledgedColorStr != null) colorNotifyAcknowledged = 
                new Color(Integer.parseInt(notifyAcknowledgedColorStr));
            /** Default color*/
            else colorNotifyAcknowledged = COLOR_NOTIFY_ACKNOWLEDGED_DEFAULT;

            String takeColorStr = 
                (String)serializing.get(COLOR_TAKE_STR);
            if (takeColorStr != null) colorTake = 
                new Color(Integer.parseInt(takeColorStr));
            /** Default color*/
            else colorTake = COLOR_TAKE_DEFAULT;

            /** update the mappings of name->color, color->name */
            updateColorMapping();
            updateNameMapping();
		} catch (Exception e) {
	        e.printStackTrace();
		}
    }
}
