package JDICOMengine;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;

/**
 * The values of an image, shown as gray pixels through an animated MemoryImageSource. Window and
 * level map the values to gray: lo = level - window/2, gray = (v - lo) * 255 / window, clamped
 * to 0..255 and reversed in invert mode.
 */
public class RIMatrix {
  private static ColorModel GRAY;
  static {
    byte[] ramp = new byte[256];
    for(int i=0;i<256;i++) ramp[i] = (byte)i;
    GRAY = new IndexColorModel(8,256,ramp,ramp,ramp);
  }

  protected int[] values;
  protected int width;
  protected int height;
  private byte[] pixels;
  private MemoryImageSource source;
  //Shows values 0..255 as they are
  private int window = 255;
  private int level = 127;
  private boolean invertMode = false;

  public RIMatrix(int[] values,int width,int height){
    setValues(values,width,height);
  }

  //New values and size get new pixels and a new source
  private void setValues(int[] values,int width,int height){
    this.values = values;
    this.width = width;
    this.height = height;
    pixels = new byte[width*height];
    source = new MemoryImageSource(width,height,GRAY,pixels,0,width);
    source.setAnimated(true);
  }

  public MemoryImageSource getSource(){
    return source;
  }

  public void recalc(){
    recalc(new Rectangle(0,0,width,height));
  }

  private void recalc(Rectangle r){
    r = r.intersection(new Rectangle(0,0,width,height));
    int lo = level-window/2;
    int w = Math.max(window,1);
    for(int y=r.y;y<r.y+r.height;y++){
      for(int x=r.x;x<r.x+r.width;x++){
        int gray = Math.min(Math.max((values[y*width+x]-lo)*255/w,0),255);
        pixels[y*width+x] = (byte)(invertMode ? 255-gray : gray);
      }
    }
    source.newPixels(r.x,r.y,r.width,r.height);
  }

  public void setWindowLevel(int window,int level){
    setWindowLevel(window,level,new Rectangle(0,0,width,height));
  }

  //Recalculates only the rectangle, for live changes
  public void setWindowLevel(int window,int level,Rectangle r){
    this.window = window;
    this.level = level;
    recalc(r);
  }

  public int getWindow(){
    return window;
  }

  public int getLevel(){
    return level;
  }

  public void setInvertMode(boolean invertMode){
    this.invertMode = invertMode;
  }

  public void invert(){
    invertMode = !invertMode;
  }

  //Flips in place: the source stays
  public void flipImage(boolean vertical){
    int[] flipped = new int[values.length];
    for(int y=0;y<height;y++){
      for(int x=0;x<width;x++){
        flipped[y*width+x] = vertical ? values[(height-1-y)*width+x] : values[y*width+width-1-x];
      }
    }
    values = flipped;
  }

  //Width and height swap, so there is a new source
  public void rotateImage(boolean clockwise){
    int[] rotated = new int[values.length];
    for(int y=0;y<width;y++){
      for(int x=0;x<height;x++){
        rotated[y*height+x] = clockwise ? values[(height-1-x)*width+y]
                                        : values[x*width+width-1-y];
      }
    }
    setValues(rotated,height,width);
  }

  public void cropImage(Rectangle crop){
    Rectangle r = crop.intersection(new Rectangle(0,0,width,height));
    int[] cropped = new int[r.width*r.height];
    for(int y=0;y<r.height;y++){
      System.arraycopy(values,(r.y+y)*width+r.x,cropped,y*r.width,r.width);
    }
    setValues(cropped,r.width,r.height);
  }

  public Dimension getFileDimension(){
    return new Dimension(width,height);
  }

  //Lets go of the values and pixels
  public void finalize(){
    values = null;
    pixels = null;
  }
}
