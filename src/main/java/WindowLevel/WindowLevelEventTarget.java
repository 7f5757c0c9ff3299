package WindowLevel;

/**
 * Receives the window and level a WindowLevelComponent is set to.
 */
public interface WindowLevelEventTarget {

  //Called while the user is still changing the values
  public void ProcessWindowLevelEvent(int window,int level);

  //Called once the change has ended
  public void FlushWindowLevelEvent(int window,int level);
}
