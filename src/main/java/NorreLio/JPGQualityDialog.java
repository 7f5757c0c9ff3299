package NorreLio;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;

/**
 * Asks the JPEG quality, 10 (high compression) to 100 (low compression).
 */
public class JPGQualityDialog extends MessageWindow {
  private TextField tfQuality = new TextField(4);
  private int value;

  public JPGQualityDialog(Frame frame,String title,boolean modal){
    super(frame,title,modal);
    Panel pQuality = new Panel(new FlowLayout(FlowLayout.LEFT,0,10));
    pQuality.add(tfQuality);
    add(pQuality,BorderLayout.EAST);
    tfQuality.addActionListener(this);
  }

  public void init(int quality){
    value = quality;
    tfQuality.setText(String.valueOf(quality));
    setMessage("Quality (10 - 100):");
  }

  //The quality entered; the one before when it is not a number
  public int getValue(){
    try {
      value = Integer.parseInt(tfQuality.getText().trim());
    }
    catch(NumberFormatException e){
      tfQuality.setText(String.valueOf(value));
    }
    return value;
  }
}
