package NorreLio;

import JDICOMengine.DICOMengine;
import JDICOMengine.Matrix16Bit;
import JDICOMengine.MatrixDisplayCanvas;
import JDICOMengine.RIMatrix;

import Utility.ConfigFile;
import Utility.graphics.WindowManager;

import WindowLevel.WindowLevelComponent;
import WindowLevel.WindowLevelEventTarget;
import WindowLevel.WindowLevelScrollbars;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.io.File;

/**
 * Panel showing one image with window/level scrollbars below it. Load, crop, rotate, flip and
 * invert steps are recorded in an ActionScript.
 */
public class JDVPanel
    extends Panel implements WindowLevelEventTarget{
  private MatrixDisplayCanvas displayCanvas = null;
  private WindowLevelComponent windowLevel = null;
  private ActionScript script = new ActionScript();
  
  String dicomFilename;
  
  //The currently open dicom file
  private DICOMengine dicom = null;
  
  //The currently open matrix
  private RIMatrix matrix = null;

  private JDVFrame parent;
  private ConfigFile config;
  

  //Checks whether to use the subsample or full read.
  protected boolean useSubSample;
  
  
  private Insets insets = new Insets(5,5,5,5);
  
  //The window with the dicom information
  private DicomInfoFrame dicomInfo = new DicomInfoFrame();
  
  //The default filename for 'save series'
  private String saveSeriesFileName = "";
  
  /**
   * Exceptions from building the layout are only printed, which can leave the panel partly built.
   */
  public JDVPanel(JDVFrame parent, ConfigFile config) {
    this.config = config;
    this.parent = parent;
    try {
      jbInit();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Fixed 5-pixel margin on every side.
   */
  public Insets getInsets(){
    return insets;
  }

  void jbInit() throws Exception {
    setLayout(new BorderLayout(0,5));
    setBackground(SystemColor.control);
    
    displayCanvas = new MatrixDisplayCanvas();
    windowLevel = new WindowLevelScrollbars(this);
    add(windowLevel,BorderLayout.SOUTH);
    add(displayCanvas,BorderLayout.CENTER);
  }

  //Set the window level using preset value
  public void setWindowLevelPreset(int window,int level){
    windowLevel.setWindowAndLevel(window,level);
    doImageCalculation(window,level);
  }

  //Do the window level calculation, might be done with full matrix
  //or with adjustable ROI, whatever, all the hard work is done in
  //matrix class
  private void doImageCalculation(int window,int level){
    if(matrix != null) matrix.setWindowLevel(window,level);
    displayCanvas.repaint();
  }

  //Called every time an image is loaded, tell everything down the pipe
  //that something is changed, including the command script.
  //One tricky thing is to make decision on what type of file is going to
  //be opened.
  public int openDicomFile(String filename)throws OutOfMemoryError{
    //Reset the action script
    script.reset();
    // Releases the previous engine and matrix before the new file replaces them. If the new
    // file fails to load, no matrix is left.
    if(dicom != null) dicom.finalize();
    if(matrix != null) matrix.finalize();
    matrix = null;

    //First check if subsample exists
    String shortFileName = filename.substring(0,filename.length()-4)+".short";
    // The subsample file is the input name with its last four characters swapped for ".short",
    // e.g. "a/img.dcm" -> "a/img.short". Names shorter than four characters make substring throw.
    File shortImageDataFile = new File(shortFileName);
    useSubSample = shortImageDataFile.exists();
    
    //Here start the clock
    long start = System.currentTimeMillis();

    //Create the engine, but skip image data if using subsample
    dicom = createDicomEngineFromFile(filename,useSubSample);

    //Check for errors
    if(dicom == null) return JDVFrame.LOAD_ERROR_FNF;

    //Bits allocated
    int bitDepth = dicom.getShortValue(0x0028,0x0100);

    //If the subsample exists, create the matrix from it
    if(useSubSample){
      // With a subsample present, pixel data comes only from the .short file, since the engine was
      // told to skip image data.
      matrix = Matrix16Bit.createMatrixFromShorts(shortImageDataFile);
    } else {
      //Create a normal matrix
      matrix = dicom.createMatrix(bitDepth);
    }
    
    //Check for errors
    if(matrix == null) return JDVFrame.LOAD_ERROR_CORRUPT;
    
    //Set the invert flag
    String modality = dicom.getDicomValue(0x0008,0x0060);
    // Config is keyed by the modality string and defaults to 0. Only the value 1 turns inversion
    // on, and it is also written to the script so a replay inverts too.
    int invert = config.getInt(modality,0);
    matrix.setInvertMode(invert==1);
    if(invert==1){
      script.addAction(ActionScript.ACTION_INVERT);
    }
    String patientName=dicom.getDicomValue(0x0010,0x0010);
    String mrn=dicom.getDicomValue(0x0010,0x0020);
    String acc=dicom.getDicomValue(0x0008,0x0050);
    // A missing patient ID or accession number becomes "NULL" so the trim() below has a string to
    // work on. So does a missing series number, after the title.
    if(mrn == null) mrn = "NULL";
    if(acc == null) acc = "NULL";
    String studyDescription = dicom.getDicomValue(0x0008,0x1030);
    String seriesDescription = dicom.getDicomValue(0x0008,0x103e);
    String seriesNo = dicom.getDicomValue(0x0020,0x0011);
    String imageNo = dicom.getDicomValue(0x0020,0x0013);
    parent.setTitle("  "+patientName+",  "+
                    studyDescription+":   "+seriesDescription+"  "+
                    seriesNo+"."+imageNo);
    parent.finishedLoadingImage();
    if(seriesNo == null) seriesNo = "NULL";
    
    //Set a string as the 'save as' filename, use mrn-acc-seriesno
    saveSeriesFileName=mrn.trim()+"-"+acc.trim()+"-"+seriesNo.trim();

    //Set the canvas image source
    displayCanvas.setImageSource(matrix.getSource());
    
    //Now know the bit depth
    if(bitDepth>8){
      // Above 8 bits the matrix is treated as Matrix16Bit. Example: min 100, max 4100 gives window
      // 4000 and level 2100, the centre of the range.
      parent.windowlevel.setEnabled(true);
      windowLevel.setEnabled(true);
      //Init window level data 
      int min = ((Matrix16Bit)matrix).getMin();
      int max = ((Matrix16Bit)matrix).getMax();
      int window = max-min;
      int level = min+window/2;
      windowLevel.init(min,max,window,level);
      doImageCalculation(window,level);
    } else {
      //Just set the standard recalc on the non-short image
      matrix.recalc();
      // 8-bit images get a plain recalc, and both window/level controls are disabled.
      windowLevel.setEnabled(false);
      parent.windowlevel.setEnabled(false);
    }

    //Now pass the data to the dicom info
    dicomInfo.init(dicom);
    
    //Layout the panels again
    doLayout();
    
    //Clean up the engine
    dicom.finalize();
    // The engine is released once the info frame has been filled. After a load, dicom is always
    // null.
    dicom = null;

    //Get a little garbage clean up
    System.gc();
    
    //STOP the clock
    long end = System.currentTimeMillis();
    // Prints the load time in seconds, e.g. 1250 ms prints 1.25.
    System.out.println((end-start)/1000.0);

    return JDVFrame.LOAD_SUCCESS;
  }

  //Delegate to 16 bit matrix to do the work.
  private void createMatrixFromShorts(File file){
    matrix = Matrix16Bit.createMatrixFromShorts(file);
  }

  //Creates the engine and reads the file into it, optionally
  //skipping the image data.
  private DICOMengine createDicomEngineFromFile(String fileName,
                                               boolean skipImageData){
    //Create the engine
    DICOMengine engine = new DICOMengine();
    // The field is set before the read, so it holds the new name even while loading.
    dicomFilename = fileName;
    //Make sure the title gets a lookover
    repaint();

    //Open the file into the engine
    boolean readSuccessful=engine.OpenAndReadFile(fileName,skipImageData);
    if(!readSuccessful){
      //I guess it didn't open then
      dicomFilename = "Simple DICOM Viewer";
      return null; }

    return engine;
  }

  //From window level component
  public void ProcessWindowLevelEvent(int window,int level){
    //Delegate to matrix
    if(matrix != null){
      // Live update limited to the canvas window/level rectangle. FlushWindowLevelEvent then
      // recalculates the whole matrix.
      Rectangle r = displayCanvas.getWindowLevelRectangle();
      matrix.setWindowLevel(window,level,r);
    }
    
    displayCanvas.repaint();
  }
  
  //From window level component
  public void FlushWindowLevelEvent(int window,int level){
    // Without a loaded matrix there is nothing to recalculate or repaint.
    if(matrix == null) return;
    matrix.recalc();
    displayCanvas.repaint();
  }

  public void showDicomInfo(Image icon){
    dicomInfo.setIconImage(icon);
    dicomInfo.setSize(400,600);
    WindowManager.locateWindowOnComponent(dicomInfo,parent,WindowManager.H_ALIGN_CENTER,
                                          WindowManager.V_ALIGN_MIDDLE);
    dicomInfo.setVisible(true);
  }

  //Pass the call to crop up to the matrix
  public void cropImage(){
    //First need to know the crop rectangle coords
    Rectangle crop =  displayCanvas.getCropRectangle();

    // Without a crop rectangle the image and the script are left unchanged.
    if(crop == null) return;

    //Next need the size of the matrix, need to know this before
    //crop is performed.
    Dimension subSampleSize = matrix.getFileDimension();

    //Update the actionscript first
    script.addCropAction(crop,subSampleSize);
    
    //Crop the image
    matrix.cropImage(crop);

    //Clear the rectangle
    displayCanvas.clearCropRectangle();
    
    //Need to do this, new matrix source
    displayCanvas.setImageSource(matrix.getSource());
    
    //Tell the parent there is a new image
    parent.finishedLoadingImage();
    
    //Do a recalc
    matrix.recalc();
    
    //Paint get called to the canvas to get new image created from new source
    displayCanvas.repaint();
    
    //Make sure it gets in the queue
    repaint();
  }
  
  //Rotate image and redraw
  public void rotate(boolean clockwise){
    matrix.rotateImage(clockwise);
    if(clockwise)script.addAction(ActionScript.ACTION_ROTATE_CW);
    else  script.addAction(ActionScript.ACTION_ROTATE_CCW);
    // Rotation gives the matrix a new image source, so the canvas must be handed it before recalc
    // and repaint.
    displayCanvas.setImageSource(matrix.getSource());
    matrix.recalc();
    displayCanvas.repaint();
    repaint();
  }
  
  //Rotate image 180 and redraw
  public void rotate180(){
    // A half turn is recorded as two clockwise quarter turns, matching the two rotateImage calls
    // below.
    script.addAction(ActionScript.ACTION_ROTATE_CW);
    script.addAction(ActionScript.ACTION_ROTATE_CW);
    matrix.rotateImage(true);
    matrix.rotateImage(true);
    displayCanvas.setImageSource(matrix.getSource());
    matrix.recalc();
    displayCanvas.repaint();
    repaint();
  }

  //Invert image and redraw
  public void invertImage(){
    script.addAction(ActionScript.ACTION_INVERT);
    matrix.invert();
    matrix.recalc();
    displayCanvas.repaint();
    repaint();
  }
  
  //Flip horizontal
  public void flipHorizontal(){
    script.addAction(ActionScript.ACTION_FLIP_H);
    matrix.flipImage(false);
    matrix.recalc();
    displayCanvas.repaint();
    repaint();
  }

  //Flip vertical
  public void flipVertical(){
    script.addAction(ActionScript.ACTION_FLIP_V);
    matrix.flipImage(true);
    matrix.recalc();
    displayCanvas.repaint();
    repaint();
  }
  
  //Sets the canvas mode
  public void showFitToScreen(){
    displayCanvas.setMode(MatrixDisplayCanvas.FIT_TO_SCREEN);
    displayCanvas.repaint();
  }
  
  //Sets the canvas mode
  public void showActualSize(){
    displayCanvas.setMode(MatrixDisplayCanvas.ACTUAL_SIZE);
    displayCanvas.repaint();
  }

  //Returns the current action script. We need to update
  //w/l the way it is stored.
  public ActionScript getActionScript(){
    // Window and level are copied from the matrix at read time, so the script holds the latest
    // setting.
    script.updateWL(matrix.getWindow(),matrix.getLevel());
    return script;
  }
  
  //Returns the current file, if one is loaded
  public String getFileName(){
    return dicomFilename;
  }
  
  //Returns the image that is being displayed.
  public Image getImage(){
    Image img = displayCanvas.getImage();
    // Fit-to-screen returns the whole image. Actual size returns only the part inside the display
    // rectangle.
    if(displayCanvas.getMode() == MatrixDisplayCanvas.FIT_TO_SCREEN)return img;
        
    Rectangle r = displayCanvas.getDisplayRectangle();
    ImageFilter crop = new CropImageFilter(r.x,r.y,r.width,r.height);
    ImageProducer producer = new FilteredImageSource(img.getSource(),crop);
    return createImage(producer);
  }
  
  protected String getSaveSeriesDefaultFileName(){
    return saveSeriesFileName;  
  }
  
  //The current matrix
  public RIMatrix getMatrix(){
    return matrix;  
  }
}
