// Stand-in for the outside BrowserLauncher library: its one build served (BrowserLauncher2 1.3)
// lacks its Linux settings file and fails to start here. It opens a page in the system's web
// browser, with only the member the viewer calls.
package BrowserLauncher;

import java.io.File;
import java.io.IOException;

public class BrowserLauncher_2 {

  //Opens the local page, as a file: URL, with $BROWSER, else xdg-open.
  //Throws when the browser can't be started.
  public static void openURL(String path) throws IOException {
    String browser = System.getenv("BROWSER");
    if(browser == null || browser.length() == 0) browser = "xdg-open";
    Runtime.getRuntime().exec(new String[] {browser,new File(path).toURI().toString()});
  }
}
