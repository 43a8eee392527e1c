package melvotra.gui;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Extends equivalent Swing component to provide Document-View interface added
 * on to Swing JFrame. Also provides methods for sizing the frame proportional
 * to the screen.
 */
public class guiFrame extends JFrame
{

    // DATA -------------------------------------------------------------------


    private View d_view;
    private Command d_closeCommand;


    // CTOR/DTOR --------------------------------------------------------------


    public guiFrame()
    {
        this(null);
    }


    public guiFrame(String name)
    {
        super(name);

        // DO_NOTHING_ON_CLOSE sends the window's close button through close(), which can veto.
        // Otherwise Swing would hide or dispose the frame whatever the view answers.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
                              public void windowActivated(WindowEvent e) {
                                  // Activating the frame makes its view the application's active
                                  // view. This is null until setView() is called.
                                  Application.getApp().setActiveView(d_view);
                              }

                              public void windowClosing(WindowEvent e) {
                                  close();
                              }
                          } );
    }


    // METHODS ----------------------------------------------------------------


    public boolean close()
    {
        // A close command replaces the default path entirely. The view is not asked, the document
        // is not touched and the frame is not disposed here. The result is false when the command
        // breaks the chain.
        if (d_closeCommand != null) {
            d_closeCommand.execute();
            if (d_closeCommand.breakCommandChain())
                return false;
            return true;
        }
        // If the view refuses to close, the frame stays open and the view stays registered with
        // the document.
        if (d_view != null) {
            if (!d_view.close())
                return false;
            Document doc = Application.getApp().getDocument();
            doc.removeView(d_view);
        }
        dispose();
        return true;
    }


    /**
     * Every dispose, including the one from close(), first removes this frame from the
     * application, then releases the window.
     */
    public void dispose()
    {
        Application.getApp().removeFrame(this);
        super.dispose();
    }


    /**
     * Size the window to the given fraction of the screen, with the
     * appropriate aspect ratio. A non-positive fraction iconifies the window
     * and a fraction above one maximizes it.
     */
    public void setSize(double f)
    {
        // Example: f = 0.5 on a 1080-pixel-high screen gives h = 540 and w = 720, a 4:3 window.
        // The width is not limited to the screen width.
        if (f <= 0.0) {
            setExtendedState(JFrame.ICONIFIED);
            return;
        }
        if (f > 1) {
            setExtendedState(JFrame.MAXIMIZED_BOTH);
            return;
        }
        setExtendedState(JFrame.NORMAL);
        Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
        int h = (int)(f * scrSize.height);
        int w = 4*h/3;
        setSize(w, h);
    }


    /**
     * Place the window in the center of the screen
     */
    public void center()
    {
        setLocationRelativeTo(null);
    }


    public void setView(View view)
    {
        d_view = view;
    }


    public View getView()
    {
        return d_view;
    }


    public void setCloseCommand(Command command)
    {
        d_closeCommand = command;
    }

}
