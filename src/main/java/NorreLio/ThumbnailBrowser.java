package NorreLio;

import Utility.StringManipulation;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Single column of square thumbnails inside a ScrollPane. Clicking one opens its matching DICOM
 * file through the parent frame.
 */
public class ThumbnailBrowser 
		extends Panel 
		implements MouseListener {
    
    //The directory thumbnails are created from
    private File currentDirectory = null;

    //Thumbnails are stored in a vector for painting
    protected Vector images = new Vector();
    
    //We want the string associated with the image
    //so the parent can open that file
    private Hashtable lookup = new Hashtable();
    
    //Parent window
    private JDVFrame parent;
    
    //Default size of thumbnail
    private static int LARGE = 128;
    
    //Keep a buffer between thumbnails
    private static int BUFFER = 10;
    
    //Width of the thumbnails
    private int thumbnailWidth;
    
    //The parent of this window
    private ScrollPane scroller;
    
    private Dimension preferredSize 
    	= new Dimension(50,50);
    
  public ThumbnailBrowser(JDVFrame parent,int thumbnailSize, ScrollPane scroller) {
    this.scroller = scroller;
    this.parent = parent;
    this.setBackground(SystemColor.control);
    addMouseListener(this);
    // -1 selects the default size of 128 pixels.
    if(thumbnailSize == -1)thumbnailWidth = LARGE;
        else thumbnailWidth = thumbnailSize;
  }
  
    //Please let this be a directory
  public boolean init(String directory){
    try{
      File file = new File(directory);
      if(file.isDirectory()){
        this.init(file);
        return true;
      }
      else{
          // For a path that is not a directory, the panel shrinks to the viewport. This assumes
          // the parent is a ScrollPane.
          preferredSize = ((ScrollPane)getParent()).getViewportSize();
          getParent().doLayout();
          return false;
      }
    }
    catch(Exception e){
        preferredSize = ((ScrollPane)getParent()).getViewportSize();
        getParent().doLayout();
        return false;
    }
  }

  /**
   * Clears the old thumbnails before the loader starts so entries from two directories never mix.
   * Synchronized with paint.
   */
  private synchronized void init(File dir){
    //Reset pertinent data
    images.removeAllElements();
    lookup.clear();
    currentDirectory = dir;

    ThumbnailLoader loader = new ThumbnailLoader(this);
    loader.start(dir);
  }
  
  public void reset(){
    images.removeAllElements();
    lookup.clear();
    repaint();
  }
  
  //Adds a thumbnail and maps it to its dicom file
  public void addImage(Image img,File dir, String filename){      
    images.addElement(img);
    // The lookup path is the thumbnail name with "gif" replaced by "dcm", e.g. "img1.gif" ->
    // "img1.dcm".
    filename = StringManipulation.stringReplace(filename,"gif","dcm");
    lookup.put(img,dir.getPath()+File.separatorChar+filename);
    // Height is n*(width+BUFFER)-BUFFER. Example: 3 thumbnails at 128 give 3*138-10 = 404.
    if(images.size() > 0) 
    	preferredSize = new Dimension(thumbnailWidth,images.size()*(thumbnailWidth+BUFFER)-BUFFER);
    else{
        preferredSize = ((ScrollPane)getParent()).getViewportSize();
    }
    repaint();
  }

  public void finishedLoadingImages(){
    //Force scroller to beginning
    scroller.setScrollPosition(0,0);
    repaint();
  }
  
  public Dimension getPreferredSize(){
    return preferredSize;
    
  }
  
  /**
   * Reports the preferred size as the real size so the scroll pane sizes to the whole column.
   */
  public Dimension getSize(){
   return getPreferredSize();
  }
  
  //Return the current directory that thumbnails 
  //were created from
  protected File getCurrentDirectory(){
    return this.currentDirectory;
  }

  //Get num of images created from current directory
  protected int getNumImages(){
    if(images == null) return 0;
    return images.size();
  }
  
  public synchronized void paint(Graphics g){
    if(images.size() == 0){
      //Just paint it clear
      g.setColor(this.getBackground());
      // Clears a fixed 200x2000 area, not the component's actual bounds.
      g.fillRect(0,0,200,2000);
      return;
    }
    for(int i=0;i<images.size();i++){
      Image img = (Image)images.elementAt(i);
      // Each thumbnail is drawn square, width by width, at y = i*(width+BUFFER).
      g.drawImage(img,0,i*(thumbnailWidth+BUFFER),thumbnailWidth,thumbnailWidth,null);
    }//Parent might need to do some adjustment
    getParent().doLayout();
  }

  public void mouseClicked(MouseEvent e) {
    // Row from click height. Example: y=300 at width 128 gives 300/138 = 2, the third thumbnail. A
    // click in the 10-pixel gap counts toward the thumbnail above.
    int pos = (e.getY())/(thumbnailWidth+BUFFER);
    if(pos >= images.size())return;
    Image image = (Image)images.elementAt(pos);
    String name = (String)lookup.get(image);
    if(name != null) parent.openDicomFile(name);
  }
  
  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

}
