/*
 * Splash window showing a classpath image, with a label built from the platform's short official
 * version. The image is packed to the window's size. paint draws the label only while showVersion
 * is true, and pack resets it to false. showSplash centres the window and shows it.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.kernel.PlatformVersion;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;

public class ShowLogo extends JWindow {
    private Dimension scrSize;
    private boolean showVersion = false;
    private String labelStr;

    public ShowLogo(JFrame parentFrame, Dimension scrSize) {
        super(parentFrame);
        this.scrSize = scrSize;
        labelStr = PlatformVersion.getShortOfficialVersion() + " edition build 2040";

        JLabel label = new JLabel(new ImageIcon(getClass().getResource("/image/browser/Splash_SpaceBrowser.jpg")));
        getContentPane().add(label, BorderLayout.CENTER);
        pack();
    }

    public void paint(Graphics g) {
        super.paint(g);
        if( showVersion )
        {
            Dimension dim = g.getClipBounds().getSize();
            FontMetrics fmet = g.getFontMetrics();
            // Right-aligns the label 10 px inside the clip area. For example, a 400 px clip width
            // and 120 px text width give x = 270, with the baseline 10 px above the bottom.
            int x = dim.width - fmet.stringWidth(labelStr) - 10;
            int y = dim.height - 10;
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.drawString(labelStr, x, y);
        }
    }
    
    public void pack()
    {
        super.pack();
        showVersion = false;
    } 

    public void showSplash() {
       JSpaceUIUtils.setCenterAWTWindow(this);
       setVisible(true);
    }
}
