// Stand-in for the outside export program, which can't be had: writes full fidelity TIFFs from
// DICOM files with the viewer's own classes, doing again what the action script records.
//   ExportUtility DICOM_FILE EXPORT_FILE                      script at DICOM_FILE.script
//   ExportUtility SOURCE_DIR DESTINATION_DIR NAME START END   script at DESTINATION_DIR/seriesExport.script
// START and END are zero-based and inclusive, over the .dcm files of SOURCE_DIR in name order;
// they are written to NAME_01.tif, NAME_02.tif, ...
import JDICOMengine.DICOMengine;
import JDICOMengine.MatrixDisplayCanvas;
import JDICOMengine.RIMatrix;
import NorreLio.ActionScript;

import ij.ImagePlus;
import ij.io.FileSaver;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

public class ExportUtility {

  public static void main(String[] args) throws IOException {
    if(args.length == 2){
      List script = Files.readAllLines(Paths.get(args[0] + ".script"));
      export(new File(args[0]),args[1],script);
    }
    else {
      File source = new File(args[0]);
      List script = Files.readAllLines(Paths.get(args[1],"seriesExport.script"));
      String[] names = source.list((dir,name) -> name.endsWith(".dcm"));
      Arrays.sort(names);
      int start = Integer.parseInt(args[3]);
      for(int i=start;i<=Integer.parseInt(args[4]);i++){
        String exportName = String.format("%s_%02d.tif",args[2],i-start+1);
        export(new File(source,names[i]),new File(args[1],exportName).getPath(),script);
      }
    }
    System.exit(0);
  }

  private static void export(File dicomFile,String exportFile,List script) throws IOException {
    DICOMengine dicom = new DICOMengine();
    RIMatrix matrix = null;
    if(dicom.OpenAndReadFile(dicomFile.getPath(),false))
      matrix = dicom.createMatrix(dicom.getShortValue(0x0028,0x0100));
    if(matrix == null) throw new IOException("No image in " + dicomFile);
    int window = matrix.getWindow();
    int level = matrix.getLevel();
    for(int i=0;i<script.size();i++){
      String line = (String)script.get(i);
      String[] word = line.split(" ");
      if(word[0].equals("windowlevel")){
        window = Integer.parseInt(word[1]);
        level = Integer.parseInt(word[2]);
      }
      else if(word[0].equals("crop")){
        //Drawn on a matrix of another size: scale it to this one
        Dimension size = matrix.getFileDimension();
        double sx = size.width/Double.parseDouble(word[5]);
        double sy = size.height/Double.parseDouble(word[6]);
        matrix.cropImage(new Rectangle((int)(Integer.parseInt(word[1])*sx),(int)(Integer.parseInt(word[2])*sy),
                                       (int)(Integer.parseInt(word[3])*sx),(int)(Integer.parseInt(word[4])*sy)));
      }
      else switch(Arrays.asList(ActionScript.ACTION_NAMES).indexOf(line)){
        case ActionScript.ACTION_INVERT: matrix.invert(); break;
        case ActionScript.ACTION_ROTATE_CW: matrix.rotateImage(true); break;
        case ActionScript.ACTION_ROTATE_CCW: matrix.rotateImage(false); break;
        case ActionScript.ACTION_FLIP_H: matrix.flipImage(false); break;
        case ActionScript.ACTION_FLIP_V: matrix.flipImage(true); break;
      }
    }
    matrix.setWindowLevel(window,level);
    //The image as the viewer shows it
    MatrixDisplayCanvas canvas = new MatrixDisplayCanvas();
    canvas.setImageSource(matrix.getSource());
    new FileSaver(new ImagePlus("DCM_SAVE",canvas.getImage())).saveAsTiff(exportFile);
  }
}
