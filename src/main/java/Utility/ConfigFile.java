package Utility;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings file, in java.util.Properties syntax. Like a Hashtable it also takes any other
 * key, so callers may keep their own lookups in it.
 */
public class ConfigFile extends Properties {

  public ConfigFile(String fileName) throws IOException {
    InputStream in = new FileInputStream(fileName);
    try {
      load(in);
    }
    finally {
      in.close();
    }
  }

  //The value of a setting, null when the file has none
  public String get(String key){
    return getProperty(key);
  }

  //The setting as a number, the default when it is missing or not a number
  public int getInt(String key,int defaultValue){
    try {
      return Integer.parseInt(get(key).trim());
    }
    catch(Exception e){
      return defaultValue;
    }
  }
}
