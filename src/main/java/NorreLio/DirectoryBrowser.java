/*
 * Moves through the file system by folder. Each choice resolves the new folder, refills the list
 * with ".." and its sorted subfolders, writes the path to the parent's status bar and hands it to
 * the thumbnail browser. The constructor does this for the start folder at once, so the parent's
 * statusBar must already exist.
 */
package NorreLio;

import java.awt.BorderLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Lists the folders below the current folder, with ".." to go up. Choosing one (double click)
 * moves there and shows its thumbnails in the thumbnail browser.
 */
public class DirectoryBrowser extends Panel implements ActionListener {
  private List list = new List();
  private File directory;
  private ThumbnailBrowser thumbnailBrowser;
  private JDVFrame parent;

  public DirectoryBrowser(ThumbnailBrowser thumbnailBrowser,String startDirectory,JDVFrame parent){
    this.thumbnailBrowser = thumbnailBrowser;
    this.parent = parent;
    setLayout(new BorderLayout());
    add(list,BorderLayout.CENTER);
    list.addActionListener(this);
    showDirectory(new File(startDirectory));
  }

  private void showDirectory(File dir){
    try {
      // The canonical form folds "..", so going up repeatedly doesn't grow the path; when that
      // fails the absolute path is kept as it is.
      directory = dir.getCanonicalFile();
    }
    catch(IOException e){
      directory = dir.getAbsoluteFile();
    }
    list.removeAll();
    list.add("..");
    // This is null when the folder can't be listed, and then only ".." is shown.
    String[] names = directory.list();
    if(names != null){
      Arrays.sort(names);
      for(int i=0;i<names.length;i++){
        if(new File(directory,names[i]).isDirectory()) list.add(names[i]);
      }
    }
    parent.statusBar.setText(directory.getPath());
    thumbnailBrowser.init(directory.getPath());
  }

  public void actionPerformed(ActionEvent e){
    // A double click sends the item text, so ".." resolves to the parent folder.
    showDirectory(new File(directory,e.getActionCommand()));
  }
}
