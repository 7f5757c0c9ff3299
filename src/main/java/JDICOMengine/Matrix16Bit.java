package JDICOMengine;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * A matrix of values above 8 bits, which knows its smallest and largest value.
 */
public class Matrix16Bit extends RIMatrix {
  private int min = Integer.MAX_VALUE;
  private int max = Integer.MIN_VALUE;

  public Matrix16Bit(int[] values,int width,int height){
    super(values,width,height);
    for(int i=0;i<values.length;i++){
      min = Math.min(min,values[i]);
      max = Math.max(max,values[i]);
    }
  }

  public int getMin(){
    return min;
  }

  public int getMax(){
    return max;
  }

  //Reads a subsample: big-endian int width, int height, then width x height 16-bit values.
  //Null when it can't be read.
  public static Matrix16Bit createMatrixFromShorts(File file){
    try {
      DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
      try {
        int width = in.readInt();
        int height = in.readInt();
        int[] values = new int[width*height];
        for(int i=0;i<values.length;i++) values[i] = in.readUnsignedShort();
        return new Matrix16Bit(values,width,height);
      }
      finally {
        in.close();
      }
    }
    catch(Exception e){
      return null;
    }
  }
}
