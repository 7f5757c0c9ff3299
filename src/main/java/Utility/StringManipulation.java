package Utility;

/**
 * String helpers.
 */
public class StringManipulation {

  //Replaces every occurrence of target in source
  public static String stringReplace(String source,String target,String replacement){
    return source.replace(target,replacement);
  }
}
