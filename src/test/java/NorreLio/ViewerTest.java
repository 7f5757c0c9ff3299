package NorreLio;

import Utility.ConfigFile;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.util.Vector;
import java.util.function.BooleanSupplier;

/**
 * What the viewer tests share: the shipped settings, a main window built as JDV builds it, and
 * ways to reach its parts and read the image shown.
 */
abstract class ViewerTest {

  static ConfigFile config() throws Exception {
    return new ConfigFile("jdv.cfg");
  }

  static JDVFrame frame(ConfigFile config,String... presets){
    Vector list = new Vector();
    for(String preset : presets) list.addElement(new WindowLevelPreset(preset));
    return new JDVFrame(config,list);
  }

  static String resource(String name){
    return new File("src/test/resources",name).getPath();
  }

  static <T> T find(Container container,Class<T> type){
    for(Component c : container.getComponents()){
      if(type.isInstance(c)) return type.cast(c);
      if(c instanceof Container){
        T found = find((Container)c,type);
        if(found != null) return found;
      }
    }
    return null;
  }

  //The window of that type on screen, null when there is none
  static <T> T visible(Class<T> type){
    for(Window w : Window.getWindows()) if(type.isInstance(w) && w.isVisible()) return type.cast(w);
    return null;
  }

  static void click(JDVFrame frame,MenuItem item){
    frame.actionPerformed(new ActionEvent(item,ActionEvent.ACTION_PERFORMED,item.getLabel()));
  }

  //The gray values of an image, row by row
  static int[] gray(Image image) throws InterruptedException {
    PixelGrabber grabber = new PixelGrabber(image,0,0,-1,-1,true);
    grabber.grabPixels();
    int[] pixels = (int[])grabber.getPixels();
    for(int i=0;i<pixels.length;i++) pixels[i] &= 0xFF;
    return pixels;
  }

  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    for(int i=0;i<100 && !condition.getAsBoolean();i++) Thread.sleep(50);
  }
}
