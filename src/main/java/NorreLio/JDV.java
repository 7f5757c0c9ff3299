package NorreLio;

import Utility.ConfigFile;
import Utility.graphics.WindowManager;

import java.io.IOException;
import java.util.Vector;

/**
 * Starts the viewer: reads the settings file (the first argument, else jdv.cfg in the working
 * folder) and its presets Preset1, Preset2, ... up to the first one missing, then shows the main
 * window.
 */
public class JDV {

  public static void main(String[] args) throws IOException {
    ConfigFile config = new ConfigFile(args.length > 0 ? args[0] : "jdv.cfg");
    Vector presets = new Vector();
    for(int i=1;config.get("Preset" + i) != null;i++){
      presets.addElement(new WindowLevelPreset(config.get("Preset" + i)));
    }
    JDVFrame frame = new JDVFrame(config,presets);
    WindowManager.centerWindowOnScreen(frame);
    frame.setVisible(true);
  }
}
