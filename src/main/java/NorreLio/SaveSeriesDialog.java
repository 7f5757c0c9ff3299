/*
 * Collects the settings for saving a series of images: it shows the output directory, offers first
 * and last image choices and lets the user edit a base file name. The caller fills it through
 * setDirectory, setFileName and setNumImages before showing it. When it closes, getFileName and
 * the two position getters give the result. Save stores the typed name and only hides the dialog.
 * Cancel or closing the window sets the name to null and disposes the dialog.
 */
package NorreLio;

import Utility.graphics.PanelWithInsets;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;

public class SaveSeriesDialog extends Dialog
                              implements ActionListener,ItemListener{
    BorderLayout layout = new BorderLayout(10,5);
    Panel pMain = new PanelWithInsets(5,5,5,5);
    Panel pEast = new PanelWithInsets(10,5,10,10);
    Panel pWest = new PanelWithInsets(10,5,10,10);
    Panel pSouth = new PanelWithInsets(10,0,0,20);
    FlowLayout pSouthLayout = new FlowLayout(FlowLayout.CENTER,10,10);
    GridLayout pWestLayout = new GridLayout(3,1,0,5);
    GridLayout pEastLayout = new GridLayout(3,1,0,5);
    Button bSave = new Button("Save Series");
    Button bCancel = new Button("Cancel");
    
    Font fBold = new Font("SansSerif",Font.BOLD,12);
    Font fPlain = new Font("SansSerif",Font.PLAIN,12);
    private Label lDirectory = new Label("Output Directory:",Label.RIGHT);
    private Label lImages = new Label("Images:",Label.RIGHT);
    private Label lFileNames = new Label("First File Name:",Label.RIGHT);
    private Label lTheDirectory = new Label("Some Directory");
    private Choice cStartImage = new Choice();
    private Choice cEndImage = new Choice();
    private Label lTo = new Label(" to ");
    private TextField tfFileNames = new TextField(18);
    private Label lExtension = new Label("_01.tif");
    private Panel pFileNames = new Panel(new FlowLayout(FlowLayout.LEFT,0,0));
    private Panel pImages = new Panel(new FlowLayout(FlowLayout.LEFT,0,0));
    private String fileName;
    private String fileType;
    
  /**
   * enableEvents lets processWindowEvent see window events without a listener. pack runs after
   * pMain is added so the size fits the laid-out controls. If jbInit throws, the trace is printed
   * and the dialog stays partly built.
   */
  private SaveSeriesDialog(Frame frame,String title,boolean modal) {
    super(frame,title,modal);
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try {
      jbInit();
      this.add(pMain);
      pack();
    }
  catch(Exception ex) {
        ex.printStackTrace();
    }
  }

  /**
   * Modal by default, so setVisible(true) blocks until Save hides the dialog or Cancel disposes
   * it.
   */
  public SaveSeriesDialog(Frame frame){
      this(frame,"Save Series",true);
  }
  
  public SaveSeriesDialog(Frame frame,boolean modal){
      this(frame,"Save Series",modal);
  }

    /**
     * Each of pWest and pEast is a three-row grid, so every label lines up with its value:
     * directory, image range, file name. Adding to or reordering one column means changing the
     * other to match.
     */
    void jbInit() throws Exception {
        pMain.setLayout(layout);
        pMain.setFont(fPlain);
        pMain.add(pSouth,BorderLayout.SOUTH);
        pMain.add(pEast,BorderLayout.EAST);
        pMain.add(pWest,BorderLayout.CENTER);
        pSouth.setLayout(pSouthLayout);
        pSouth.add(bSave, null);
        pSouth.add(bCancel, null);
        pWest.setLayout(pWestLayout);
        pWest.add(lDirectory);
        pWest.add(lImages);
        pWest.add(lFileNames);
        pEast.setLayout(pEastLayout);
        pEast.add(lTheDirectory);
        pEast.add(pImages);
        pImages.add(cStartImage);
        pImages.add(lTo);
        pImages.add(cEndImage);
        pEast.add(pFileNames);
        pFileNames.add(tfFileNames);
        pFileNames.add(lExtension);
        
        lDirectory.setFont(fBold);
        lImages.setFont(fBold);
        lFileNames.setFont(fBold);        

        bSave.addActionListener(this);
        bCancel.addActionListener(this);
    }

  /**
   * A close from the title bar counts as Cancel, so the caller reads a null file name.
   */
  protected void processWindowEvent(WindowEvent e) {
    if(e.getID() == WindowEvent.WINDOW_CLOSING) cancel();
    super.processWindowEvent(e);
  }
  
  public void setDirectory(String directory){
    lTheDirectory.setText(directory);    
  }
  
  public void setFileName(String name){
    tfFileNames.setText(name);
  }

  /**
   * Each call appends the labels "1" to num to both choices and selects the whole range. Example:
   * num 3 gives items 1, 2 and 3, with start index 0 and end index 2.
   */
  public void setNumImages(int num){
    for(int i=1;i<=num;i++){
      cStartImage.add(String.valueOf(i));
      cEndImage.add(String.valueOf(i));
    }
    cStartImage.select("1");
    cEndImage.select(String.valueOf(num));
    cStartImage.invalidate();
    cEndImage.invalidate();
    pImages.validate();
  }

  public String getFileName(){
    return fileName;
  } 
  
  /**
   * Returns the zero-based index, so the item labelled "1" gives 0.
   */
  public int getStartPosition(){
    return cStartImage.getSelectedIndex();
  } 
  
  public int getEndPosition(){
    return cEndImage.getSelectedIndex();
  } 
      
  void cancel() {
    fileName =null;
    fileType = null;
    dispose();
  }
    
  /**
   * Save hides the dialog without disposing it, so the caller can still read the fields. The type
   * is always "tif", and the "_01.tif" label is only shown to the user.
   */
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();

    if(source==bSave){
      fileName =tfFileNames.getText();
      fileType = "tif";
      setVisible(false);
    }
    else if(source == bCancel) cancel();

  }
  
  public void itemStateChanged(ItemEvent e) {
  }
}
