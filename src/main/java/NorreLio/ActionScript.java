package NorreLio;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * Records what was done to the image, so that the export utility can do it again on the full
 * DICOM image. Written as text, one line per entry: "windowlevel WINDOW LEVEL", then each action
 * in the order done: one of ACTION_NAMES, or "crop X Y WIDTH HEIGHT MATRIX_WIDTH MATRIX_HEIGHT".
 */
public class ActionScript {
  public static final int ACTION_INVERT = 0;
  public static final int ACTION_ROTATE_CW = 1;
  public static final int ACTION_ROTATE_CCW = 2;
  public static final int ACTION_FLIP_H = 3;
  public static final int ACTION_FLIP_V = 4;
  public static final String[] ACTION_NAMES = {"invert","rotate cw","rotate ccw","flip h","flip v"};

  private Vector actions = new Vector();
  private int window;
  private int level;

  public void reset(){
    actions.removeAllElements();
  }

  public void addAction(int action){
    actions.addElement(ACTION_NAMES[action]);
  }

  //The crop and the size of the matrix it was drawn on
  public void addCropAction(Rectangle crop,Dimension matrixSize){
    actions.addElement("crop " + crop.x + " " + crop.y + " " + crop.width + " " + crop.height
                       + " " + matrixSize.width + " " + matrixSize.height);
  }

  public void updateWL(int window,int level){
    this.window = window;
    this.level = level;
  }

  public void writeFile(PrintWriter out){
    out.println("windowlevel " + window + " " + level);
    for(int i=0;i<actions.size();i++) out.println(actions.elementAt(i));
  }
}
