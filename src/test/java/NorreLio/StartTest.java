/*
 * Checks the start of the viewer: that JDV.main shows a main window whose window/level menu is
 * built from the shipped jdv.cfg, that malformed presets are left out, that the main window can be
 * built with three settings removed, and that ConfigFile.getInt falls back to its default.
 */
package NorreLio;

import static org.junit.Assert.assertEquals;

import Utility.ConfigFile;

import java.awt.Menu;
import java.awt.event.KeyEvent;
import org.junit.Test;

public class StartTest extends ViewerTest {

  @Test
  public void startShowsTheMainWindowWithThePresetsOfTheShippedSettings() throws Exception {
    JDV.main(new String[0]);
    JDVFrame frame = visible(JDVFrame.class);
    Menu menu = frame.windowlevel;
    String labels = "";
    for(int i=0;i<menu.getItemCount();i++) labels += menu.getItem(i).getLabel() + " ";
    // The separator takes no digit shortcut, so Abdomen, Lung and Bone get 0 to 2 and Brain, the
    // fifth item, gets 3.
    assertEquals("Abdomen Lung Bone - Brain ",labels);
    assertEquals(KeyEvent.VK_0,menu.getItem(0).getShortcut().getKey());
    assertEquals(KeyEvent.VK_3,menu.getItem(4).getShortcut().getKey());
    frame.dispose();
  }

  @Test
  public void presetsInErrorGetNoItemAndNoShortcut() throws Exception {
    // The first three presets are dropped: a window of x, too few fields, and an empty name; "_"
    // becomes the separator.
    JDVFrame frame = frame(config(),"Bad,x,1","Short,5",",400,40","_","Soft,400,40");
    Menu menu = frame.windowlevel;
    assertEquals(2,menu.getItemCount());
    assertEquals("-",menu.getItem(0).getLabel());
    assertEquals("Soft",menu.getItem(1).getLabel());
    assertEquals(KeyEvent.VK_0,menu.getItem(1).getShortcut().getKey());
  }

  @Test
  public void startsWithoutTheFoldersAndTheThumbnailSize() throws Exception {
    ConfigFile config = config();
    config.remove("DefaultDicomDirectory");
    config.remove("DefaultExportDirectory");
    config.remove("ThumbnailSize");
    // Passes as long as building the window throws nothing.
    frame(config).dispose();
  }

  @Test
  public void getIntFallsBackToTheDefault() throws Exception {
    ConfigFile config = config();
    config.put("Bad","abc");
    assertEquals(75,config.getInt("JPGQuality",5));
    assertEquals(5,config.getInt("Bad",5));
    assertEquals(5,config.getInt("Missing",5));
    // 75 is the JPGQuality of jdv.cfg; a value that is not a number, a missing key and a null key
    // all give the default.
    assertEquals(5,config.getInt(null,5));
  }
}
