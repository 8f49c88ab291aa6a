/*
 * Puts a description in a shared label while the mouse is over the component, and empties the
 * label when the mouse leaves.
 */
package com.torvelio.tools.cluster;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

public class DescEventListener extends MouseAdapter
{
  String descText;
  JLabel descLabel;
  public DescEventListener(JLabel descLabel,String descText)
  {
    this.descText = descText;
    this.descLabel = descLabel;
  }
  public void mouseEntered(MouseEvent e)
  {
    descLabel.setText(descText);
  }
  public void mouseExited(MouseEvent e)
  {
    descLabel.setText("");
  }
  /**
   * Affects only the next mouse entry; text already shown stays until then.
   */
  public void setStepName(String descText)
  {
    this.descText = descText;
  }
}//class DescEventListener
