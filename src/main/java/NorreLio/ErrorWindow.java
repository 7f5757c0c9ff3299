package NorreLio;

import java.awt.Frame;

/**
 * Shows an error message with an OK button that closes it.
 */
public class ErrorWindow extends MessageWindow {

  public ErrorWindow(Frame frame,String title,boolean modal){
    super(frame,title,modal);
  }
}
