package JDICOMengine;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

/**
 * Shows an image, scaled to fit (aspect kept) or at actual size, from the top-left corner. A
 * mouse drag draws the crop rectangle.
 */
public class MatrixDisplayCanvas extends Canvas implements MouseListener, MouseMotionListener {
  public static final int FIT_TO_SCREEN = 0;
  public static final int ACTUAL_SIZE = 1;

  private int mode = FIT_TO_SCREEN;
  private Image image = null;
  //Where the drag started and the crop rectangle, in image coordinates
  private int startX, startY;
  private Rectangle crop = null;

  public MatrixDisplayCanvas(){
    addMouseListener(this);
    addMouseMotionListener(this);
  }

  public void setMode(int mode){
    this.mode = mode;
  }

  public int getMode(){
    return mode;
  }

  public void setImageSource(ImageProducer producer){
    image = createImage(producer);
    repaint();
  }

  //A still copy of the image shown: the image itself is animated, so it is never complete
  public Image getImage(){
    PixelGrabber grabber = new PixelGrabber(image,0,0,-1,-1,false);
    try {
      grabber.grabPixels();
    }
    catch(InterruptedException e){
      return image;
    }
    int width = grabber.getWidth();
    return createImage(new MemoryImageSource(width,grabber.getHeight(),grabber.getColorModel(),
                                             (byte[])grabber.getPixels(),0,width));
  }

  //Screen pixels per image pixel
  private double getScale(){
    if(mode == ACTUAL_SIZE || image == null) return 1;
    return Math.min((double)getWidth()/image.getWidth(this),(double)getHeight()/image.getHeight(this));
  }

  public void paint(Graphics g){
    if(image == null) return;
    double scale = getScale();
    g.drawImage(image,0,0,(int)(image.getWidth(this)*scale),(int)(image.getHeight(this)*scale),this);
    if(crop != null){
      g.setColor(Color.red);
      g.drawRect((int)(crop.x*scale),(int)(crop.y*scale),(int)(crop.width*scale),(int)(crop.height*scale));
    }
  }

  //The part of the image on screen, in image coordinates
  public Rectangle getDisplayRectangle(){
    Rectangle all = new Rectangle(0,0,image.getWidth(this),image.getHeight(this));
    if(mode == FIT_TO_SCREEN) return all;
    return all.intersection(new Rectangle(0,0,getWidth(),getHeight()));
  }

  //The part live window / level recalculates
  public Rectangle getWindowLevelRectangle(){
    return getDisplayRectangle();
  }

  //Null when no rectangle is drawn
  public Rectangle getCropRectangle(){
    if(crop == null || crop.isEmpty()) return null;
    return crop;
  }

  public void clearCropRectangle(){
    crop = null;
    repaint();
  }

  public void mousePressed(MouseEvent e){
    double scale = getScale();
    startX = (int)(e.getX()/scale);
    startY = (int)(e.getY()/scale);
    crop = null;
  }

  public void mouseDragged(MouseEvent e){
    if(image == null) return;
    double scale = getScale();
    int x = (int)(e.getX()/scale);
    int y = (int)(e.getY()/scale);
    crop = new Rectangle(Math.min(startX,x),Math.min(startY,y),Math.abs(x-startX),Math.abs(y-startY))
      .intersection(getDisplayRectangle());
    repaint();
  }

  public void mouseReleased(MouseEvent e){
  }

  public void mouseClicked(MouseEvent e){
  }

  public void mouseEntered(MouseEvent e){
  }

  public void mouseExited(MouseEvent e){
  }

  public void mouseMoved(MouseEvent e){
  }
}
