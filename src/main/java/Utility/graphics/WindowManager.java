/*
 * Computes a top-left point so that a window's middle sits on the middle of the screen or of a
 * component. The window should already be sized, for example packed, since its current width and
 * height are used.
 */
package Utility.graphics;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Places windows on the screen.
 */
public class WindowManager {
  public static final int H_ALIGN_CENTER = 0;
  public static final int V_ALIGN_MIDDLE = 0;

  public static void centerWindowOnScreen(Window window){
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    // A 1920x1080 screen and a 400x300 window give (760,390).
    window.setLocation((screen.width-window.getWidth())/2,(screen.height-window.getHeight())/2);
  }

  //Centres the window on the component, the one alignment there is
  public static void locateWindowOnComponent(Window window,Component component,
                                             int hAlign,int vAlign){
    Point p = component.getLocationOnScreen();
    window.setLocation(p.x+(component.getWidth()-window.getWidth())/2,
                       p.y+(component.getHeight()-window.getHeight())/2);
  }
}
