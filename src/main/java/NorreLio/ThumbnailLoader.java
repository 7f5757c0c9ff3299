package NorreLio;

import Utility.graphics.GIFImageLoader;

import java.io.File;
import java.util.Arrays;

/**
 * Loads the NAME.gif thumbnails of a folder, in name order, in a background thread and hands
 * each to the thumbnail browser.
 */
public class ThumbnailLoader implements Runnable {
  private ThumbnailBrowser browser;
  private File dir;

  public ThumbnailLoader(ThumbnailBrowser browser){
    this.browser = browser;
  }

  public void start(File dir){
    this.dir = dir;
    new Thread(this).start();
  }

  public void run(){
    String[] names = dir.list();
    if(names == null) names = new String[0];
    Arrays.sort(names);
    for(int i=0;i<names.length;i++){
      //The browser has moved on to another folder
      if(browser.getCurrentDirectory() != dir) return;
      if(names[i].endsWith(".gif")){
        String path = new File(dir,names[i]).getPath();
        browser.addImage(GIFImageLoader.loadImage(path,browser),dir,names[i]);
      }
    }
    browser.finishedLoadingImages();
  }
}
