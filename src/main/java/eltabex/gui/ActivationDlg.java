/*
 * Swing dialog that shows this computer's host IDs and the current license state, and lets the
 * user obtain a license by online key activation, from a local license folder or from a license
 * server. Picking the folder or server option, or changing either location, calls refreshLicense.
 * That method blocks the dialog with the glass pane, restarts the license manager on a background
 * thread and then refreshes the status labels on the event thread. Online activation and the
 * install button copy a license file into the local folder and then take the same refresh path.
 * When the modal loop ends, doModal saves or reloads the preferences, restarts the license manager
 * if anything changed, and exits the application if it is still unlicensed.
 */
package eltabex.gui;

import static eltabex.Intl.__;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultHighlighter;

import eltabex.EltaBex;
import eltabex.EltaBexLM;
import eltabex.Win32Native;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiDialog;
import melvotra.gui.guiFileChooser;
import melvotra.gui.guiIntField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.gui.guiTextField;
import melvotra.io.CopyFile;
import melvotra.io.ExampleFileFilter;
import melvotra.util.OnlineLicenseReq;

/**
 * Modal licensing dialog; every change of license source is routed through the shared EltaBexLM,
 * so the labels always reflect the manager's state after the last restart.
 */
public class ActivationDlg extends guiDialog {
    /**
     * Status line; it is set by updateStatus and shows a transient "Checking" text while
     * refreshLicense runs.
     */
    private guiLabel d_status;
    /**
     * Long description from the license manager; updateStatus shows it in red while the product is
     * not authorized.
     */
    private MultiLineLabel d_details;

    /**
     * License manager shared with the caller; it is queried for status and closed and restarted by
     * restartLM.
     */
    private EltaBexLM d_lm;

    /**
     * The three radios are placed in one ButtonGroup, and restartLM checks only the server radio
     * to choose its location.
     */
    private guiRadioButton d_webRadio;
    private guiRadioButton d_dirRadio;
    private guiRadioButton d_srvRadio;

    private OnlineActivationPanel d_webPanel;
    private DirChooserPanel d_dirPanel;
    private SrvChooserPanel d_srvPanel;

    /**
     * Host IDs are held as a field so the Copy button's listener can select and copy them.
     */
    private MultiLineLabel hostid;

    /**
     * Preference keys for the two locations; the server key is also read directly by loadPrefs and
     * cleared by doModal to remember which source was chosen.
     */
    private final String d_dirPref = "EltaBex.licenseDir";
    private final String d_srvPref = "EltaBex.licenseServer";


    private static final Icon  OPEN_ICON = new ImageIcon( ClassLoader.getSystemResource( "melvotra/gui/graphics/Open16.gif"));
    
    /**
     * Handles the Activate button by sending the entered key and this machine's host ID to the
     * online service, then installing the returned license.
     */
    private class ActivateFreeTrial
        implements ActionListener
    {
        private guiTextField d_keyField;
        public ActivateFreeTrial( guiTextField keyField)
        {
            d_keyField = keyField;
        }

        public void actionPerformed( ActionEvent e)
        {
            // The cursor is restored in the finally block, so it goes back to normal even if
            // installing the license throws.
            Cursor prevCursor = getCursor();
            try
            {
                setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR));
                // keep only the hex digits of the entered key
                String authKey = d_keyField.getText().trim().toUpperCase().replaceAll( "[^0-9A-F]", "");

                OnlineLicenseReq.Response rsp = null;
                try
                {
                    // The platform's proxy settings are copied into the JVM's default proxy
                    // properties before the request, so the request uses the same proxy as the
                    // system.
                    Win32Native.setJVMDefaultProxyProps( Win32Native.getProxyConfig());
                    rsp = OnlineLicenseReq.getAuth( authKey,  d_lm.getHostID());
                }
                catch( ConnectException ex)
                {
                    ex.printStackTrace();
                    rsp = new OnlineLicenseReq.Response();
                    // A connection failure gets its own code, -10, so the error branch below can
                    // show the proxy hint instead of the generic text.
                    rsp.err = -10;
                }
                catch( Exception ex)
                {
                    ex.printStackTrace();
                    rsp = new OnlineLicenseReq.Response();
                    // Any other failure is turned into an error response, with the exception's
                    // class and message stored in the license field.
                    rsp.license = ex.getClass().getName() + ": " + ex.getLocalizedMessage();
                    rsp.err = -1;
                }


                // On error nothing is installed and the current license state is left unchanged.
                if( rsp.isError())
                {

                    String errMsg = rsp.getErrorString() + "\n" + __("For additional information, please contact Thunderhead Engineering.\n");
                    if( rsp.err == -10)
                    {
                        errMsg = rsp.getErrorString() + "\n" + __("Your computer may be behind a proxy server. \n To activate your license, please contact Thunderhead Engineering. \nAutomated activation is available at: http://www.melvotra.com/license/");
                    }
                    JOptionPane.showMessageDialog( ActivationDlg.this,
                                                   errMsg,
                                                   __("Online Authorization Failed"),
                                                   JOptionPane.INFORMATION_MESSAGE
                                                   );
                }
                else
                {

                    // AuthMessage is passed as the callback, so the result is reported only after
                    // the background license refresh has finished.
                    installLicenseFromString( rsp.getLicenseString(), new AuthMessage());
                }
            }
            finally
            {
                setCursor( prevCursor);
            }

        }
    }

    /**
     * Callback that reports the outcome of online activation once the license manager has been
     * restarted.
     */
    private class AuthMessage
        implements Runnable
    {
        public void run()
        {

            // If called off the event thread, it re-posts itself with invokeAndWait and returns,
            // so the dialog part below always runs on the event thread.
            if( !EventQueue.isDispatchThread())
            {

                try
                {
                    EventQueue.invokeAndWait( this);
                }
                catch( Exception ex)
                {
                    ex.printStackTrace();
                }
                return;
            }

            String msg = __("Authorization Failed");
            // A days-remaining value of 0 is shown as "Unlimited"; 30, for example, is shown as
            // "Days Remaining: 30".
            if( d_lm.isAuthorized())
            {
                int daysRemaining = d_lm.getDaysRemaining();

                String rem = (daysRemaining == 0) ? __("Unlimited")
                    : Integer.toString( daysRemaining);

                msg = __("Authorization Successful") + "\n"
                    + String.format( __("Days Remaining: %s"), rem);

                // The activated license now lives in the local folder, so the local option is
                // selected. setSelected fires no ActionEvent, so OptListener does not trigger a
                // second refresh.
                d_dirRadio.setSelected( true);
            }

            JOptionPane.showMessageDialog( ActivationDlg.this,
                                           msg,
                                           __("Online Authorization"),
                                           JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Header strip that paints a horizontal gradient, an optional icon at the right and a bold
     * title with an indented subtitle below it.
     */
    private static class TopBanner
        extends guiPanel
    {
        /**
         * The gradient runs from white at x=0 to light blue at x=500; because GradientPaint is
         * acyclic, a wider banner keeps the end color.
         */
        private Paint d_gradient = new GradientPaint( 0, 0, Color.WHITE,
                500, 0, new Color( 0.61f, 0.76f, 0.93f));

        private String d_title;
        private String d_subTitle;
        private Icon d_icon;

        public TopBanner()
        {
            super();

            setPreferredSize( new Dimension( 500, 59));
            d_title = null;
            d_subTitle = null;
            d_icon = null;
        }

        public void setTitle( String title)
        {
            d_title = title;
        }

        public void setSubTitle( String subTitle)
        {
            d_subTitle = subTitle;
        }

        public void setIcon( Icon icon)
        {
            d_icon = icon;
        }

        /**
         * setTitle and setSubTitle must both be given non-null strings before the first paint,
         * because Graphics2D.drawString rejects a null string.
         */
        public void paintComponent( Graphics g)
        {
            super.paintComponent( g);

            Graphics2D g2D = (Graphics2D )g;

            g2D.setPaint( d_gradient);
            g2D.fillRect( 0, 0, getWidth(), getHeight());

            if( d_icon != null)
            {

                int w = d_icon.getIconWidth();
                int h = d_icon.getIconHeight();

                // The icon is centered vertically, and its gap to the right edge equals its gap to
                // the top. For a 59-pixel-high banner with a 48-pixel icon, the offset is 5 and x
                // is width-53. If the icon is taller than the banner, the right gap falls back to
                // 8.
                int offset = (getHeight() - h) / 2;

                int x = getWidth() - (offset > 0 ? offset : 8) - w;
                int y = offset;

                d_icon.paintIcon( this, g2D, x, y);
            }


            g2D.setFont( getFont());
            Rectangle2D r2D = g2D.getFontMetrics().
                getStringBounds( "M", g2D);
            g2D.setColor( Color.black);

            // Text positions are scaled from the bounds of "M". With a 10x15 box, the title is
            // drawn at (20,22), and the subtitle is indented to x=40 at y=22+18=40.
            int x = (int )r2D.getWidth() * 2;
            int y = (int )r2D.getHeight() * 3 / 2;

            g2D.setFont( getFont().deriveFont( Font.BOLD));
            g2D.drawString( d_title, x, y);


            x += (int )r2D.getWidth() * 2;
            y += (int )r2D.getHeight() * 5 / 4;
            g2D.setFont( getFont());
            g2D.drawString( d_subTitle, x, y);
        }
    }


    // swallows mouse events on the glass pane while the license is checked
    private static final MouseListener MOUSE_TRAP = new MouseAdapter(){};

    /**
     * The constructor builds the whole layout, then loadPrefs picks the folder or server option.
     * If no license is active, it overrides that choice with online activation so the user starts
     * there. It finally fills the status labels and packs the dialog.
     */
    public ActivationDlg( JFrame frame, EltaBexLM lm)
    {
        super( frame, __("EltaBex"), 9);

        d_status = null;
        d_details = null;

        d_lm = lm;

        guiPanel pane = getDialogPane();


        EltaBex app = (EltaBex )Application.getApp();


        TitleSeparator hostLabel = new TitleSeparator( __("Computer Information"));
        hostid = new MultiLineLabel( d_lm.getHostIDs());
        // A highlighter is set so that selectAll shows visibly on this label before copying.
        hostid.setHighlighter( new DefaultHighlighter());
        Icon copyIcon = new ImageIcon( ClassLoader.getSystemResource( "melvotra/gui/graphics/Copy16.gif"));
        JButton copyHost = new JButton( __("Copy"), copyIcon);
        // Selects all the host ID text and copies it to the system clipboard, so the user can
        // paste it when requesting a license.
        copyHost.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e)
                {
                    hostid.selectAll();
                    hostid.copy();
                }
            });

        TitleSeparator actLabel = new TitleSeparator( __("Activation Method"));

        d_webRadio = new guiRadioButton( __("Online Activation"));
        
        d_webPanel = new OnlineActivationPanel();
        d_webPanel.linkStatus( d_webRadio);

        d_dirRadio = new guiRadioButton( __("Local License"));

        guiTextField dirTF = new guiTextField( d_lm.getLicenseLocation());

        d_srvRadio = new guiRadioButton( __("License Server"));

        guiTextField srvTF = new guiTextField( d_lm.getLicenseLocation());

        d_dirPanel = new DirChooserPanel( this, d_dirPref, __("License Location:"));
        d_dirPanel.linkStatus( d_dirRadio);
        d_srvPanel = new SrvChooserPanel( this, d_srvPref, __("Server:"));
        d_srvPanel.linkStatus( d_srvRadio);

        TitleSeparator licLabel = new TitleSeparator( __("Current License"));

        guiLabel statusLabel = new guiLabel( __("Status:"));
        d_status = new guiLabel( __("Not Licensed"));

        JButton installLicenseButton = new JButton( __("Install License File..."));
        installLicenseButton.addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent evt)
                {
                    installLicenseFile( null );
                }
            });

        // The install button is tied to the local-license radio, because installing always copies
        // into the local folder.
        LinkStatus.link( d_dirRadio, new Component[] { installLicenseButton});

        guiLabel detailsLabel = new guiLabel( __("Details:"));
        // This text is replaced by updateStatus at the end of the constructor.
        d_details = new MultiLineLabel( "more stuff\nhere...");


        ButtonGroup grp = new ButtonGroup();
        grp.add( d_dirRadio);
        grp.add( d_srvRadio);
        grp.add( d_webRadio);

        // Only the folder and server radios restart the license manager when clicked. Choosing
        // online activation does nothing until Activate is pressed.
        OptListener optLsnr = new OptListener();
        d_dirRadio.addActionListener( optLsnr);
        d_srvRadio.addActionListener( optLsnr);




        TopBanner topBanner = new TopBanner();
        topBanner.setTitle( __("Licensing and Activation"));
        topBanner.setSubTitle( "");


        pane.setLayout( new GridBagLayout());
        // Dialog rows, top to bottom: banner, host heading, host IDs with the Copy button in
        // column 3, method heading, options panel, license heading, status panel.
        GridBagUtil.add( pane, topBanner, 
                         0, 0, 4, 1,
                         -12, -12, 12, -12
                         );
        GridBagUtil.add( pane, hostLabel,
                         0, 1, 4, 1,
                         0, 0, 12, 0
                         );
        GridBagUtil.add( pane, hostid, 
                         0, 2, 3, 1,
                         0, 18, 12, 0,
                         2, 100.0, 1.0
                         );
        GridBagUtil.add( pane, copyHost, 
                         3, 2, 1, 1,
                         0, 0, 12, 0,
                         0, 1.0, 1.0
                         );
        GridBagUtil.add( pane, actLabel, 
                         0, 3, 4, 1,
                         0, 0, 12, 0
                         );
        guiPanel options = new guiPanel();
        options.setLayout( new GridBagLayout());
        // The row counter is passed through each addToPanel call, which returns the next free row,
        // so each group stacks below the previous one.
        int y = 0;
        GridBagUtil.add( options, d_webRadio,
                         0, y++, 4, 1,
                         0, 18, 3, 0
                         );
        y = d_webPanel.addToPanel( options, y);
        GridBagUtil.add( options, d_dirRadio,
                         0, y++, 4, 1,
                         0, 18, 3, 0
                         );
        y = d_dirPanel.addToPanel( options, 4);
        GridBagUtil.add( options, installLicenseButton,
                         1, y++, 4, 1,
                         0, 0, 6, 0,
                         0, 1, 1.0
                         );
        GridBagUtil.add( options, d_srvRadio,
                         0, y++, 4, 1,
                         0, 18, 3, 0
                         );
        d_srvPanel.addToPanel( options, y);
        GridBagUtil.add( pane, options,
                         0, 4, 4, 1,
                         0, 0, 0, 0
                         );

        GridBagUtil.add( pane, licLabel, 
                         0, 5, 4, 1,
                         0, 0, 12, 0
                         );

        guiPanel status = new guiPanel();
        status.setLayout( new GridBagLayout());
        GridBagUtil.add( status, statusLabel, 
                         0, 1, 1, 1,
                         0, 12, 12, 0
                         );
        GridBagUtil.add( status, d_status, 
                         1, 1, 1, 1,
                         0, 12, 12, 0,
                         2, 100.0, 1.0
                         );
        GridBagUtil.add( status, detailsLabel,
                         0, 2, 1, 1,
                         0, 12, 12, 0
                         );
        GridBagUtil.add( status, d_details,
                         1, 2, 1, 1,
                         0, 12, 12, 0,
                         1, 100.0, 1.0
                         );
        GridBagUtil.add( pane, status,
                         0, 6, 4, 1,
                         0, 0, 0, 0,
                         1, 100.0, 100.0
                         );

        // The order matters: the saved source is restored first, and online activation is selected
        // afterwards only when no license is active.
        loadPrefs();

        if( !d_lm.isAuthorized())
        {
            d_webRadio.setSelected( true);
        }

        updateStatus();

        pack();
    }

    /**
     * Edits a license-server location stored as "port@host"; the text field is read-only, so it
     * changes only through the getServer dialog.
     */
    private class SrvChooserPanel
    {
        private final String d_preferenceKey;
        private final guiLabel d_label;
        private final guiTextField d_locationTF;
        private final JButton d_locationBtn;

        public SrvChooserPanel( final guiDialog parent, String pref, String label)
        {
            d_preferenceKey = pref;
            d_label = new guiLabel( label);
            d_locationTF = new guiTextField();
            d_locationTF.setEditable( false);
            d_locationTF.setColumns(30);
            d_locationBtn = new JButton( "...");
            d_locationBtn.addActionListener( new ActionListener()
                {
                    public void actionPerformed( ActionEvent evt)
                    {
                        getServer( parent);
                    }
                });
        }

        /**
         * Places the label, field and "..." button on a single row and returns the next row index;
         * for y=5 it returns 6.
         */
        public int addToPanel( guiPanel pane, int y)
        {
            int cy = y;
            GridBagUtil.add( pane, d_label, 
                                 0, cy, 1, 1,
                                0, 38, 12, 6,
                                0, 0.0, 0.0, 17
                                );
            GridBagUtil.add( pane, d_locationTF,
                             1, cy, 2, 1,
                             0, 0, 12, 6,
                             2, 1.0, 0.0, 17
                             );
            GridBagUtil.add( pane, d_locationBtn,
                             3, cy++, 1, 1,
                             0, 0, 12, 0,
                             0, 0.0, 0.0, 13
                             );

            return cy;
        }

        /**
         * A missing preference loads as an empty location.
         */
        public void load( EltaBex app)
        {
            String pref = app.getPreference( d_preferenceKey);
            if( pref == null)
            {
                pref = "";
            }
            d_locationTF.setText( pref);
        }


        public void save( EltaBex app)
        {
            String pref = d_locationTF.getText();
            app.setPreference( d_preferenceKey, pref);
        }

        public String getLicenseSrv()
        {
            return d_locationTF.getText();
        }

        public void linkStatus( guiRadioButton btn)
        {
            LinkStatus.link( btn, new Component[] {
                d_label,
                d_locationTF,
                d_locationBtn
            });
        }

        /**
         * Splits the current "port@host" text at the first '@'. "52100@srv" gives port 52100 and
         * host srv. "srv" gives host srv with the default port. "x@srv" keeps the default port
         * because the number does not parse. An empty field gives an empty host.
         */
        public void getServer( guiDialog parent)
        {
            String defaultSrv = "localhost";
            int defaultPort = 52100;

            String licsrv = d_locationTF.getText();

            String host = defaultSrv;
            int port = defaultPort;

            // location is stored as "port@host"
            String[] words = licsrv.split( "@", 2);
            if( words.length == 1)
            {

                host = words[0];
            }
            else
            {
                try
                {
                    port = Integer.parseInt( words[0]);
                }
                catch( NumberFormatException ex)
                {

                }

                host = words[1];
            }

            // Separate modal editor with a host field and an integer port field, pre-filled from
            // the parsed values.
            final guiDialog dlg = new guiDialog( EltaBex.getApp().getMainFrame(),
                                                 __("License Server"),
                                                 9
                                                 );

            guiPanel pane = dlg.getDialogPane();

            guiLabel hostLabel = new guiLabel( __("Server:"));
            guiLabel portLabel = new guiLabel( __("Port:"));

            guiTextField hostTF = new guiTextField( host);
            hostTF.setColumns( 20);
            guiIntField portTF = new guiIntField( port);
            portTF.setColumns( 20);

            pane.setLayout( new GridBagLayout());
            int y = 0;
            
            GridBagUtil.add( pane, hostLabel, 
                             0, y, 1, 1,
                             0, 0, 12, 6,
                             0, 0.0, 0.0, 17
                             );
            GridBagUtil.add( pane, hostTF,
                             1, y++, 1, 1,
                             0, 0, 12, 0,
                             0, 0.0, 0.0, 17
                             );
            GridBagUtil.add( pane, portLabel, 
                             0, y, 1, 1,
                             0, 0, 0, 6,
                             0, 0.0, 0.0, 17
                             );
            GridBagUtil.add( pane, portTF,
                             1, y++, 1, 1,
                             0, 0, 0, 0,
                             0, 0.0, 0.0, 17
                             );

            // A result of 1 is treated as OK: the location is rebuilt as "port@host" and the
            // license manager is restarted with it. On any other result the field is left
            // unchanged.
            if( dlg.doModal() == 1)
            {
                d_locationTF.setText( portTF.getValue() + "@" +
                                      hostTF.getValue());

                refreshLicense( null );
            }
        }

    }
    /**
     * Edits the local license folder path in a read-only field that changes only through the
     * directory chooser.
     */
    private class DirChooserPanel
    {
        private String d_preferenceKey = "";
        private final guiLabel d_label;
        private final guiTextField d_locationTF;
        private final JButton d_locationBtn;

        public DirChooserPanel( final Component parent, String pref, String label)
        {
            d_label = new guiLabel( label);
            d_preferenceKey = pref;
            d_locationTF = new guiTextField();
            d_locationTF.setEditable( false );
            d_locationTF.setColumns(30);
            d_locationBtn = new JButton( "...");
            d_locationBtn.addActionListener( new ActionListener()
                {
                    public void actionPerformed( ActionEvent evt)
                    {
                        getFile( parent);
                    }
                });
        }

        /**
         * Places the label and path field on one row and returns y+1. The "..." button is not
         * placed by this method.
         */
        public int addToPanel( guiPanel pane, int y)
        {
            int cy = y;
            GridBagUtil.add( pane, d_label, 
                             0, cy, 1, 1,
                             0, 38, 6, 6,
                             0, 0.0, 0.0, 17
                             );
            GridBagUtil.add( pane, d_locationTF,
                             1, cy++, 2, 1,
                             0, 0, 6, 6,
                             2, 10.0, 0.0, 17
                             );

            return cy;
        }

        public void load( EltaBex app)
        {
            String pref = app.getPreference( d_preferenceKey);
            if( pref == null)
            {
                pref = "";
            }
            d_locationTF.setText( pref);
        }


        public void save( EltaBex app)
        {
            String pref = d_locationTF.getText();
            app.setPreference( d_preferenceKey, pref);
        }

        public String getLicenseDir()
        {
            return d_locationTF.getText();
        }

        public void linkStatus( guiRadioButton btn)
        {
            LinkStatus.link( btn, new Component[] {
                d_label,
                d_locationTF,
                d_locationBtn
            });
        }

        /**
         * Opens a chooser limited to existing directories, started at the parent of the current
         * path with the current path preselected. On approval it stores the absolute path and
         * restarts the license manager.
         */
        public void getFile( Component parent)
        {

            guiFileChooser fileDlg = new guiFileChooser();

            fileDlg.setFileSelectionMode( guiFileChooser.DIRECTORIES_ONLY);

            fileDlg.setMustExist( true);

            File sel = new File( d_locationTF.getText());

            fileDlg.setCurrentDirectory( sel.getParentFile() );
            fileDlg.setSelectedFile( sel );

            if( fileDlg.showOpenDialog( parent) == guiFileChooser.APPROVE_OPTION)
            {
                File licDir = fileDlg.getSelectedFile();
                d_locationTF.setText( licDir.getAbsolutePath());
                refreshLicense( null );
            }
        }

    }

    /**
     * Key field and Activate button for online activation. addToPanel uses two rows, so for y=1 it
     * returns 3.
     */
    private class OnlineActivationPanel
    {
        private guiLabel d_label;
        private guiTextField d_keyTF;
        private JButton d_activate;

        public OnlineActivationPanel()
        {

            d_label = new guiLabel( __("Key:"));
            d_keyTF = new guiTextField( "");
            d_activate = new JButton( __("Activate"));

            // The listener reads the key field when the button is clicked, not when it is built.
            d_activate.addActionListener( new ActivateFreeTrial(d_keyTF));
        }

        public int addToPanel( guiPanel pane, int y)
        {
            int cy = y;
            GridBagUtil.add( pane, d_label, 
                             0, cy, 1, 1,
                             0, 38, 6, 6,
                             0, 0.0, 0.0, 17
                             );

            GridBagUtil.add( pane, d_keyTF,
                             1, cy, 2, 1,
                             0, 0, 6, 6,
                             2, 10.0, 0.0, 17
                             );
            cy++;
            GridBagUtil.add( pane, d_activate,
                             1, cy++, 1, 1,
                             0, 0, 6, 6,
                             0, 0.0, 0.0, 17
                             );
            return cy;

        }

        public void linkStatus( guiRadioButton btn)
        {
            LinkStatus.link( btn, new Component[] {
                d_label,
                d_keyTF,
                d_activate
            });
        }
    };


    /**
     * Fills both location fields from the saved preferences. A non-empty saved server selects the
     * server option; otherwise the local folder is selected. setSelected fires no ActionEvent, so
     * loading does not trigger a refresh.
     */
    private void loadPrefs()
    {
        EltaBex app = (EltaBex )Application.getApp();

        d_dirPanel.load( app);
        d_srvPanel.load( app);

        String p = app.getPreference( d_srvPref);
        if( p != null && !p.isEmpty())
        {
            d_srvRadio.setSelected( true);
        }
        else
        {
            d_dirRadio.setSelected( true);
        }
    }


    /**
     * The status text is checked in priority order: authorized, then waiting in the queue, then
     * not licensed. The details turn red whenever the product is not authorized, which includes
     * the queued case.
     */
    private void updateStatus()
    {
        if( d_lm.isAuthorized())
        {
            d_status.setText( __("Licensed"));
        }
        else if( d_lm.inQueue())
        {
            d_status.setText( __("Licensed (Waiting in Queue)"));
        }
        else
        {
            d_status.setText( __("Not Licensed"));
        }

        d_details.setText( d_lm.getDescription());
        if( !d_lm.isAuthorized())
        {
            d_details.setForeground( Color.red);
        }
        else
        {
            d_details.setForeground( Color.black);
        }

        // The dialog is repacked because the description's length can change its preferred size.
        pack();



        System.out.println( d_lm.getLicenseLocation());
    }

    /**
     * Must be called on the event thread. It marks the dialog modified, so that doModal restarts
     * the license manager again with the final choice, and it shows a busy state. A null callback
     * means nothing extra runs after the status is refreshed.
     */
    private void refreshLicense( final Runnable onUpdateStatus)
    {
        setModified( true);

        d_status.setText( __("Checking for License..."));
        d_details.setText( "");

        JRootPane rootPane = getRootPane();
        rootPane.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR));

        Component glassPane = rootPane.getGlassPane();
        // A visible glass pane takes mouse events only when it has a mouse listener, so adding the
        // empty listener blocks clicks on the dialog until the restart finishes.
        glassPane.addMouseListener( MOUSE_TRAP);
        glassPane.setVisible( true);

        // restart the license manager off the event thread, then update the UI
        Thread th = new Thread()
            {
                public void run()
                {
                    restartLM();
                    // The cleanup, the status refresh and the callback all run on the event thread
                    // after restartLM returns, so the callback sees the new license state.
                    SwingUtilities.invokeLater( new Runnable()
                        {
                            public void run()
                            {
                                JRootPane rootPane = getRootPane();
                                rootPane.setCursor( Cursor.getDefaultCursor());

                                Component glassPane = rootPane.getGlassPane();
                                glassPane.removeMouseListener( MOUSE_TRAP);
                                glassPane.setVisible( false);

                                updateStatus();

                                if( onUpdateStatus != null)
                                    onUpdateStatus.run();                                    
                            }
                        });
                }
            };

        th.start();       
    }

    /**
     * The server text is used only when the server option is selected. For the folder and online
     * options the local folder path is used. The manager is closed before it is started with that
     * location.
     */
    private void restartLM()
    {
        String licenseFile = "";

        String licenseSrv;
        if( d_srvRadio.isSelected())
            licenseSrv = d_srvPanel.getLicenseSrv();
        else
            licenseSrv = d_dirPanel.getLicenseDir();

        d_lm.closeLM();

        d_lm.startLM( licenseSrv);
    }

    /**
     * Shared by the folder and server radios; any click restarts the license manager with the
     * newly chosen source.
     */
    private class OptListener
        implements ActionListener
    {
        public void actionPerformed( ActionEvent e)
        {
            refreshLicense( null );
        }
    }

    /**
     * Clears the modified flag before the modal loop, so only changes made during this session
     * trigger the final restart.
     */
    public int doModal()
    {
        setModified( false);

        int status = super.doModal();

        EltaBex app = (EltaBex )Application.getApp();

        if( status == 1)
        {

            d_dirPanel.save( app);

            if( d_srvRadio.isSelected())
            {

                d_srvPanel.save( app);
            }
            else
            {

                d_dirPanel.save( app);
                // Clearing the server preference makes loadPrefs select the local option next
                // time.
                app.setPreference( d_srvPref, "");

            }
        }
        else
        {
            // On cancel, the saved locations and option are reloaded into the controls. The
            // restart below then returns the license manager to that saved state.
            loadPrefs();
        }

        if( isModified())
        {
            // This restart runs on the caller's thread and blocks until the license manager has
            // started.
            restartLM();
        }

        // An unauthorized state after the dialog closes ends the application: the user is told,
        // the app quits, and the JVM exits.
        if( !d_lm.isAuthorized())
        {

            JOptionPane.showMessageDialog( null,
                                           __("EltaBex is not Licensed and will close."),
                                           __("EltaBex (Unlicensed)"),
                                           JOptionPane.ERROR_MESSAGE);

            app.quit();
            System.exit( 0);
        }


        return status;
    }

    /**
     * Writes the license text to a temp file named "eltabex" followed by a two-digit year, month,
     * day, hour, minute and second and ".lic". The file is marked for deletion at JVM exit and
     * then installed like a user-chosen file.
     */
    private void installLicenseFromString( String licenseStr, Runnable runMe)
    {
        try
        {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat fmt = new SimpleDateFormat( "yyMMddHHmmss");
            String now = fmt.format( c.getTime());

            String tempdir = System.getProperty( "java.io.tmpdir");

            File licFile = new File( tempdir, "eltabex" + now + ".lic");
            licFile.deleteOnExit();

            // PrintWriter(File) throws FileNotFoundException, a kind of IOException, so the catch
            // below handles a temp file that cannot be created.
            PrintWriter out = new PrintWriter( licFile);
            out.println( licenseStr);
            out.close();

            installLicenseFile( licFile, runMe);

        }
        catch( IOException ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Copies the file into the local license folder under its own name, creating the folder if
     * needed, and then restarts the license manager. If the copy fails, an error is shown and no
     * refresh happens, so runMe is never run.
     */
    private void installLicenseFile( File file, Runnable runMe)
    {
        File destDir = new File( d_dirPanel.getLicenseDir());
        File destFile = new File( d_dirPanel.getLicenseDir(), file.getName());

        try
        {
            if( !destDir.exists())
            {
                destDir.mkdirs();
            }

            CopyFile.copy( file, destFile);

            refreshLicense( runMe);
        }
        catch( IOException ex)
        {
            JOptionPane.showMessageDialog( this,
                                           __("Could not copy license file to Local License folder."), 
                                           __("License Copy Error"), 
                                           JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }

    /**
     * Lets the user pick a license file; the ".lic" filter is selected but "all files" stays
     * available. Cancelling does nothing, and approving hands the file to the copy-and-refresh
     * path.
     */
    private void installLicenseFile( Runnable runMe)
    {

        guiFileChooser fc = new guiFileChooser();

        ExampleFileFilter filter = new ExampleFileFilter( "lic", __("License Files"));

        fc.addChoosableFileFilter( filter);
        fc.setAcceptAllFileFilterUsed( true);

        fc.setFileFilter( filter);
        fc.setMustExist( true);

        int status = fc.showOpenDialog( this);
        if( status == guiFileChooser.APPROVE_OPTION)
        {
            File licenseFile = fc.getSelectedFile();
            installLicenseFile( licenseFile, runMe);
        }
    }

}
