/*
 * Builds a main window whose DefaultDicomDirectory is a temporary folder holding two GIFs, two
 * DICOM files and a subfolder. The test waits for the thumbnails, clicks one to open its file,
 * double-clicks the subfolder in the folder list, and turns browsing off.
 */
package NorreLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import Utility.ConfigFile;

import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The directory browser and its thumbnails.
 */
public class ThumbnailTest extends ViewerTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Files.copy without REPLACE_EXISTING throws if the target exists, so each name is used once.
   */
  private void copy(String from,File to) throws Exception {
    Files.copy(new File(from).toPath(),to.toPath());
  }

  @Test
  public void browsesFoldersAndAClickOnAThumbnailOpensItsFile() throws Exception {
    File root = folder.getRoot();
    copy("images/icon.gif",new File(root,"b.gif"));
    copy("images/icon.gif",new File(root,"a.gif"));
    copy(resource("explicit16.dcm"),new File(root,"a.dcm"));
    copy(resource("implicit8.dcm"),new File(root,"b.dcm"));
    new File(root,"sub").mkdir();
    copy("images/icon.gif",new File(root,"sub/c.gif"));
    ConfigFile config = config();
    config.put("DefaultDicomDirectory",root.getPath());
    JDVFrame frame = frame(config);
    ThumbnailBrowser thumbnails = find(frame,ThumbnailBrowser.class);
    // waitFor polls every 50 ms for up to 5 seconds and returns without failing, so a later assert
    // must catch a timeout.
    waitFor(() -> thumbnails.getNumImages() == 2);

    //Medium thumbnails are 96 pixels with 10 between them: y 110 is the second, b.gif
    thumbnails.dispatchEvent(new MouseEvent(thumbnails,MouseEvent.MOUSE_CLICKED,0,0,5,110,1,false));
    assertEquals("  Test^Eight,  Study8:   Series8  5.2",frame.getTitle());

    // The first List found is the folder list: ".." for the parent first, then the one subfolder,
    // sub.
    List folders = find(frame,List.class);
    assertEquals("..",folders.getItem(0));
    folders.dispatchEvent(new ActionEvent(folders,ActionEvent.ACTION_PERFORMED,folders.getItem(1)));
    // Compared as a canonical path, so a temporary folder reached through a link still matches.
    assertEquals(new File(root,"sub").getCanonicalPath(),frame.statusBar.getText());
    waitFor(() -> thumbnails.getNumImages() == 1);
    // After the move only sub/c.gif is there; this assert fails if the wait above ran out.
    assertEquals(1,thumbnails.getNumImages());

    frame.browse.setState(false);
    // setState sends no item event, so the handler is called directly.
    frame.itemStateChanged(new ItemEvent(frame.browse,ItemEvent.ITEM_STATE_CHANGED,frame.browse,ItemEvent.DESELECTED));
    assertNull(find(frame,ThumbnailBrowser.class));
  }
}
