package WindowLevel;

import java.awt.Panel;

/**
 * A control with which the user sets window and level.
 */
public abstract class WindowLevelComponent extends Panel {

  //Sets the range of the values and the values themselves
  public abstract void init(int min,int max,int window,int level);

  public abstract void setWindowAndLevel(int window,int level);
}
