package NorreLio;

import BrowserLauncher.BrowserLauncher_2;

import Utility.ConfigFile;
import Utility.StringManipulation;
import Utility.graphics.GIFImageLoader;
import Utility.graphics.PanelWithInsets;
import Utility.graphics.WindowManager;

import ij.ImagePlus;
import ij.io.FileSaver;
import ij.io.JpegEncoder;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * <font size="2">
 *
 * JDVFrame provides the main user interface to the application.  The
 * DefaultDicomDirectory configuration variable points to the directory
 * that is used as the default load path.<br>
 * 
 * Contained within JDVFrame is also the main menu and the container for
 * the DirectoryBrowser (left hand side panel) and the JDVPanel (center
 * image view panel).<br>
 *
 * <br>
 * </font>
 */
public class JDVFrame extends Frame implements ActionListener, ItemListener  {
	
	/**
	 * Kept after being set as the frame icon because showDicomInfo is also passed it.
	 */
	private Image	icon;
	
	// status codes for loading
	public static int LOAD_SUCCESS = 0;
	/**
	 * Load status codes double as indexes into ERROR_CODES, so each code must keep the position of
	 * its message there.
	 */
	public static int LOAD_ERROR_FNF = 1;
	public static int LOAD_ERROR_CORRUPT = 2;

	// error codes
	public static String [] ERROR_CODES = {	
		"",
		"Unable to Locate DICOM File",
		"Unable to parse DICOM File"};
		
	private JDVPanel 			jdvp;
	protected ConfigFile		config;
	
	// west panel
	private Panel pWest = new PanelWithInsets(5,5,5,5);

    // the thumbnail browser shows the images of the directory chosen in the directory browser.
    private ThumbnailBrowser  	thumbnailBrowser;
    private DirectoryBrowser    directoryBrowser;
    
    // the scroller contains the thumbnail browser and allows it to be scrolled.
    private ScrollPane			scroller = new ScrollPane();
    
    // the error window shows up when errors occur.
    private ErrorWindow			errorWindow;
    
    private MessageWindow		messageWindow;
    
    // everybody needs a status bar!
    protected Label				statusBar = new Label("     ");
    
    private Font				font = new Font("Monospaced", Font.PLAIN, 12);
    
    // dialog used when the user wants to save
	private FileDialog			saveFileDialog;
	
	// dialog used when the user wants to load up a dicom image
	private FileDialog			openFileDialog;
	
	
	/**
	 * Created on first JPEG save and then reused, so it keeps the last quality chosen.
	 */
	private JPGQualityDialog	jpgQualityDlg = null;
	
	// --- MAIN MENU STUFF ----------------------------------------------------
	MenuBar		mb = new MenuBar();
	Menu		file  = new Menu("File   ");
	  MenuItem		open  = new MenuItem("Open DICOM...", 			new MenuShortcut('O'));
	  CheckboxMenuItem	browse = new CheckboxMenuItem("Browse Directory");
	  MenuItem		exit  = new MenuItem("Exit",					new MenuShortcut('Q'));
	Menu		image = new Menu("Image   ");
	  Menu		save  = new Menu("Save As");
	    MenuItem		saveTif = new MenuItem("TIFF...", 			new MenuShortcut('T'));
	    MenuItem		saveJpg = new MenuItem("JPEG...", 			new MenuShortcut('J'));
	    MenuItem		saveSeries = new MenuItem("TIFF Series...", new MenuShortcut('S'));
	  MenuItem		crop = new MenuItem("Crop", 					new MenuShortcut('C'));
	  public Menu		windowlevel = new Menu("Window / Level");
	  MenuItem		invert = new MenuItem("Invert", 				new MenuShortcut('I'));
	  Menu			flip = new Menu("Flip");
  		MenuItem		flipH   = new MenuItem("Horizontal", 		new MenuShortcut('H'));
  		MenuItem		flipV   = new MenuItem("Vertical", 			new MenuShortcut('V'));
	  Menu			rotate = new Menu("Rotate");
  		/**
  		 * The rotate shortcuts use shift with the digit keys 1 to 3, so they stay apart from the
  		 * window / level preset shortcuts, which use the plain digits 0 to 9.
  		 */
  		MenuItem		rotateCW = new MenuItem("90\u00B0 cw", 		new MenuShortcut(KeyEvent.VK_1, true));
  		MenuItem		rotate180 = new MenuItem("180\u00B0", 		new MenuShortcut(KeyEvent.VK_2, true));
  		MenuItem		rotateCCW = new MenuItem("270\u00B0 cw", 	new MenuShortcut(KeyEvent.VK_3, true));
	  MenuItem		dicom = new MenuItem("View DICOM Info...");
	Menu		zoom  = new Menu("Zoom   ");
	  CheckboxMenuItem	fitToScreen = new CheckboxMenuItem("Fit to Screen");
	  CheckboxMenuItem	actualSize  = new CheckboxMenuItem("Actual Size");
	Menu		help  = new Menu("Help   ");
	  MenuItem		about  = new MenuItem("About...");
	  MenuItem		contents  = new MenuItem("Contents...");
	// --------------------------------------------------------------------
	
	

	// --- CONSTRUCTOR ------------------------------------------------------------------
	public JDVFrame(ConfigFile config, Vector presets) {
		this.config = config;
		
		icon = GIFImageLoader.loadImage("images/icon.gif", this);
		setIconImage(icon);
		
		// Window events are enabled here so processWindowEvent receives them without a registered
		// listener.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		
		// The panel must exist before init(), which adds it to the frame.
		jdvp = new JDVPanel(this, config);
	    init();
	    // Runs after init(), so the preset items go into a window / level menu already placed
	    // under the Image menu.
	    presets(windowlevel, presets);
	    
        openFileDialog = new FileDialog(this);
	    saveFileDialog = new FileDialog(this, "Save As...", FileDialog.SAVE);

	    String exportDirName = config.get("DefaultExportDirectory");
	    String openDirName = config.get("DefaultDicomDirectory");
	    // If either directory is missing or cannot be resolved, the error is ignored and the dialogs
	    // keep their own starting directory.
	    try {
	    	File saveDir = new File(exportDirName);
	    	File openDir = new File(openDirName);
	    	saveFileDialog.setDirectory(saveDir.getCanonicalPath());
	    	openFileDialog.setDirectory(openDir.getCanonicalPath());
	    }
	    catch (Exception e) {
	    	// suppress.
	    }
	    
		errorWindow = new ErrorWindow(this, "Error...",  true);
		messageWindow = new MessageWindow(this, "Message",  true);
	}
	// ----------------------------------------------------------------------------------	
	

	// --- INIT ---------------------------------------------------------- 
	private void init() {
		setLayout(new BorderLayout());
		setBackground(SystemColor.control);
		setSize(825, 600);
		setResizable(true);
		setTitle("SimpleDICOM Viewer");
		
		add(jdvp, BorderLayout.CENTER);
		
		add(statusBar, BorderLayout.SOUTH);
		
		statusBar.setFont(font);
		
		setMenuBar(mb);
		mb.add(file);
		mb.add(image);
		mb.add(zoom);
		
		file.add(open);
		file.add(browse);
		file.addSeparator();
		file.add(save);
		file.addSeparator();
		file.add(exit);
		
		save.add(saveTif);
		save.add(saveJpg);
		save.add(saveSeries);
		
		image.add(invert);
		image.add(crop);
		image.add(flip);
		image.add(rotate);
		image.add(windowlevel);
		image.addSeparator();
		image.add(dicom);
		
		zoom.add(fitToScreen);
		zoom.add(actualSize);
		
		rotate.add(rotateCW);
		rotate.add(rotate180);
		rotate.add(rotateCCW);
		
		flip.add(flipH);
		flip.add(flipV);
		
		mb.add(help);
		help.add(contents);
		help.add(about);
		
		browse.setShortcut(new MenuShortcut('B'));
		fitToScreen.setShortcut(new MenuShortcut('F'));
		actualSize.setShortcut(new MenuShortcut('A'));
		// Fit to screen is the starting zoom; openDicomFile reads the actualSize state to pick the
		// zoom for each new image.
		fitToScreen.setState(true);

		open.addActionListener(this);
		exit.addActionListener(this);
		crop.addActionListener(this);
		saveTif.addActionListener(this);
		saveJpg.addActionListener(this);
		saveSeries.addActionListener(this);
		
		invert.addActionListener(this);
		
		flipH.addActionListener(this);
		flipV.addActionListener(this);
		
		rotateCW.addActionListener(this);
		rotateCCW.addActionListener(this);
		rotate180.addActionListener(this);
		
		fitToScreen.addItemListener(this);
		actualSize.addItemListener(this);
		
		dicom.addActionListener(this);
		contents.addActionListener(this);
		
		browse.addItemListener(this);
		
		about.addActionListener(this);
		
		// These menus stay disabled until finishedLoadingImage() turns them on.
		image.setEnabled(false);
		zoom.setEnabled(false);
		save.setEnabled(false);
		
		// setState does not fire an item event, so browseClick is called directly. This builds the
		// browser panel, so thumbnailBrowser is non-null once the constructor returns.
		browse.setState(true);
		browseClick();
}
	// --------------------------------------------------------------



	// --- CREATE DIRECTORY BROWSER ----------------------------------
	// sets up and initializes the two panels that deal with the browsing
	// and file selection.
	private void createDirectoryBrowser () {
		pWest.setLayout(new BorderLayout());
		
		// get the preferred thumbnail size from the config file.
		// if no known value is listed in the config file the default size
		// will be 96.
		int thumbnailSize = 96;
		String tns = config.get("ThumbnailSize");
		// Any other value or none keeps 96, including names that differ only in case.
		if ("Small".equals(tns)) thumbnailSize = 64;
		if ("Large".equals(tns)) thumbnailSize = 128;
		if ("XLarge".equals(tns)) thumbnailSize = 196;
		
		thumbnailBrowser = new ThumbnailBrowser(this, thumbnailSize, scroller);
		scroller.add(thumbnailBrowser);
		pWest.add(scroller, BorderLayout.EAST);
		// The width leaves 20 pixels beside the thumbnails, e.g. 96 + 20 = 116. The height of 5 is
		// a placeholder, since BorderLayout stretches the east side to the panel height.
		scroller.setSize((thumbnailSize + 20), 5);
		thumbnailBrowser.init("");
		
		// the starting location can be configured to your preference within the configuration file.
		String defaultDirectory = config.get("DefaultDicomDirectory");
		if (defaultDirectory == null) {
			defaultDirectory = "..\\..\\Dicom_Images";
		}
		DirectoryBrowser dBrowser = new DirectoryBrowser(thumbnailBrowser, defaultDirectory, this);
		dBrowser.setSize(250, 5);
		
		pWest.add(dBrowser, BorderLayout.CENTER);
	}
	// ----------------------------------------------------------------


	// --- CREATE WINDOW LEVEL PRESETS MENU ---------------------------------------------------
	// puts the menu items for the various win/lev presets on the menu.  The first ten
	// presets get the shortcuts 0 - 9, a preset named "_" becomes a separator.
	private void presets(Menu parent, Vector list) {
		int counter = 0;
		for (int i = 0; i < list.size(); i++) {
			WindowLevelPreset wlp = (WindowLevelPreset)list.elementAt(i);
			if (wlp.getName().equals("_")) {
				parent.addSeparator();
			}
			else {
				if (!wlp.isError()) {	
					MenuItem item;
					// Only presets that get an item move the counter forward. Separators and
					// presets in error use no digit, and the 11th item onward gets no shortcut.
					if (counter <= 9) {
						// counter is 0..9 here, so the first character is the whole digit, e.g. 3
						// gives '3'.
						char c = String.valueOf(counter).charAt(0);
						item = new MenuItem(wlp.getName(), new MenuShortcut(c));
						counter++;
					}
					else {
						item = new MenuItem(wlp.getName());
					}
					item.addActionListener(this);
					parent.add(item);
					// The config maps each preset menu item to its preset; the final branch of
					// actionPerformed looks the item up here.
					config.put(item, wlp);
				}
			}
		}
	}
	// ----------------------------------------------------------------------------------------
	
	
	// --- ACTION PERFORMED ---------------------------------------------------
	public void actionPerformed(ActionEvent ae) {
		Object o = ae.getSource();
	    if (o == exit) {
		    System.exit(0);
		}
	    else if(o == open)	{
		    openDicomFile();
	    }
	    else if (o == crop) {
	    	jdvp.cropImage();
	    }
	    else if (o == saveTif) {
	    	requestToSave(".tif");
	    }
	    else if (o == saveJpg) {
	    	requestToSave(".jpg");
	    }
	    else if (o == saveSeries) {
	    	requestToSaveSeries();
	    }
	    else if (o == invert) {
	    	jdvp.invertImage();
	    }	    	    
	    else if (o == flipH) {
	    	jdvp.flipHorizontal();
	    }
	    else if (o == flipV) {
	    	jdvp.flipVertical();
	    }	    
	    else if (o == rotateCW) {
	    	jdvp.rotate(true);
	    }
	    else if (o == rotate180) {
	    	jdvp.rotate180();
	    }
	    else if (o == rotateCCW) {
	    	jdvp.rotate(false);
	    }	    	    
	    else if (o == dicom) {
	    	jdvp.showDicomInfo(icon);
	    }	    
	    else if (o == about) {
	    	showAboutBox();
	    }
	    else if (o == contents) {
	    	showHelpContents();
	    }		    	    
	    else {
	    	// any other source is a window / level preset menu item.
	    	WindowLevelPreset preset = (WindowLevelPreset)config.get(o);
	    	jdvp.setWindowLevelPreset(preset.getWindow(), preset.getLevel());
	    }
	}
	// ------------------------------------------------------------------------
	
	
	// show the about box.
	private void showAboutBox() {
		AboutBox about = new AboutBox(this, "About...", true);
		WindowManager.centerWindowOnScreen(about);
		about.setVisible(true);
	}
	// -------------------------------------------------------------------
	
	// shows the help contents.
	private void showHelpContents () {
		try {
					BrowserLauncher_2.openURL("help/index.html");
			}
				catch (Exception e) {
					showError("Unable to show help files.\nPlease point your web browser to...");
			}
	}
	// -------------------------------------------------------------------
	
	// --- ITEM STATE CHANGED --------------------------------------------	
	public void itemStateChanged(ItemEvent e) {
		Object o = e.getSource();
		if (o == fitToScreen) fitToScreenClick();
		if (o == actualSize) actualSizeClick();
		if (o == browse) browseClick();
	}
	// ------------------------------------------------------------------
	
	
	// --- BROWSE CLICK -----------------------------------------------
	// shows the browse panel when the user has checked the menu item and
	// removes it when unchecked.  Creates the browser if it hasn't been created yet.
	private void browseClick() {
		if (browse.getState()) {
			if (thumbnailBrowser == null) createDirectoryBrowser();
			add(pWest, BorderLayout.WEST);
		}
		else {
			remove(pWest);
		}
		// Invalidating and then validating lays the frame out again after the west panel is added
		// or removed.
		invalidate();
		validate();
	}
	// ------------------------------------------------------------------------
	
	// --- PROCESS WINDOW EVENT ----------------------------------------------
	// exits the application when the window is closed.
	protected void processWindowEvent(WindowEvent e) {
		// Only closing is handled; other window events are not passed on to the superclass.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) System.exit(0);
	}
	// ----------------------------------------------------------------------
	
	
	// -- FIT TO SCREEN CLICK --------------------------------
	private void fitToScreenClick() {
		jdvp.showFitToScreen();
		// AWT checkbox items toggle on their own, so both states are set on every click to keep
		// exactly one zoom mode checked. Clicking the checked item again leaves it checked.
		fitToScreen.setState(true);
		actualSize.setState(false);
	}
	// -------------------------------------------------------------
	
	// -- ACTUAL SIZE CLICK --------------------------------
	private void actualSizeClick() {
		jdvp.showActualSize();
		actualSize.setState(true);
		fitToScreen.setState(false);
	}
	// -------------------------------------------------------------
	
	
	// --- OPEN DICOM FILE ----------------------------------------------------------------
	// when the user clicks on the 'open' menu item on the file menu the 
	// user is shown a dialog into which they may load an image from the filesystem.
	private void openDicomFile() {
		// The pattern is placed in the file name field of the dialog.
		openFileDialog.setFile("*.dcm");
		openFileDialog.setVisible(true);
		
		// A null file means the dialog was cancelled.
		if (openFileDialog.getFile() == null) return;
		String fileName = openFileDialog.getDirectory() + openFileDialog.getFile();
		openDicomFile(fileName);
	}
	// ------------------------------------------------------------------------------------




	// -- OPEN DICOM FILE -------------------------------------------------------
	// other objects can call this directly when the file selection has 
	// already been done. This method will initiate the calculation and
	// presentation of the new image.
	public void openDicomFile(String fileName) {
		if (fileName == null) return;
		// Collects garbage left by the previous image before a new one is decoded.
		System.gc();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			int errorCode = jdvp.openDicomFile(fileName);
			// Any non-zero code must be 1 or 2 to index ERROR_CODES. The zoom is applied even
			// after a load error.
			if (errorCode != LOAD_SUCCESS) showError("LOAD ERROR\n" + ERROR_CODES[errorCode]);
			if (actualSize.getState()) jdvp.showActualSize();
			else jdvp.showFitToScreen();
		}
		catch (OutOfMemoryError e) {
			// Catching the error lets the cursor below go back to normal.
			showError("MEMORY ERROR\nThe Java Virtual Machine has run out of memory.\nPlease verify that this machine has at least 128MB of RAM");
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	// -------------------------------------------------------------------------



	// --- FINISHED LOADING IMAGE -------------------------
	// restores the default cursor and enables the menus that
	// need a loaded image.
	public void finishedLoadingImage() {
		// The default cursor is restored here as well as at the end of openDicomFile.
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		image.setEnabled(true);
		zoom.setEnabled(true);
		save.setEnabled(true);
	}
	// -----------------------------------------------------------
	
	
	// --- REQUEST FILE DESTINATION --------------------------------------------------------------
	// gets a file location from the user. The parameter is the file extension that should
	// be added if none exists.  This method is used by the various save to methods to get
	// the file name.
	private final String getImageSaveLocation (String extension){
		saveFileDialog.setVisible(true);
		if (saveFileDialog.getFile() == null) return null;
		String filename = saveFileDialog.getDirectory() + saveFileDialog.getFile();
		
		// if the user doesn't give the file a type, tack it on.
		if (filename.endsWith(extension) == false) {
			filename += extension;
		}				
		return filename;
	}
	// --------------------------------------------------------------------------------------------
	
		
	// -- GET FILE SAVER ----------------------------------------------------
	// returns a filesaver object that is enabled to save the image to
	// the filesystem.
	private FileSaver getFileSaver() {
		ImagePlus img = new ImagePlus("DCM_SAVE", jdvp.getImage());
		return new FileSaver(img);
	}
	// ----------------------------------------------------------------------
	
	
	// --- SAVE AS TIF --------------------------------------------------------
	private boolean saveAsTif(String fileName) {
		return getFileSaver().saveAsTiff(fileName);
	}
	// ----------------------------------------------------------------------	
	
	
	// --- SAVE AS JPG ----------------------------------------------
	private boolean saveAsJpg(String fileName) {
		int quality = getJPGQuality();
		// The value is clamped to 10..100, so 5 becomes 10 and 120 becomes 100.
		if (quality < 10) quality = 10;
		if (quality > 100) quality = 100;
		try (OutputStream output = new BufferedOutputStream(new FileOutputStream(fileName))) {
            JpegEncoder encoder = new JpegEncoder(jdvp.getImage(), quality, output);
            encoder.Compress();
            return true;
        } catch (IOException e) {System.out.println(e);}		
		return false;
	}
	// ----------------------------------------------------------------
	
	// --- GET JPG QUALITY -----------------------------------------------
	// asks the user the compression quality that they would like to
	// set their image at.  100 = low compression, 10 = high compression.
	// default 75. The dialog is kept, so the last quality chosen is shown
	// the next time it is used.
	private int getJPGQuality() {
		// The configured quality is used only when the dialog is first built; after that the
		// dialog value wins.
		int quality = config.getInt("JPGQuality", 75);
		if (jpgQualityDlg == null) {
			jpgQualityDlg = new JPGQualityDialog(this, "JPG Quality", true);
			jpgQualityDlg.init(quality);
		}	
		WindowManager.centerWindowOnScreen(jpgQualityDlg);
		jpgQualityDlg.setVisible(true);
		return jpgQualityDlg.getValue();
	}
	// -------------------------------------------------------
	
	
	// -- SAVE SERIES --------------------------------------------------------
	private void requestToSaveSeries() {
		
		// get the directory to which the user wants to save.
		FileDialog fd = new FileDialog(this, "Select Directory", FileDialog.SAVE);
		// A dummy name lets the save dialog return a directory; only the directory is used.
		fd.setFile("txt.txt");
		fd.setVisible(true);
		String dir = fd.getDirectory();
		if (dir == null) return;
	
		SaveSeriesDialog ssd = new SaveSeriesDialog(this, true);
		ssd.setDirectory(dir);
		// thumbnailBrowser is non-null here because the constructor builds it.
		ssd.setNumImages(thumbnailBrowser.getNumImages());
		ssd.setFileName(jdvp.getSaveSeriesDefaultFileName());
		ssd.setSize(370, 180);
		WindowManager.centerWindowOnScreen(ssd);	
		ssd.setVisible(true);

		String fn = ssd.getFileName();
		// A null name ends the export before anything is written.
		if (fn == null) return;
		
		// write the image actions to file.
		ActionScript script	= jdvp.getActionScript();
		// dir comes from the dialog and is joined to the file name as is. The script is written
		// before the command runs, so the command can read it; without it nothing is exported.
		if (!outputScriptFile(dir + "seriesExport.script", script)) return;
		
		// The configured command line is split into its arguments, then filled in by placeholder,
		// e.g. "%%START%%" becomes "1" when the start position is 1.
		String[] process = config.get("SeriesExportCommandLine").trim().split("\\s+");
		for (int i = 0; i < process.length; i++) {
			process[i] = StringManipulation.stringReplace(process[i], "%%SOURCE_DIRECTORY%%", 
				thumbnailBrowser.getCurrentDirectory().toString());
			process[i] = StringManipulation.stringReplace(process[i], "%%DESTINATION_DIRECTORY%%", dir);
			process[i] = StringManipulation.stringReplace(process[i], "%%NAME_CONVENTION%%", ssd.getFileName());
			process[i] = StringManipulation.stringReplace(process[i], "%%START%%", String.valueOf(ssd.getStartPosition()));
			process[i] = StringManipulation.stringReplace(process[i], "%%END%%", String.valueOf(ssd.getEndPosition()));
		}
		
		// run the appropriate process.
		System.out.println(String.join(" ", process));
		try {
			// Each substituted value is one argument, so it may contain spaces.
			Runtime.getRuntime().exec(process);
		} catch (IOException e) {
			showError("CONFIG ERROR\nUnable to locate export utility.\n" + String.join(" ", process));
		}			
	}
	// ----------------------------------------------------------------------------------------
	
	// --- REQUEST TO SAVE -------------------------------------------------------------
	// take a file location from the user and saves the current image
	// to that location.  This method is used for the single image save operations.
	// The parameter is the file extension that should be added if none exists.	
	// - -------------------------------------------------------------------------------- 
	private void requestToSave(String extension) {
		// flag for how to handle save
		boolean useExternalProcess = false;
		
		String fn = getImageSaveLocation(extension);
		if (fn == null) return;
		
		// handle the save process
		if ((extension.equals(".tif")) && (jdvp.useSubSample)) {
			// ask the user how they would like to save.
			ImageQualityChoiceDlg dlg = new ImageQualityChoiceDlg(this, "Image Quality", true);
			// Only TIFF saves of a subsampled image ask this. FULL_FIDELITY hands the save to the
			// external utility, CANCELED stops, and any other choice saves in-process.
			WindowManager.centerWindowOnScreen(dlg);
			dlg.init(extension);		
			if (dlg.mode == ImageQualityChoiceDlg.FULL_FIDELITY) {
				useExternalProcess = true;
			}
			else {
				if (dlg.mode == ImageQualityChoiceDlg.CANCELED) return;
			}
		}
		
		// save the file.
		if (useExternalProcess) {
			externalProcessSave(fn);
		}
		else {
			boolean saved = false;
			if (extension.equals(".tif")) saved = saveAsTif(fn);
			else
				if (extension.equals(".jpg")) saved = saveAsJpg(fn);
			// This message appears once the in-process save method returns, and only if it saved
			// the file. The external save path shows none.
			if (saved) showMessage("Image saved successfully\n" + fn);
			else showError("SAVE ERROR\nUnable to save the image.\n" + fn);
		}
	}
	
	// --- EXTERNAL PROCESS SAVE -------------------------------------------------------
	private void externalProcessSave(String filename) {
		// get the path name of the dicom file being viewed.
		String dicomFileName = jdvp.getFileName();
		
		// write the image actions to file.
		ActionScript script	= jdvp.getActionScript();
		// The script path is the DICOM name plus ".script", so it matches %%DICOM_FILE%% with that
		// suffix. Without the script nothing is exported.
		if (!outputScriptFile(dicomFileName + ".script", script)) return;
		
		// build the export command line, one argument per word, so a name with spaces stays
		// a single argument.
		String[] process = config.get("DicomExportCommandLine").trim().split("\\s+");
		for (int i = 0; i < process.length; i++) {
			process[i] = StringManipulation.stringReplace(process[i], "%%EXPORT_FILE%%", filename);
			process[i] = StringManipulation.stringReplace(process[i], "%%DICOM_FILE%%", dicomFileName);
		}

		try {
			Runtime.getRuntime().exec(process);
		} catch (IOException e) {
			showError("CONFIG ERROR\nUnable to locate export utility.\n" + String.join(" ", process));
		}
	}
	// ---------------------------------------------------------------------------------------
	
	

	// --- OUTPUT SCRIPT FILE ----------------------------------------------------
	// takes an ActionScript instance and outputs it to
	// the given file.
	private boolean outputScriptFile(String fileName, ActionScript script) {
		try {
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
			script.writeFile(out);
			out.flush();
			out.close();
			return true;
		}
		catch (Exception ex) {
			showError("SAVE ERROR\nUnable to write the action script.\n" + fileName);
			return false;
		}
	}
	// --------------------------------------------------------------------------------

	
	// --- SHOW ERROR ----------------------------------------------
	public void showError(String message) {
		// Beeps first, then shows the error window centred on the screen.
		Toolkit.getDefaultToolkit().beep();
		WindowManager.centerWindowOnScreen(errorWindow);
		errorWindow.init(message);
	}
	// -------------------------------------------------------------
	
	
	// --- SHOW MESSAGE --------------------------------------------
	public void showMessage (String message) {
		WindowManager.centerWindowOnScreen(messageWindow);
		messageWindow.init(message);
	}
	// -------------------------------------------------------------
	
}
// #######################################################################
