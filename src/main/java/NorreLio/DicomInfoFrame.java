/*
 * Builds one text line per element the DICOMengine kept, in file order, and shows them in a
 * read-only monospaced area. The text is a snapshot, so init must be called again after each new
 * file is read.
 */
package NorreLio;

import JDICOMengine.DICOMengine;

import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * Lists every element read from the open DICOM file, tag and value. Closing the window hides it.
 */
public class DicomInfoFrame extends Frame {
  private TextArea text = new TextArea();

  public DicomInfoFrame(){
    super("DICOM Info");
    text.setEditable(false);
    text.setFont(new Font("Monospaced",Font.PLAIN,12));
    add(text);
    addWindowListener(new WindowAdapter(){
      public void windowClosing(WindowEvent e){
        setVisible(false);
      }
    });
  }

  public void init(DICOMengine dicom){
    StringBuffer lines = new StringBuffer();
    Vector tags = dicom.getTags();
    for(int i=0;i<tags.size();i++){
      int tag = ((Integer)tags.elementAt(i)).intValue();
      // The tag packs group<<16 | element, so >>>16 yields the group and &0xFFFF the element;
      // 0x00280010 gives (0028,0010).
      String value = dicom.getDicomValue(tag>>>16,tag&0xFFFF);
      lines.append(String.format("(%04X,%04X)  %s%n",tag>>>16,tag&0xFFFF,value));
    }
    text.setText(lines.toString());
  }
}
