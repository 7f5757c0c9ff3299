package JDICOMengine;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads the elements of a DICOM file: Part 10 files (preamble, "DICM", the meta group in
 * explicit VR little endian) in Implicit or Explicit VR Little Endian, and files without a
 * preamble in implicit VR little endian. Sequences and items are walked past; only the
 * elements of the top level are kept, in file order.
 */
public class DICOMengine {
  private static final String IMPLICIT_LITTLE_ENDIAN = "1.2.840.10008.1.2";
  private static final String EXPLICIT_LITTLE_ENDIAN = "1.2.840.10008.1.2.1";
  //Explicit VRs that carry a 4 byte length after two reserved bytes
  private static final String LONG_VRS = "OB OD OF OL OV OW SQ SV UC UN UR UT UV";
  private static final String TEXT_VRS = "AE AS CS DA DS DT IS LO LT PN SH ST TM UC UI UR UT";
  private static final int PIXEL_DATA = 0x7FE00010;
  private static final int SEQUENCE_DELIMITER = 0xFFFEE0DD;

  //Tags in file order, and the value and (explicit files only) the VR of each
  private Vector tags = new Vector();
  private Hashtable values = new Hashtable();
  private Hashtable vrs = new Hashtable();
  private long position;

  //False when the file is missing or is not DICOM
  public boolean OpenAndReadFile(String fileName,boolean skipImageData){
    File file = new File(fileName);
    try {
      DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
      try {
        read(in,file.length(),skipImageData);
      }
      finally {
        in.close();
      }
    }
    catch(EOFException e){
      // a short file keeps the elements read before its end.
    }
    catch(IOException e){
      return false;
    }
    return tags.size() > 0;
  }

  private void read(DataInputStream in,long length,boolean skipImageData) throws IOException {
    byte[] preamble = new byte[132];
    in.mark(preamble.length);
    boolean part10 = length >= preamble.length;
    if(part10){
      in.readFully(preamble);
      part10 = new String(preamble,128,4,StandardCharsets.ISO_8859_1).equals("DICM");
    }
    if(!part10) in.reset();
    position = part10 ? preamble.length : 0;
    String syntax = part10 ? null : IMPLICIT_LITTLE_ENDIAN;
    int depth = 0;
    while(position < length){
      int group = readShort(in);
      int tag = group<<16 | readShort(in);
      //A file without a preamble starts with the identifying group
      if(!part10 && position == 4 && group != 0x0008) return;
      //The meta group has ended: its transfer syntax tells how the rest is written
      if(syntax == null && group != 0x0002){
        syntax = getDicomValue(0x0002,0x0010);
        if(syntax == null) syntax = "";
      }
      String vr = null;
      long valueLength;
      if(group == 0xFFFE) valueLength = readInt(in);
      else if(group == 0x0002 || !syntax.equals(IMPLICIT_LITTLE_ENDIAN)){
        vr = new String(new byte[] {in.readByte(),in.readByte()},StandardCharsets.ISO_8859_1);
        position += 2;
        if(LONG_VRS.indexOf(vr) >= 0){
          readShort(in);
          valueLength = readInt(in);
        }
        else valueLength = readShort(in);
      }
      else valueLength = readInt(in);

      //Undefined length: a sequence or encapsulated pixel data to walk through, or an item
      if(valueLength == 0xFFFFFFFFL){
        if(group != 0xFFFE) depth++;
        continue;
      }
      if(tag == SEQUENCE_DELIMITER){
        depth--;
        continue;
      }
      if(valueLength > length-position) return;
      boolean skipPixels = skipImageData || !(IMPLICIT_LITTLE_ENDIAN.equals(syntax)
                                              || EXPLICIT_LITTLE_ENDIAN.equals(syntax));
      if(group == 0xFFFE || depth > 0 || "SQ".equals(vr) || (tag == PIXEL_DATA && skipPixels)){
        skip(in,valueLength);
        continue;
      }
      byte[] value = new byte[(int)valueLength];
      in.readFully(value);
      position += valueLength;
      //An implicit VR sequence of defined length starts with an item
      if(vr == null && tag != PIXEL_DATA && value.length >= 4 && readShort(value,0) == 0xFFFE
         && readShort(value,2) == 0xE000) continue;
      Integer key = Integer.valueOf(tag);
      if(!values.containsKey(key)) tags.addElement(key);
      values.put(key,value);
      if(vr != null) vrs.put(key,vr);
    }
  }

  private int readShort(DataInputStream in) throws IOException {
    position += 2;
    return in.readUnsignedByte() | in.readUnsignedByte()<<8;
  }

  private long readInt(DataInputStream in) throws IOException {
    return readShort(in) | (long)readShort(in)<<16;
  }

  private static int readShort(byte[] b,int offset){
    return (b[offset]&0xFF) | (b[offset+1]&0xFF)<<8;
  }

  private static long readInt(byte[] b,int offset){
    return readShort(b,offset) | (long)readShort(b,offset+2)<<16;
  }

  private void skip(DataInputStream in,long count) throws IOException {
    position += count;
    while(count > 0){
      int skipped = in.skipBytes((int)Math.min(count,Integer.MAX_VALUE));
      if(skipped <= 0) throw new EOFException();
      count -= skipped;
    }
  }

  //The tags read, in file order, each group<<16 | element
  public Vector getTags(){
    return tags;
  }

  //The value as text, padding removed; null when the element is absent
  public String getDicomValue(int group,int element){
    Integer key = Integer.valueOf(group<<16 | element);
    byte[] value = (byte[])values.get(key);
    if(value == null) return null;
    String vr = (String)vrs.get(key);
    if(vr == null ? isText(value) : TEXT_VRS.indexOf(vr) >= 0)
      return new String(value,StandardCharsets.ISO_8859_1).trim();
    if(value.length == 2) return String.valueOf(readShort(value,0));
    if(value.length == 4) return String.valueOf(readInt(value,0));
    return "[" + value.length + " bytes]";
  }

  //Without a VR: text unless it holds control characters, or is a 2 byte number
  private static boolean isText(byte[] value){
    if(value.length == 2 && value[1] == 0) return false;
    for(int i=0;i<value.length;i++){
      if((value[i]&0xFF) < 0x20 && !(value[i] == 0 && i == value.length-1)
         && value[i] != '\r' && value[i] != '\n') return false;
    }
    return true;
  }

  //The unsigned short value, 0 when absent
  public int getShortValue(int group,int element){
    byte[] value = (byte[])values.get(Integer.valueOf(group<<16 | element));
    if(value == null || value.length < 2) return 0;
    return readShort(value,0);
  }

  //Rows x Columns from the pixel data, null when no usable pixel data was read
  public RIMatrix createMatrix(int bitsAllocated){
    byte[] pixels = (byte[])values.get(Integer.valueOf(PIXEL_DATA));
    int width = getShortValue(0x0028,0x0011);
    int height = getShortValue(0x0028,0x0010);
    int size = width*height;
    if(pixels == null || size == 0 || pixels.length < size*bitsAllocated/8) return null;
    int[] matrix = new int[size];
    if(bitsAllocated == 8){
      for(int i=0;i<size;i++) matrix[i] = pixels[i]&0xFF;
      return new RIMatrix(matrix,width,height);
    }
    if(bitsAllocated == 16){
      boolean signed = getShortValue(0x0028,0x0103) == 1;
      for(int i=0;i<size;i++){
        int v = readShort(pixels,2*i);
        matrix[i] = signed ? (short)v : v;
      }
      return new Matrix16Bit(matrix,width,height);
    }
    return null;
  }

  //Lets go of the elements read
  public void finalize(){
    tags = new Vector();
    values.clear();
    vrs.clear();
  }
}
