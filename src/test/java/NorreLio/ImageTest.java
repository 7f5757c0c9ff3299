package NorreLio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import JDICOMengine.MatrixDisplayCanvas;

import ij.IJ;
import ij.ImagePlus;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Opening files and the Image, Zoom and Save menus, through the main window.
 */
public class ImageTest extends ViewerTest {
  //explicit16.dcm: 4 x 3 values 0, 4, ... 40, 1020, so the first window / level (1020, 510)
  //shows the gray values 0 to 10 and 255
  static final int[] SIXTEEN = {0,1,2,3,4,5,6,7,8,9,10,255};

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  JDVFrame frame;
  JDVPanel panel;
  MatrixDisplayCanvas canvas;

  @Before
  public void build() throws Exception {
    frame = frame(config(),"Narrow,255,127");
    panel = find(frame,JDVPanel.class);
    canvas = find(panel,MatrixDisplayCanvas.class);
  }

  @Test
  public void opensSixteenAndEightBitFiles() throws Exception {
    //implicit8.dcm: no preamble, 3 x 2 values 10 ... 60, modality CR, which jdv.cfg inverts
    assertEquals(JDVFrame.LOAD_SUCCESS,panel.openDicomFile(resource("implicit8.dcm")));
    assertEquals("  Test^Eight,  Study8:   Series8  5.2",frame.getTitle());
    assertArrayEquals(new int[] {245,235,225,215,205,195},gray(panel.getImage()));
    assertFalse(frame.windowlevel.isEnabled());

    frame.openDicomFile(resource("explicit16.dcm"));
    assertEquals("  Test^Sixteen,  Study16:   Series16  3.7",frame.getTitle());
    assertArrayEquals(SIXTEEN,gray(panel.getImage()));
    assertTrue(frame.windowlevel.isEnabled());
    assertTrue(find(panel,Scrollbar.class).getParent().getParent().isEnabled());

    //no patient ID (0010,0020) and no series number (0020,0011): their tags made (0010,0021), (0020,0012)
    byte[] dicom = Files.readAllBytes(new File(resource("explicit16.dcm")).toPath());
    dicom[522] = 0x21;
    dicom[536] = 0x12;
    File file = folder.newFile("x.dcm");
    Files.write(file.toPath(),dicom);
    assertEquals(JDVFrame.LOAD_SUCCESS,panel.openDicomFile(file.getPath()));
    assertEquals("NULL-ACC16-NULL",panel.getSaveSeriesDefaultFileName());
  }

  @Test
  public void loadErrors() throws Exception {
    frame.openDicomFile(resource("explicit16.dcm"));
    assertEquals(JDVFrame.LOAD_ERROR_FNF,panel.openDicomFile(folder.getRoot() + "/missing.dcm"));
    //the image released, window / level has none to work on
    Scrollbar window = find(panel,Scrollbar.class);
    window.dispatchEvent(new AdjustmentEvent(window,AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                                             AdjustmentEvent.TRACK,510,false));
    assertEquals(JDVFrame.LOAD_ERROR_FNF,panel.openDicomFile("jdv.cfg"));
    //the pixel data runs past the end of the file
    byte[] dicom = Files.readAllBytes(new File(resource("explicit16.dcm")).toPath());
    File shortFile = folder.newFile("short.dcm");
    Files.write(shortFile.toPath(),Arrays.copyOf(dicom,dicom.length-2));
    assertEquals(JDVFrame.LOAD_ERROR_CORRUPT,panel.openDicomFile(shortFile.getPath()));
  }

  @Test
  public void imageMenuMovesThePixelsAndRecordsTheScript() throws Exception {
    frame.openDicomFile(resource("explicit16.dcm"));
    click(frame,frame.crop);
    click(frame,frame.rotateCW);
    click(frame,frame.flipH);
    click(frame,frame.flipV);
    //3 x 4 now: at 100 screen pixels per image pixel, the drag draws the crop (1, 1, 2, 2)
    canvas.setSize(300,400);
    canvas.dispatchEvent(new MouseEvent(canvas,MouseEvent.MOUSE_PRESSED,0,0,100,100,1,false));
    canvas.dispatchEvent(new MouseEvent(canvas,MouseEvent.MOUSE_DRAGGED,0,0,300,300,1,false));
    click(frame,frame.crop);
    click(frame,frame.rotateCCW);
    click(frame,frame.invert);
    assertArrayEquals(new int[] {245,246,249,250},gray(panel.getImage()));

    StringWriter script = new StringWriter();
    panel.getActionScript().writeFile(new PrintWriter(script,true));
    assertEquals(String.format("windowlevel 1020 510%nrotate cw%nflip h%nflip v%ncrop 1 1 2 2 3 4%n"
                               + "rotate ccw%ninvert%n"),script.toString());
  }

  @Test
  public void presetAndScrollbarsSetWindowAndLevel() throws Exception {
    frame.openDicomFile(resource("explicit16.dcm"));
    click(frame,frame.windowlevel.getItem(0));
    assertArrayEquals(new int[] {0,4,8,12,16,20,24,28,32,36,40,255},gray(panel.getImage()));

    //window 510 at level 127: gray = (v + 128) / 2
    Scrollbar window = find(panel,Scrollbar.class);
    window.setValue(510);
    window.dispatchEvent(new AdjustmentEvent(window,AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                                             AdjustmentEvent.TRACK,510,false));
    assertEquals(Arrays.toString(new int[] {64,66,68}),Arrays.toString(Arrays.copyOf(gray(panel.getImage()),3)));
  }

  @Test
  public void actualSizeSavesThePartOnScreen() throws Exception {
    frame.openDicomFile(resource("explicit16.dcm"));
    canvas.setSize(2,2);
    frame.actualSize.setState(true);
    frame.itemStateChanged(new ItemEvent(frame.actualSize,ItemEvent.ITEM_STATE_CHANGED,frame.actualSize,ItemEvent.SELECTED));
    assertArrayEquals(new int[] {0,1,4,5},gray(panel.getImage()));
    frame.itemStateChanged(new ItemEvent(frame.fitToScreen,ItemEvent.ITEM_STATE_CHANGED,frame.fitToScreen,ItemEvent.SELECTED));
    assertArrayEquals(SIXTEEN,gray(panel.getImage()));
  }

  @Test
  public void aSubsampleBesideTheFileIsShownInstead() throws Exception {
    File dicom = folder.newFile("x.dcm");
    Files.copy(new File(resource("explicit16.dcm")).toPath(),dicom.toPath(),java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(folder.getRoot(),"x.short")));
    out.writeInt(2);
    out.writeInt(1);
    out.writeShort(100);
    out.writeShort(300);
    out.close();
    frame.openDicomFile(dicom.getPath());
    //min 100 and max 300: window 200, level 200
    assertArrayEquals(new int[] {0,255},gray(panel.getImage()));
  }

  @Test
  public void dicomInfoListsTheElementsOfTheFile() throws Exception {
    frame.setVisible(true);
    frame.openDicomFile(resource("implicit8.dcm"));
    click(frame,frame.dicom);
    DicomInfoFrame info = visible(DicomInfoFrame.class);
    String text = find(info,TextArea.class).getText();
    assertTrue(text.contains("(0008,0060)  CR") && text.contains("(0010,0010)  Test^Eight")
               && text.contains("(0028,0010)  2") && text.contains("(7FE0,0010)  [6 bytes]"));
    //the sequence and the element in its item are walked past
    assertFalse(text.contains("(0008,1032)") || text.contains("NESTED"));
    info.dispose();
    frame.dispose();
  }

  //Calls a save method of the main window, past its file dialog
  private Object save(String method,File file){
    try {
      Method save = JDVFrame.class.getDeclaredMethod(method,String.class);
      save.setAccessible(true);
      return save.invoke(frame,file.getPath());
    }
    catch(Exception e){
      throw new RuntimeException(e);
    }
  }

  @Test
  public void savesTheImageShownAsTiff() throws Exception {
    frame.openDicomFile(resource("explicit16.dcm"));
    File tif = new File(folder.getRoot(),"x.tif");
    save("saveAsTif",tif);
    ImagePlus image = IJ.openImage(tif.getPath());
    assertArrayEquals(SIXTEEN,gray(image.getImage()));

    //full fidelity: the export command gets the file and its script whole, spaces and all
    frame.config.put("DicomExportCommandLine","cp %%DICOM_FILE%% %%EXPORT_FILE%%");
    File dicom = new File(folder.newFolder("a b"),"c d.dcm");
    Files.copy(new File(resource("explicit16.dcm")).toPath(),dicom.toPath());
    frame.openDicomFile(dicom.getPath());
    File export = new File(dicom.getParent(),"e f.tif");
    save("externalProcessSave",export);
    waitFor(() -> export.length() == dicom.length());
    assertEquals(dicom.length(),export.length());
    assertTrue(new File(dicom.getPath() + ".script").exists());
  }

  //Saves a JPEG, past its file dialog, at the quality typed over the one the quality dialog shows;
  //what the save returns
  private Object saveJpg(File jpg,String shown,String quality) throws Exception {
    Object[] saved = new Object[1];
    //the quality dialog is modal: the save waits for it in a thread of its own
    Thread saving = new Thread(() -> saved[0] = save("saveAsJpg",jpg));
    saving.start();
    //shown and waiting in its modal loop, so that OK can end it
    waitFor(() -> visible(JPGQualityDialog.class) != null && saving.getState() == Thread.State.WAITING);
    JPGQualityDialog dialog = visible(JPGQualityDialog.class);
    assertEquals(shown,find(dialog,TextField.class).getText());
    find(dialog,TextField.class).setText(quality);
    Button ok = find(dialog,Button.class);
    EventQueue.invokeLater(() -> ok.dispatchEvent(new ActionEvent(ok,ActionEvent.ACTION_PERFORMED,"OK")));
    saving.join(5000);
    return saved[0];
  }

  @Test
  public void savesJpegAtTheChosenQuality() throws Exception {
    frame.openDicomFile(resource("explicit16.dcm"));
    File jpg = new File(folder.getRoot(),"x.jpg");
    assertEquals(true,saveJpg(jpg,"75","100"));
    BufferedImage image = ImageIO.read(jpg);
    assertEquals(4,image.getWidth());
    assertTrue((image.getRGB(0,0)&0xFF) < 10 && (image.getRGB(3,2)&0xFF) > 240);
    //a folder that is a file: nothing saved, and the save says so
    assertEquals(false,saveJpg(new File(jpg,"y.jpg"),"100","75"));
  }
}
