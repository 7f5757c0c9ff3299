package NorreLio;

import java.awt.Button;
import java.awt.Frame;
import java.awt.event.ActionEvent;

/**
 * Asks how a subsampled image is saved: at full fidelity from the DICOM file, as shown, or not
 * at all. The answer is left in mode.
 */
public class ImageQualityChoiceDlg extends MessageWindow {
  public static final int FULL_FIDELITY = 0;
  public static final int AS_SHOWN = 1;
  public static final int CANCELED = 2;

  public int mode = CANCELED;

  private Button bFull = new Button("Full Fidelity");
  private Button bShown = new Button("As Shown");
  private Button bCancel = new Button("Cancel");

  public ImageQualityChoiceDlg(Frame frame,String title,boolean modal){
    super(frame,title,modal);
    pButtons.removeAll();
    pButtons.add(bFull);
    pButtons.add(bShown);
    pButtons.add(bCancel);
    bFull.addActionListener(this);
    bShown.addActionListener(this);
    bCancel.addActionListener(this);
  }

  //Closing the window leaves mode at CANCELED
  public void init(String extension){
    mode = CANCELED;
    super.init("The image shown is a subsample.\nSave the " + extension
               + " image at full fidelity, from the DICOM file, or as shown?");
  }

  public void actionPerformed(ActionEvent e){
    if(e.getSource() == bFull) mode = FULL_FIDELITY;
    if(e.getSource() == bShown) mode = AS_SHOWN;
    super.actionPerformed(e);
  }
}
