package com.torvelio.tools.spacebrowser;

import java.awt.event.InputEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Menu item whose label can mark its mnemonic with '&'. The same character, uppercased, becomes a
 * Ctrl accelerator. For example, "&Open" shows "Open", with mnemonic 'O' and Ctrl+O.
 */
class MenuWithIcon extends JMenuItem
{
    /**
     * Default mnemonics char
     */
    static char mnemonics = ' ';

    public MenuWithIcon(String menuName, String gifName)
    {
        char menuChar = getMnemonics(menuName);
        
        // A space from getMnemonics means no '&' was found, so neither a mnemonic nor an
        // accelerator is set.
        if (menuChar != mnemonics)
            this.setMnemonic(menuChar);
        
        this.setText(getMenuNameWithoutMnemonicsChar(menuName));
        
        
        // The icon is loaded from the classpath. If the resource is missing, the item simply has
        // no icon.
        URL gifPath = this.getClass().getResource("/image/browser/" + gifName);

        if (gifPath != null)
            this.setIcon(new ImageIcon(gifPath));

        // Attach a Ctrl+mnemonic keyboard accelerator
        if (menuChar != mnemonics)
        {
            // The char is passed as a virtual key code. VK_A to VK_Z equal 'A' to 'Z', so a
            // lowercase letter would name a different key.
            KeyStroke stroke = KeyStroke.getKeyStroke(Character.toUpperCase(menuChar),
                                                      InputEvent.CTRL_MASK);
            this.setAccelerator(stroke);
        }
        
    }

    /**
     * This method extract from the menu name its mnemonics,
     * if one exist.<br>
     * Please use special char & to mark menu mnemonics, 
     * e.g. &help is will present 'help' and 'h' will be it mnemonics char.
     * @param menuName menu name
     * @return mnemonics char
     */
    public static char getMnemonics(String menuName)
    {
        char menuChar = ' ';
        
        int index;
        
        // Look for Mnemonics character in the menu name
        if ((index = menuName.indexOf("&")) != -1)
        {
            // Only the first '&' counts. The character right after it becomes the mnemonic.
            menuChar = menuName.charAt(index+1);
            menuName = (new StringBuffer(menuName)).deleteCharAt(index).toString();
        }

        return menuChar;
    }

    /**
     * This method left only the menu name without mnemonics char.
     * @param menuName source name of the menu
     * @return menu name without mnemonics char
     */
    public static String getMenuNameWithoutMnemonicsChar(String menuName)
    {
        // Only the first '&' is removed, matching getMnemonics. For example, "Save &As" becomes
        // "Save As".
        int index = 0;
        
        // Look for Mnemonics character in the menu name
        if ((index = menuName.indexOf("&")) != -1)
            menuName = (new StringBuffer(menuName)).deleteCharAt(index).toString();

        return menuName;
    }

}
