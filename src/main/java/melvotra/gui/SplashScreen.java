package melvotra.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;

/**
 * A utility class to display a splash screen image.  Provides functions
 * to display the screen, bring it to the front, maintain it until closed by
 * a mouse click or a call to hideSplash.  Either use this programmatically
 * or use it in your main application program:<pre>
   private final static String SplashScreenUrl = "resources/splashcard.png";
   public static void main(String[] args) {

    URL url = MainWindow.class.getClassLoader().getResource(SplashScreenUrl);
    SplashScreen screen = new SplashScreen(url);

    ...(create/initialize your app)...

    screen.hideSplash();
   }
   </pre>
 */
public class SplashScreen {

  /**
   * 7000 ms is 7 seconds.
   */
  private static final int DefaultMillisVisible = 7000;

  private JWindow d_splash;
  private URL d_imageURL;
  private int d_minMillisVisible;
  private int d_hideCount = 0;

  public SplashScreen(URL imageURL) {
    this(imageURL, DefaultMillisVisible);
  }

  public SplashScreen(URL imageURL, int minMillisecondsVisible) {
    super();
    d_imageURL = imageURL;
    d_minMillisVisible = minMillisecondsVisible;
    // The constructor shows the window immediately.
    showSplash();
    Timer timer = new Timer(d_minMillisVisible, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        hideSplash();
      }
    });
    timer.setRepeats(false);
    timer.start();
  }

  /**
   * Display the splash screen centered on the screen; a mouse click hides it
   */
  public void showSplash() {
    // Each call creates a new window and disposes any earlier one.
    if ( d_splash != null ) {
      d_splash.dispose();
    }
    d_splash = new JWindow();

    JLabel c = new JLabel( new ImageIcon( Toolkit.getDefaultToolkit().createImage( d_imageURL)));
    c.setBorder(BorderFactory.createLineBorder(Color.black));
    d_splash.getContentPane().add(c);

    // Display it
    d_splash.pack();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Centers the window. For example, a screen 1920 wide and a window 400 wide give x = 960 - 200
    // = 760.
    d_splash.setLocation(screenSize.width / 2 - (d_splash.getSize().width / 2),
                              screenSize.height / 2 - (d_splash.getSize().height / 2));
    d_splash.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        hideSplash();
      }
    });
    d_splash.setVisible(true);
  }

  public void toFront() {
    // Needs the splash still shown. After hideSplash, d_splash is null.
    d_splash.toFront();
  }

  public void hideSplash() {
    d_hideCount++;
    // The constructor's timer counts as one call, so the splash stays until two of the timer, the
    // application and a click have asked to hide it. A later call finds d_splash null and only
    // increments the count.
    if ( d_hideCount > 1 && d_splash != null ) {
      d_splash.setVisible(false);
      d_splash.dispose();
      d_splash = null;
    }
  }
}
