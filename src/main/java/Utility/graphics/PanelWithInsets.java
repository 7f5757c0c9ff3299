/*
 * Gives a Panel fixed margins: getInsets returns the constructor's values, which layouts then keep
 * clear.
 */
package Utility.graphics;

import java.awt.Insets;
import java.awt.Panel;

/**
 * A Panel with fixed insets.
 */
public class PanelWithInsets extends Panel {
  private Insets insets;

  public PanelWithInsets(int top,int left,int bottom,int right){
    insets = new Insets(top,left,bottom,right);
  }

  public Insets getInsets(){
    return insets;
  }
}
