package Utility.graphics;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;

/**
 * Loads an image file and waits until it is loaded.
 */
public class GIFImageLoader {

  public static Image loadImage(String path,Component component){
    Image image = Toolkit.getDefaultToolkit().createImage(path);
    MediaTracker tracker = new MediaTracker(component);
    tracker.addImage(image,0);
    try {
      tracker.waitForID(0);
    }
    catch(InterruptedException e){
      // the image is handed back as far as it got.
    }
    return image;
  }
}
