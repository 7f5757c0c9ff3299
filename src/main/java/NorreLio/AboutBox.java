package NorreLio;

import java.awt.Frame;

/**
 * Names the program, with an OK button that closes the box.
 */
public class AboutBox extends MessageWindow {

  public AboutBox(Frame frame,String title,boolean modal){
    super(frame,title,modal);
    setMessage("SimpleDICOM Viewer");
  }
}
