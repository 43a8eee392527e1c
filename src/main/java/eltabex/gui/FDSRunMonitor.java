package eltabex.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.io.fds.v5.renderers.FDS5Renderer;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiFileChooser;
import melvotra.gui.guiFrame;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.units.UnitDouble;

/**
 * This class is responsible for monitoring the execution of FDS and Smokeview.
 * It provides its own messaging window, and buttons for stopping FDS, running
 * Smokeview and saving the log.
 * 
 * The class can be run in four different modes: Smokeview preview, Smokeview
 * run, FDS run and parallel (MPI) FDS run.
 */
public class FDSRunMonitor extends guiFrame {
	
	/**
	 * Static, so it is shared by every monitor window in this JVM. It is read and written only
	 * through the synchronized accessors below.
	 */
	private static boolean d_isRunning = false;

	private JTextArea                      d_textArea;
	private JScrollPane                    d_textScrollPane;
	private Rectangle                      d_viewport 
		= new Rectangle();
	private JButton                        d_kill     
		= new JButton(Intl.__("Kill"));
	private JButton											 d_stop
	 	= new JButton(Intl.__("Stop"));
	private guiCheckBox                    d_cbRunSV  
		= new guiCheckBox(Intl.__("Run smokeview when finished"));
	private JButton                        d_bRunSV   
		= new JButton(Intl.__("Run Smokeview"));
	private JButton                        d_bSaveLog 
		= new JButton(Intl.__("Save Log"));
	private String                         d_progressStr
		= Intl.__("Progress") + ": ";
	private String                         d_timeRemStr
		= Intl.__("Time Remaining") + ": ";
	private String                         d_ammtProgStr;
	private guiLabel                       d_progressLbl
		= new guiLabel(d_progressStr);
	private guiLabel											 d_timeRemLbl
		= new guiLabel(d_timeRemStr);
	private guiLabel                       d_timeElapsedLbl
		= new guiLabel(Intl.__("Time Elapsed") + ": ");
	private guiLabel                       d_ammtRemLbl;
	private guiLabel											 d_ammtElapsedLbl;
	private guiLabel											 d_ammtProgLbl;
	/**
	 * Keyed by process. Each entry holds the two monitor threads that stopMonitoring must stop.
	 */
	private Map<Process, MonitoredProcess> d_monitoredProcesses 
		= Collections.synchronizedMap(new HashMap<Process, MonitoredProcess>());
	private Process                        d_fdsProcess 
		= null;
	private boolean                        d_monitoring
		= true;
	private boolean                        d_endTime 
		= false;
	
	// the process whose output is shown in the text area
	private Process                        d_process
		= null;
	
	
	private static final String nl = System.getProperty("line.separator");
	private PyroMod                        d_mediator;
	private double d_endSimTime;
	
	private final String d_chid;
	private final File d_datafile;
	private String d_svFilename;
	
	// modes of operation
	public final static int SV_PREVIEW_MODE 	= 0;
	public final static int SV_RUN_MODE 			= 1;
	public final static int FDS_RUN_MODE 			= 2;
	public final static int FDS_MPI_RUN_MODE 	= 3;
	
	private int d_mode = FDS_RUN_MODE;
	
	private static synchronized void setRunning(boolean flag) 
	{
	    d_isRunning = flag;
	}
	
	public static synchronized boolean isRunning()
	{
	    return d_isRunning;
	}
	
	/**
	 * Custom text area
	 *
	 */
	private class CustomTextArea extends JTextArea
	{
		private BufferedImage nistLogo;
		private final Composite alpha;
				
		public CustomTextArea()
		{
			try
			{
				nistLogo = ImageIO.read(ClassLoader.getSystemResource("eltabex/icons/nist_logo.gif"));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
			alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1F);
		}
		
		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			
			if (nistLogo == null)
				return;
			
			Rectangle bounds = this.getBounds();
			int topx = 0;
			int topy = 0;
			
			Graphics2D g2 = (Graphics2D) g;
		    Composite c = g2.getComposite();

		    // Draws the logo tiles at 10% opacity, then restores the previous composite so that
		    // later painting is not translucent.
		    g2.setComposite(alpha);
		    
			// Tiles the logo from the top-left corner until the visible width and height are
			// covered.
			for(int x = topx; x < bounds.width; x += nistLogo.getWidth())
			{
				for(int y = topy; y < bounds.height; y += nistLogo.getHeight())
				{
					g.drawImage(nistLogo, x, y, nistLogo.getWidth(), nistLogo.getHeight(), this);
				}
			}
			
			g2.setComposite(c);
			
		}
	}
	
	/**
	 * Header for the frame
	 *
	 */
	private class FlashyHeader extends JPanel
	{
		public FlashyHeader()
		{
			super(new GridBagLayout());
			
			ImageIcon logo = new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/fds_logo.gif"));
			JLabel icon = new JLabel(logo);
			
			guiLabel name = new guiLabel("<html><b>" + "Fire Dynamics Simulator (FDS)" + "</b>");
			guiLabel fullName = new guiLabel("Building and Fire Research Laboratory");
			guiLabel orgName = new guiLabel("National Institute of Standards and Technology (NIST)");
			
			GridBagUtil.add(this, icon, 0, 0, 1, 5, 
					0, 0, 0, 0);
			
			GridBagUtil.add(this, Box.createGlue(), 1, 0, 1, 1, 
					0, 0, 0, 0,
					3, 0.0, 1.0);
			
			GridBagUtil.add(this, name, 1, 1, 1, 1, 
					0, 12, 0, 0);
			
			GridBagUtil.add(this, fullName, 1, 2, 1, 1, 
					0, 12, 0, 0);
			
			GridBagUtil.add(this, orgName, 1, 3, 1, 1, 
					0, 12, 0, 0);
						
			GridBagUtil.add(this, Box.createGlue(), 1, 4, 1, 1, 
					0, 0, 0, 0,
					3, 0.0, 1.0);
		}
	}
	
	/**
	 * Create the frame (together with its messaging window).
	 * This should not be created until the datafile has
	 * been saved to disk.
	 * 
	 * @param title the title of the frame
	 * @param datafilePath the absolute path of the datafile
	 */
	public FDSRunMonitor(String title, String datafilePath) {
		super(title);
		
		d_textArea = new JTextArea();
		d_textScrollPane = new JScrollPane(d_textArea);
		d_mediator = ((EltaBex)Application.getApp()).getMediator();
		
		//add a dynamic caret (always at the end of the document)
		Document doc = d_textArea.getDocument();
		doc.addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) { }
			
			public void removeUpdate(DocumentEvent e) { }
			
			public void insertUpdate(DocumentEvent e) { 
			  // Deferred to the event thread, because the append may come from a monitor thread
			  // and the caret must move after the insert has finished.
			  SwingUtilities.invokeLater(new Runnable() {
			       public void run() {
			    	   //take the time to scroll to the bottom of the output
			    	   //after appending text
			    	   int dl = doc.getLength();
			    	   
			    	   try
			    	   {
			    		   //look at most 100 characters back for the last line break
			    		   int offset = Math.min(100, dl);
				    	   String substr = doc.getText(dl - offset, offset);
				    	   int index = substr.lastIndexOf('\n');
				    	   
				    	   if(index == -1)
				    		   index = 0;
				    	   
				    	   // Puts the caret just after the last line break within the final 100
				    	   // characters, which scrolls the view to the start of the last line.
				    	   // Example: length 250, last '\n' at index 90 of the 100-character tail,
				    	   // so the caret goes to 250 - (100 - 90) + 1 = 241. With no break in the
				    	   // tail, index is taken as 0.
				    	   d_textArea.setCaretPosition(dl - (offset - index) + 1);
			    	   }
			    	   catch(Throwable t)
			    	   {
			    		   t.printStackTrace();
			    		   // Any failure in the calculation, such as a position past the end,
			    		   // falls back to placing the caret at the end of the document.
			    		   d_textArea.setCaretPosition(doc.getLength()); 
			    	   }
			       }
			    });
			}
		});
		
		//calculate the final end time in msec
		d_endSimTime = 1000.0;
		// The stop time is converted to the user's time unit and then to ms. Example: 600 s gives
		// 600000. Without a stop time, 1000 ms is used.
		UnitDouble simStopTime = d_mediator.getSimParams().getTime().getStopTime();
		if(simStopTime != null)
			d_endSimTime = 1000.0 * simStopTime.getValue(((EltaBex)Application.getApp()).getUnitSystem().getTimeUnit());
		
		d_ammtProgStr = "0.0s / " + d_endSimTime / 1000.0 + "s";
		d_ammtRemLbl = new guiLabel("");
		d_ammtElapsedLbl = new guiLabel("0:00:00");
		d_ammtProgLbl = new guiLabel(d_ammtProgStr);
		
		// Set the icon for the frame.
		setIconImage((new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/fds_icon16.gif"))).getImage());
		
		// Get the container for the window.
		Container con = getContentPane();
		con.setLayout(new GridBagLayout());
	
		d_kill.addActionListener(
			new ActionListener () {
				public void actionPerformed(ActionEvent ae) {
					killFDS();
				}
			}
		);
		d_stop.addActionListener(
		  new ActionListener() {
		    public void actionPerformed(ActionEvent ae) {
		      gentleStop();
		    }
		  }
		);
		
		d_kill.setEnabled(false);
		d_stop.setEnabled(false);
		d_textArea.setEditable(false);
		d_textScrollPane.setAutoscrolls(true);
		
		d_cbRunSV.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					Application.getApp().setBooleanPreference("RunSV", d_cbRunSV.isSelected());
				}
			}
		);
		
		d_datafile = new File(datafilePath);
		d_chid = FDS5Renderer.getProperCHID(datafilePath);
		// The Smokeview file is CHID.smv beside the datafile, with CHID taken from the datafile as
		// FDS5Renderer computes it.
		d_svFilename = new File(d_datafile.getParent(), d_chid + ".smv").getPath();
		
		d_bRunSV.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					//run Smokeview on a separate thread
					Thread t = new Thread() {
				    public void run() { 
		    	    runSmokeview(d_svFilename);
				    }
					};
					t.start();
				}
			}
		);
		
		d_bSaveLog.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					saveLog();
				}
			}
		);
		
		setSize(500, 500);
		setResizable(true);
	  
		int row = 0;
		// put in FDS logo and heading
		GridBagUtil.add(con, new FlashyHeader(), 0, row++, 6, 1, 
				12, 12, 0, 12, 0, 1.0, 0.0);
		GridBagUtil.add(con, d_textScrollPane, 0, row++, 6, 1, 
				12, 12, 0, 12, 1, 1.0, 1.0, 10);
		GridBagUtil.add(con, d_progressLbl, 0, row, 1, 1, 
				12, 12, 0, 0, 0, 0.0, 0.0, 17);
		GridBagUtil.add(con, d_ammtProgLbl, 1, row++, 1, 1, 
				12, 6, 0, 12, 2, 0.0, 0.0, 17);
		GridBagUtil.add(con, d_timeElapsedLbl, 0, row, 1, 1, 
				6, 12, 0, 0, 0, 0.0, 0.0, 17);
		GridBagUtil.add(con, d_ammtElapsedLbl, 1, row++, 1, 1, 
				6, 6, 0, 0, 0, 0.0, 0.0, 17);
		GridBagUtil.add(con, d_timeRemLbl, 0, row, 1, 1, 
				6, 12, 0, 0, 0, 0.0, 0.0, 17);
		GridBagUtil.add(con, d_ammtRemLbl, 1, row++, 1, 1, 
				6, 6, 0, 0, 0, 0.0, 0.0, 17);
		
		GridBagUtil.add(con, d_cbRunSV, 0, row++, 6, 1, 
				12, 0, 0, 0, 0, 0.0, 0.0, 10);
		
		// add panel for buttons
		guiPanel buttons = new guiPanel(new FlowLayout(FlowLayout.CENTER, 6, 0));
		buttons.add(d_kill);
		buttons.add(d_stop);
		buttons.add(d_bRunSV);
		buttons.add(d_bSaveLog);
		
		GridBagUtil.add(con, buttons, 0, row++, 6, 1, 
				12, 0, 12, 0, 0, 0.0, 0.0, 10);
	}
	
	private void setMode(int mode)
	{
		d_mode = mode;
		// In the Smokeview modes, the Run Smokeview button is disabled, since Smokeview is what is
		// being run.
		if(d_mode == SV_PREVIEW_MODE || d_mode == SV_RUN_MODE)
		{
			d_bRunSV.setEnabled(false);
		}
	}
	
	public void startSmokeview()
	{
	  setMode(SV_RUN_MODE);
		loadValues();
		setVisible(true);
		setLocationRelativeTo(null);			
		runSmokeview(d_datafile.getAbsolutePath());		
	}
	
	public void previewSmokeview()
	{
	  setMode(SV_PREVIEW_MODE);
		loadValues();
		setVisible(true);
		setLocationRelativeTo(null);
		// Preview also runs FDS first; Smokeview follows because loadValues selects the checkbox.
		startFDSExecution(d_datafile.getAbsolutePath(), 1);		
	}
	
	public void startFDS()
	{
	  // A second start is ignored while a run is active in this window.
	  if(d_fdsProcess != null)
	  {
	    return;
	  }
	  setMode(FDS_RUN_MODE);
		loadValues();
		setVisible(true);
		setLocationRelativeTo(null);
		startFDSExecution(d_datafile.getAbsolutePath(), 1);		
	}
	
	public void startFDSmpi(int nGrids)
	{
        if(d_fdsProcess != null)
          {
            return;
          }
	  setMode(FDS_MPI_RUN_MODE);
		loadValues();
		setVisible(true);
		setLocationRelativeTo(null);
                System.out.println("Starting fds_mpi for " + nGrids + " grids.");
		startFDSExecution(d_datafile.getAbsolutePath(), nGrids);		
	}
	
	public void saveLog()
	{
		guiFileChooser fileChooser = new guiFileChooser("log", "Log Files");
		fileChooser.setAcceptAllFileFilterUsed(true);
		
		int result = fileChooser.showSaveDialog(this);		
		if(result == JFileChooser.APPROVE_OPTION)
		{
			File chosen = fileChooser.getSelectedFile();

			try {
				PrintWriter out = new PrintWriter(new FileOutputStream(chosen));
				out.print(d_textArea.getText());
				out.close();
				
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, 
						Intl.__("An unknown error occurred trying to write the file."), 
						Intl.__("Error Writing File"),
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	public boolean close() {
      if (isRunning()) {
        if (JOptionPane.showConfirmDialog(
          this,
          Intl.__("Close and terminate FDS simulation?"),
          Intl.__("Simulation in Progress"),
          JOptionPane.OK_CANCEL_OPTION
        ) == JOptionPane.OK_OPTION) {
    	   killFDS();
        } else {
    	   return false;
        }
      }
  	
	  return super.close();
	}
	
	public void loadValues()
	{
		// Preview mode always selects running Smokeview, ignoring the stored preference.
		if(d_mode == SV_PREVIEW_MODE)
		{
			d_cbRunSV.setSelected(true);
			return;
		}
		
		if(Application.getApp().getPreference("RunSV") != null)
		{
			boolean val = Application.getApp().getBooleanPreference("RunSV");
			d_cbRunSV.setSelected(val);
		}
		else
			d_cbRunSV.setSelected(true);
	}
	
	/**
	 * Remove any stale stop file, run FDS and, if requested, Smokeview.
	 * 
	 * @param datafilePath absolute path of the datafile we are attempting
	 * 						to run
	 * @param nGrids number of processes for parallel FDS
	 */
	private void startFDSExecution(String datafilePath, int nGrids)
	{
	  //remove the stop file if it exists
	  File stopFile = getStopFile();
	  // A stop file left by an earlier gentleStop would end the new run at once, so it is deleted
	  // first.
	  if(stopFile.exists())
	  {
	    stopFile.delete();
	  }
          
	  //run FDS
	  int code = runFDS(datafilePath, nGrids);
	  System.out.println("FDS Exit Code: " + code);
	  
	  //if the FDS run completed and we selected to run Smokeview,
	  //do so
	  if(code == 0 && d_cbRunSV.isSelected())
		  runSmokeview(d_svFilename);
	}
	
	/**
	 * Make sure mpiexec accepts the registered credentials, asking the user
	 * for a password until it does or the user cancels.
	 * 
	 * @return true if mpiexec is authorized
	 */
	private boolean mpiAuth()
	{
		String mpiexecLoc = EltaBex.getApp().getMPIExecLocation();
		
		File execFile = new File(mpiexecLoc);
		if(!execFile.exists())
		{
			JOptionPane.showMessageDialog(
					Application.getApp().getActiveFrame(), 
					Intl.__("Cannot find program launcher (mpiexec.exe)."), 
					Intl.__("Error Lanuching FDS"), 
					JOptionPane.ERROR_MESSAGE);

			return false;
		}
	    
	    String[] cmdArray ={mpiexecLoc,
			     "-validate",
			     "-port",
			     EltaBex.getApp().getSmpdPort()};
	    boolean valid = false;
	    try
	      {
		String[] env = null;
		File f = execFile.getParentFile();
		  
		//check whether the registered credentials are accepted
		Process p = Runtime.getRuntime().exec(cmdArray, env, f);

		InputStream pin = p.getInputStream();
		InputStreamReader isr = new InputStreamReader(pin);
		BufferedReader br = new BufferedReader( isr );
		  
		// Only the first line of -validate output is checked, compared to "SUCCESS" without regard
		// to case.
		String validation = br.readLine();
		System.out.println(validation);
		    
		if(validation.equalsIgnoreCase("SUCCESS"))
		  {
		    valid = true;
		  }

		p.destroy();
		//if authorized
		if(valid)
		  {
		    return true;
		  }
		    
		// The same argument array is reused. Only the option in slot 1 changes between -validate,
		// -whoami and -register.
		cmdArray[1] ="-whoami";
		p = Runtime.getRuntime().exec(cmdArray, env, f);
		pin = p.getInputStream();
		isr = new InputStreamReader(pin);
		br = new BufferedReader( isr );
		  
		String output = null;
		String username = "";
		while ( (output = br.readLine()) != null)
		  {
		    System.out.println(output);
		    // The last line printed by -whoami is taken as the user name.
		    username = output;
		  }
		p.waitFor();
		System.out.println(username);
		  
		boolean firstTry = true;
		// Loops until -validate succeeds after a -register, or until the user cancels the dialog,
		// which returns false.
		while(!valid)
		  {
		    if (!firstTry)
		      {
			JOptionPane.showMessageDialog(
						      Application.getApp().getActiveFrame(), 
						      Intl.__("The password you entered is invalid."), 
						      Intl.__("Invalid Password"), 
						      JOptionPane.ERROR_MESSAGE);
		      }
		    PasswordDlg pwDlg = new PasswordDlg(Application.getApp().getActiveFrame(), username);
		    int ans = pwDlg.doModal();
		    if(ans != 1)
		      {
			return false;
		      }
		    char[] pw = pwDlg.getPassword();
		    //register password
		    cmdArray[1] ="-register";
		    p = Runtime.getRuntime().exec(cmdArray, env, f);
		    PrintWriter pw1 = new PrintWriter(p.getOutputStream());
		    pw1.println(username);
		    pw1.println(pw);
		    pw1.println(pw);
		    pw1.flush();
		    // The password characters are overwritten once written to the process, so the array no
		    // longer holds them.
		    Arrays.fill(pw,'0');
			
		    InputStream pin1 = p.getInputStream();
		    InputStreamReader isr1 = new InputStreamReader(pin1);
		    BufferedReader br1 = new BufferedReader( isr1 );
			
		    String output1 = null;
		    while ( (output1 = br1.readLine()) != null)
		      {
			System.out.println(output1);
		      }
			
		    p.waitFor();
		    System.out.println(username);
		    //try password again
			
		    cmdArray[1] ="-validate";
		    p = Runtime.getRuntime().exec(cmdArray, env, f);
		    InputStream pin2 = p.getInputStream();
		    InputStreamReader isr2 = new InputStreamReader(pin2);
		    BufferedReader br2 = new BufferedReader( isr2 );
			
		    String output2 = br2.readLine();
		    System.out.println(output2);
			
		    if(output2.equalsIgnoreCase("SUCCESS"))
		      {
			valid = true;
		      }
		    p.destroy();
		    firstTry = false;
		  }
		return valid;
	      }
	    catch ( Exception e )
	      {
		e.printStackTrace();
		JOptionPane.showMessageDialog(
					      Application.getApp().getActiveFrame(), 
					      Intl.__("An unknown error ocurred running mpiexec."), 
					      Intl.__("Authorization Error"), 
					      JOptionPane.ERROR_MESSAGE);
		return false;
	      }
	}
	
	/**
	 * Run FDS on the given datafile, executing FDS in the directory containing
	 * the datafile, and monitoring its execution.  This method will
	 * not return until FDS has finished execution.
	 * 
	 * @param datafilePath the absolute path to the datafile.
	 * @param nMesh number of processes for parallel FDS
	 * 
	 * @return the exit code for FDS.
	 */
        private int runFDS(String datafilePath, int nMesh) {
          String fdsLoc = EltaBex.getApp().getFDSLocation();
          String runfdsLoc = EltaBex.getApp().getRunFDSLocation();
          String fdsmpiLoc = EltaBex.getApp().getFDSMPILocation();
          String mpiexecLoc = EltaBex.getApp().getMPIExecLocation();

          
          if(fdsLoc == null) {
            JOptionPane.showMessageDialog(
              Application.getApp().getActiveFrame(),
              Intl.__(
                "The location for FDS has not yet been specified.  Please do so by"
              ) + nl + Intl.__(
                "going to \"File->Preferences.\""
              ),
              Intl.__("Invalid FDS File Specified"),
              JOptionPane.ERROR_MESSAGE
            );
            return -1;
          }
          
          String[] cmdArray = null;
          String execIcon="";
          if( ( d_mode == FDS_RUN_MODE ) || (d_mode == SV_PREVIEW_MODE ) ) {
        	  //FDS ICON
        	  execIcon = fdsLoc;
        	  File execFile = new File(fdsLoc);
        	  if(!execFile.exists()) {
        		  JOptionPane.showMessageDialog(Application.getApp().getActiveFrame(), 
        				  			Intl.__("The location specified for FDS is invalid.  Please specify a valid file by") + nl + 
        							Intl.__("going to \"File->Preferences.\""), 
        							Intl.__("Invalid FDS File Specified"), JOptionPane.ERROR_MESSAGE);
        		  return -1;
        	  }
        	  
        	  File runfdsFile = new File(runfdsLoc);
        	  if(!runfdsFile.exists()) {
        		  JOptionPane.showMessageDialog(Application.getApp().getActiveFrame(), 
        				  			Intl.__("Cannot find program launcher (runfds.exe)."), 
        				  			Intl.__("Error Lanuching FDS"), JOptionPane.ERROR_MESSAGE);
        		  return -1;
        		
        	  }
        	  
        	  cmdArray = new String[4];
        	  cmdArray[0] = runfdsLoc;
        	  cmdArray[1] = "/belownormal";
        	  cmdArray[2] = fdsLoc;
        	  // The path is quoted so that a directory containing spaces reaches FDS as one
        	  // argument.
        	  cmdArray[3] = "\"" + datafilePath + "\"";
          } 
          else if (d_mode == FDS_MPI_RUN_MODE) {
          //FDS_MPI ICON
        	  execIcon = fdsmpiLoc;
        	  if(!mpiAuth()) {
        		  println(Intl.__("Invalid username or password."));
        		  println(Intl.__("Parallel FDS was unable to start processes on this computer."));
        		  return -1;
        	  }
        	  File execFile = new File(fdsmpiLoc);
        	  if(!execFile.exists()) {
        		  JOptionPane.showMessageDialog(Application.getApp().getActiveFrame(), 
        				  			Intl.__("The location for FDS_MPI has not yet been specified.  Please do so by") + nl + 
        							Intl.__("going to \"File->Preferences.\""), 
        							Intl.__("Invalid FDS_MPI File Specified"), JOptionPane.ERROR_MESSAGE);
        		  return -1;
        	  }
        	  
        	  File mpiexecFile = new File(mpiexecLoc);
        	  if(!mpiexecFile.exists()) {
        		  JOptionPane.showMessageDialog(Application.getApp().getActiveFrame(), 
        				  Intl.__("Cannot find program launcher (mpiexec.exe)."), 
        				  Intl.__("Error Lanuching FDS"), JOptionPane.ERROR_MESSAGE);
        		  return -1;
        	  }
        	  
        	  
        	  cmdArray = new String[13];
			  cmdArray[0] = runfdsLoc;
			  cmdArray[1] = mpiexecLoc;
			  cmdArray[2] = "-noprompt";
			  cmdArray[3] = "-port";
			  cmdArray[4] = EltaBex.getApp().getSmpdPort();
			  cmdArray[5] = "-priority";
			  cmdArray[6] = "1:3";
			  cmdArray[7] = "-channel";
			  cmdArray[8] = "ssm";
			  cmdArray[9] = "-n";
			  cmdArray[10] = Integer.toString(nMesh);
			  cmdArray[11] = fdsmpiLoc;
	    	  cmdArray[12] = "\"" + datafilePath + "\"";
          }

          try {
            System.out.println();
          
            // run FDS
            String[] env = null;
            // FDS runs in the datafile's directory, which is where the stop file and the .smv file
            // are looked for.
            File f = (new File(datafilePath)).getParentFile();
            
            // Set before the process starts, so close() asks for confirmation as soon as FDS could
            // be running.
            setRunning(true);
                        
            Process p = Runtime.getRuntime().exec(cmdArray, env, f);
            Thread pd = new ProcessDestroyer(p);
            // The hook destroys FDS if the JVM exits while the run is still going. It is removed
            // after a normal exit.
            Runtime.getRuntime().addShutdownHook(pd);

            monitorProcess(p, "FDS", execIcon, FDSTextMonitor.class);
            
            // Assigned only after the monitors start. Until then killFDS, gentleStop and the start
            // guards see no process.
            d_fdsProcess = p;
            
            //allow the user to kill the execution of FDS
            d_kill.setEnabled(true);	
            d_stop.setEnabled(true);
            
            // Blocks the calling thread until FDS exits.
            int errorCode = p.waitFor();
            
            //disable both stoppage buttons
            d_kill.setEnabled(false);
            d_stop.setEnabled(false);
            
            //remove the process destroyer, we don't need destroy function invoked
            //multiple times
            Runtime.getRuntime().removeShutdownHook(pd);
            
            setRunning(false);
            stopMonitoring(p);
            
            d_fdsProcess = null;
          
            return errorCode;
        
          } catch(Exception e) { 
            e.printStackTrace();
            
            //display user friendly message
            JOptionPane.showMessageDialog(Application.getApp().getActiveFrame(), 
            			Intl.__("An unknown error ocurred while attempting to run FDS."), 
            			Intl.__("Error While Executing FDS"), JOptionPane.ERROR_MESSAGE);
            
            setRunning(false);
            return -1;
          }
        }

	/**
	 * Run Smokeview on the given file.  This method will not return until
	 * Smokeview has finished execution.
	 * 
	 * @param svPath the path of the file to open in Smokeview
	 * 
	 * @return the exit code for Smokeview
	 */
	private int runSmokeview(String svPath)
	{
		String smokeviewLoc = EltaBex.getApp().getSmokeviewLocation();

		File svFile = new File(smokeviewLoc);
		if(!svFile.exists())
		{
			
			JOptionPane.showMessageDialog(Application.getApp().getActiveFrame(), 
					Intl.__("The location specified for Smokeview is invalid.  Please specify a valid file by") + nl + 
					Intl.__("going to \"File->Preferences.\""), 
					Intl.__("Invalid Smokeview File Specified"), JOptionPane.ERROR_MESSAGE);
			
			return -1;
		}
			
		String[] cmdArray = new String[2];
		cmdArray[0] = smokeviewLoc;
		cmdArray[1] = svPath;
		
		try {
			// A null array, as used for FDS, makes Smokeview inherit this JVM's environment.
			String[] env = null;
			File f = (new File(svPath)).getParentFile();
			
			Process p = Runtime.getRuntime().exec(cmdArray, env, f);
			Thread pd = new ProcessDestroyer(p);
			Runtime.getRuntime().addShutdownHook(pd);
					
			monitorProcess(p, "Smokeview", smokeviewLoc, TextMonitor.class);
			
			int errorCode = p.waitFor();
			
			//if the state is new, then the hook hasn't been run, so remove it
			//as a shutdown hook
			if(pd.getState() == Thread.State.NEW)
				Runtime.getRuntime().removeShutdownHook(pd);
				
			stopMonitoring(p);
			
			//if we have finished execution and we were in a Smokeview mode, hide the
			//window
			if( (d_mode == SV_PREVIEW_MODE ||
				d_mode == SV_RUN_MODE) && errorCode == 0)
			{
				// Smokeview modes hide the window only on a zero exit code, so error output stays
				// visible.
				setVisible(false);
			}
			
			return errorCode;
		} catch (Exception e) {
			e.printStackTrace();
			
			//display user friendly message
			JOptionPane.showMessageDialog(Application.getApp().getActiveFrame(), 
					Intl.__("An unknown error ocurred while attempting to run FDS."), 
					Intl.__("Error While Executing FDS"), JOptionPane.ERROR_MESSAGE);
			
			return -1;
		}
	}

	/**
	 * Monitor a given process.  The output of the first monitored process is sent
	 * to the message window and displayed for the user; processes started while
	 * another one is shown are monitored without printing.
	 * 
	 * textMonitor class should have constructor:
	 * (FDSRunMonitor fdsMonitor, InputStream stream, Color textColor, boolean print)
	 * 
	 * @param p the process to be monitored
	 */
	private void monitorProcess(Process p, String exec, String execLoc, 
			Class<? extends TextMonitor> texType)
	{
		TextMonitor outMonitor;
		TextMonitor errorMonitor;
		
		//fire off threads for listening to both streams
		try
		{
			// Inner-class constructors take the enclosing FDSRunMonitor as a hidden first
			// parameter, so the reflected signature starts with FDSRunMonitor.class. The subclass
			// passed in must declare exactly (InputStream, Color, boolean) after it.
			Constructor cons = texType.getConstructor(FDSRunMonitor.class, InputStream.class, Color.class, boolean.class);
			// Only the first process gets printing monitors. stopMonitoring clears d_process, so a
			// process started after that one ends, such as Smokeview after FDS, is shown again.
			if(d_process == null)
			{
				print(nl + "Starting " + exec + ": " + execLoc + "..." + nl + nl);
				
				outMonitor = (TextMonitor) cons.newInstance(this, p.getInputStream(), Color.BLUE, true);
				errorMonitor = (TextMonitor) cons.newInstance(this, p.getErrorStream(), Color.RED, true);
			
				d_process = p;
			}
			else			
			{
				outMonitor = (TextMonitor) cons.newInstance(this, p.getInputStream(), Color.BLUE, false);
				errorMonitor = (TextMonitor) cons.newInstance(this, p.getErrorStream(), Color.RED, false);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			assert false;
			return;
		}
		
		// The map is synchronized because processes are added and removed from whichever thread
		// runs FDS or Smokeview.
		d_monitoredProcesses.put(p, new MonitoredProcess(p, outMonitor, errorMonitor));
		
		outMonitor.startMonitoring();						
		errorMonitor.startMonitoring();
	}
		
	/**
	 * Special thread class for destroying a running process on shutdown.
	 * 
	 */
	private class ProcessDestroyer extends Thread
	{
		private final Process process;
		
		public ProcessDestroyer(Process process)
		{
			this.process = process;
		}
		
		public void run()
		{
			// killFDS runs first so that FDS can exit on its own before destroy() forcibly ends
			// the process.
			killFDS();
			process.destroy();
		}
	}
	
	/**
	 * Kill a running instance of FDS and wait for it to exit.
	 * 
	 */
	public void killFDS()
	{
		if(d_fdsProcess == null)
			return;
		
		try {
            // send ctrl+c character to cleanly kill the process
			d_fdsProcess.getOutputStream().write(3);
			d_fdsProcess.getOutputStream().flush();
			
			d_fdsProcess.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	private File getStopFile()
	{
		File datafile = d_datafile.getParentFile();
		
		String fname = d_chid + ".stop";
		return new File(datafile, fname);
	}
	
	/**
	 * Ask FDS to stop by creating its stop file, then wait for it to exit.
	 */
	public void gentleStop()
	{
	  beginWaitCursor();
	  try
	  {
	    // FDS is asked to stop through a CHID.stop file in the datafile's directory, then waited
	    // on. The window is disabled with a wait cursor meanwhile.
	    getStopFile().createNewFile();
	    d_fdsProcess.waitFor();
	  }
	  catch (Exception e)
	  {
	    endWaitCursor();
	    return;
	  }

    endWaitCursor();
	}
	
	private void beginWaitCursor()
	{
      // Disables the root pane so that no button can be pressed while waiting.
      getRootPane().setEnabled(false);
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}
	
	private void endWaitCursor()
	{
      setCursor(Cursor.getDefaultCursor());
      getRootPane().setEnabled(true);
	}
	
	/**
	 * This method removes the given process from d_monitoredProcesses and 
	 * stops the monitoring threads associated with the given process.
	 * 
	 * @param p the process we no longer want to watch
	 */
	private void stopMonitoring(Process p)
	{
		MonitoredProcess proc = d_monitoredProcesses.remove(p);
		if(proc != null)
		{
			if(d_process == p)
				d_process = null;
			
			proc.d_errorMonitor.stopMonitoring();
			proc.d_outputMonitor.stopMonitoring();
		}
	}
	
	/**
	 * Redirect the given input stream, s1 to the given outputstream, s2.
	 * 
	 * @param s1 input stream where data is originating
	 * @param s2 output stream where data will be sent
	 * 
	 * @return true if the redirection was completed successfully, false otherwise
	 */
	public boolean redirectStream(OutputStream s2, InputStream s1)
	{		
		try {
			InputStreamReader isr = new InputStreamReader( s1 );
			BufferedReader br = new BufferedReader( isr );
			
			// The stream is closed after copying; false is returned if reading or writing throws.
			PrintWriter pw = new PrintWriter(s2);
			
			String output = null;
			while ( (output = br.readLine()) != null) {
				pw.println(output);
			}
			
			pw.flush();
			pw.close();
		} catch(Exception e) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Append text to the message window.
	 * 
	 * @param text
	 */
	public void print(String text) {
		d_textArea.append(text);
	}
	
	/**
	 * Append text to the message window, followed by a line break.
	 * 
	 * @param text
	 */
	public void println(String text) {
		d_textArea.append(text);
		d_textArea.append(nl);
	}
	
	/**
	 * Monitors the given process and captures output from it using an InputStream and
	 * displays it in the text area
	 * 
	 */
	public class TextMonitor extends Thread
	{
		private InputStream d_stream;
		private Color d_textColor;
		/**
		 * volatile, because it is cleared from other threads while run() reads it in its loop.
		 */
		protected volatile boolean d_running;
		private boolean d_print;
		
		public TextMonitor(InputStream stream, Color textColor, boolean print)
		{
      		d_running = true;
			
			d_stream = stream;
			d_textColor = textColor;
			d_print = print;
		}
		
		public void startMonitoring()
		{
			d_running = true;
			this.start();
		}
		
		public void stopMonitoring()
		{
		}
		
		public boolean isRunning() { return d_running; }
		
		/**
		 * Does nothing here; subclasses override it to react to each output line.
		 */
		protected void parseLine(String line) { }
		
		public void run()
		{
	      try {
	        InputStreamReader isr = new InputStreamReader(d_stream);
	        BufferedReader br = new BufferedReader(isr );
	        String output;
	        
	        // readLine blocks, so a cleared d_running takes effect only after the next line
	        // arrives or the stream closes.
	        while((d_running) && ((output = br.readLine()) != null))
	        {
	          if(d_print)
	            println(output);
	          parseLine(output);
	        }			
	        if(d_print)
	            print(nl);
	        
	        d_running = false;
	      }catch(Exception e) { }
		}
	}
	
	/**
	 * Sets the instance variables of the listener frame responsible for monitoring FDS.
	 * For example, the labels for progress and remaining and elapsed time.
	 */
	public class FDSTextMonitor extends FDSRunMonitor.TextMonitor implements ActionListener
	{
		private int d_remainingTime;
		private int d_timeElapsed;
		private StringTokenizer d_token;
		private long d_startTime = System.currentTimeMillis();
		private long d_checkTime ;
		private long d_prevTime = d_startTime;
		private double d_requiredTotal=0;
		private double d_requiredAvg = 0;
		private double d_count = 0;
		private double d_prevSimTime = 0;
		private double d_currentSimTime;
		private double d_e;
		private double d_required;
		
		public FDSTextMonitor(InputStream stream, Color textColor, boolean print)
		{
			super(stream, textColor, print);
			
			//initialize the elapsed time (we're starting the counter now)
			d_timeElapsed = 0;
			
			//fire off a timer so that the elapsed and approximate time can be calculated
			//the approximate time cannot be calculated until we have output from FDS
			//to do the calculation
			Timer t = new Timer(1000, this);
			t.start();		
		}		
		
		public void actionPerformed(ActionEvent e) {
			//we are counting down d_remainingTime
			if(d_remainingTime >= 0) {
				//hours, minutes, and seconds
				int h, m, s;
				
				// Shows the current value and then counts down once per tick. d_remainingTime
				// starts at 0, so it shows 0:00:00 and then goes to -1, which stops the countdown
				// until a "Time" line sets a new estimate.
				s = d_remainingTime--;
				
				// Splits seconds into h:mm:ss. Example: 3725 s is 1 h, 125 s, then 2 min, 5 s,
				// shown as "1:02:05".
				h = s / 3600;
				s = s - h * 3600;
				
				m = s / 60;
				s = s - m * 60;
				
				if(s < 0) {
					s = 0;
				}
				
				String str = "";
				
				str += h + ":";
				
				if(m >= 10)
					str += m + ":";
				else
					str += "0" + m + ":";
				
				if(s >= 10)
					str += s;
				else
					str += "0" + s;
				
				d_ammtRemLbl.setText(str);
			}
			
			//update the elapsed time counter - we're counting UP
			if(!d_endTime) {
				//hours, minutes, and seconds
				int h, m, s;
				
				s = d_timeElapsed++;
				
				h = s / 3600;
				s = s - h * 3600;
				
				m = s / 60;
				s = s - m * 60;
				
				String str = "";
				
				str += h + ":";
				
				if(m >= 10)
					str += m + ":";
				else
					str += "0" + m + ":";
				
				if(s >= 10)
					str += s;
				else
					str += "0" + s;
				
				d_ammtElapsedLbl.setText(str);
			}
			
			if(!d_running && d_remainingTime < 0)
				((Timer) e.getSource()).stop();
		}
		
	
		/**
		 * This method is called to stop the monitoring process.
		 *
		 */
		public void stopMonitoring() {
			d_running = false;
			// This clears the outer d_endTime, not a field of this monitor, so the frame's
			// elapsed-time display stops with it.
			d_endTime = true;
			d_remainingTime = 0;			
		}
		
		/**
		 * Calculates the progress and remaining time from a line of FDS output.
		 * A line starting with "Time" carries the current simulation time as its
		 * 6th token; it is used to update a moving average of the total run time.
		 *
		 * When a "STOP" token is found, the elapsed time counter is stopped.
		 */
		protected void parseLine(String line)
		{
			// The delimiters include the letter 's' and ':', so a trailing 's' on a number is
			// split off and never reaches new Double. Any word containing 's' is also broken into
			// pieces.
			d_token = new StringTokenizer(line, ",\t s:");
			
			//parse the text from FDS and update
			if (d_token.hasMoreTokens()) {
				
				String token = d_token.nextToken();
				
				if(token.equals("Time")) {
					//skip to the 5th token for time
					d_token.nextToken();
					d_token.nextToken();
					d_token.nextToken();
					d_token.nextToken();
					
					try
					{
						//take the 6th token for time
						d_checkTime = System.currentTimeMillis();
								
						String time = d_token.nextToken();
						// The value is converted to milliseconds, the same unit as d_endSimTime.
						d_currentSimTime = 1000.0 * (new Double(time)).doubleValue();
						
						
						int d_reqDelta = (int) (d_checkTime - d_prevTime);
						
						d_ammtProgStr = d_currentSimTime/1000.0 + "s / " + d_endSimTime / 1000.0 + "s";
						d_ammtProgLbl.setText(d_ammtProgStr);
						
						// A line with no simulated time since the last one gives no rate to extrapolate.
						if(d_currentSimTime == d_prevSimTime)
							return;
						
						d_count++;
						
						//double "e" is the time-weighted multiplier for the moving average
						//as defined more explicitly below in setting d_requiredAvg
						d_e = 2.0/(d_count+1.0);
								
					    // Extrapolates the total wall time in ms from the last interval. Example:
					    // 2000 ms of wall time for 500 ms of simulated time, with an end time of
					    // 600000 ms, gives 2000 * 600000 / 500 = 2400000 ms, or 40 minutes.
					    d_required = d_reqDelta*d_endSimTime/(d_currentSimTime - d_prevSimTime);
					    //moving average, that is, required = e*(new data) + (1-e)*(prevAve)
						//where "e" is the weighting coefficient (here e = 2/(numdates + 1))
						d_requiredTotal = d_e*d_required + (1-d_e)*d_requiredTotal;
						
						d_requiredAvg = d_requiredTotal	;		
						
						//remaining time in milliseconds
						int remaining = (int) (d_requiredAvg - (d_checkTime - d_startTime));
						
						//remaining time in seconds
						d_remainingTime = remaining / 1000;
						
						d_prevSimTime = d_currentSimTime;
						// Kept so that the next line measures only the interval since this one.
						d_prevTime = d_checkTime;
					}
					catch(Exception e)
					{
						System.out.println("Line in incorrect format\n" + line);
					}
				}
				else if (token.equals("STOP")) {
					//we're done!
					d_endTime = true;
				}
			}
		}

	  }
	 
		/**
		 * Pairs a process with its standard-output and standard-error monitors, so both can be
		 * stopped together.
		 */
		private static class MonitoredProcess
		{
			public Process d_process;
			public TextMonitor d_outputMonitor;
			public TextMonitor d_errorMonitor;
			
			public MonitoredProcess(Process p, TextMonitor outputMonitor, TextMonitor errorMonitor)
			{
				d_process = p;
				d_outputMonitor = outputMonitor;
				d_errorMonitor = errorMonitor;
			}
		}

}
