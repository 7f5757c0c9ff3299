package NorreLio;

/**
 * A window / level preset from a settings line "name,window,level". The line "_" stands for a
 * separator in the menu.
 */
public class WindowLevelPreset {
  private String name;
  private int window;
  private int level;
  private boolean error = false;

  public WindowLevelPreset(String line){
    String[] parts = line.split(",");
    name = parts[0].trim();
    try {
      window = Integer.parseInt(parts[1].trim());
      level = Integer.parseInt(parts[2].trim());
    }
    catch(Exception e){
      //a part is missing or is not a whole number
      error = true;
    }
    if(name.length() == 0) error = true;
  }

  public String getName(){
    return name;
  }

  public int getWindow(){
    return window;
  }

  public int getLevel(){
    return level;
  }

  //True when the line is not a usable preset
  public boolean isError(){
    return error;
  }
}
