/*
 * Builds a license reminder dialog. It shows an image with a link, a header, welcome and notice
 * text, and a bar of days used out of a trial limit. The constructor does all the work: it creates
 * the widgets and nests them in grid-bag panels. It wires the Register button to an activation
 * dialog and the OK button to hiding the prompt.
 */
package eltabex.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import eltabex.EltaBexLM;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiURLLabel;

/**
 * Customized prompt
 */

public class LicensePrompt extends guiDialog {
    
    /**
     * May be null; the Register button then only logs an error and the prompt stays open.
     */
    private final EltaBexLM d_lm;
        
    
    private JProgressBar progressBar;
    
    private guiLabel labelImg;
    private guiURLLabel labelLink; 
    private guiLabel labelHeader;
    private guiLabel labelWelcome;
    private guiLabel labelDays;
    private guiLabel labelNotice;
    
    private JButton btnLicense;
    private JButton btnOK;

    public LicensePrompt(JFrame owner, EltaBexLM lm, int daysElapsed, int daysLimit, 
            String header, String welcome, String notice, String url, URL imgResURL) {
        super(owner, "EltaBex License", 0);
        
        guiPanel mainPane = getDialogPane();
        mainPane.setLayout(new BorderLayout());
        
        d_lm = lm;
        
        labelHeader = new SmoothLabel(header);
        labelHeader.setFont(labelHeader.getFont().deriveFont(Font.BOLD, 18));
        btnLicense = new JButton("Register");
              
        labelWelcome = new guiLabel(welcome);
        labelNotice = new guiLabel(notice);
        
        btnLicense.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Without a license manager the activation dialog cannot be opened, so the click
                // is logged and otherwise ignored.
                if (d_lm == null) {
                    System.err.println("null license manager");
                    return;
                }
                // The cast back to JFrame holds because the constructor only accepts a JFrame
                // owner. This prompt is hidden once doModal returns.
                new ActivationDlg((JFrame)getOwner(), d_lm).doModal();
                setVisible(false);
            }                
            
        });
        
        labelImg = new guiLabel(new ImageIcon(imgResURL));
        labelLink = new guiURLLabel(url);
        labelLink.setHorizontalAlignment(SwingConstants.CENTER);
        
        // The bar runs from 0 to daysLimit and is filled up to daysElapsed. For example, a limit
        // of 30 with 12 elapsed fills 12 of 30 units.
        progressBar = new JProgressBar(0, daysLimit);
        progressBar.setValue(daysElapsed);
        progressBar.setStringPainted(false);
        progressBar.setForeground(Color.BLUE);
        
        btnOK = new JButton("OK");
        // Copies the Register button's preferred size so both dialog buttons match.
        btnOK.setPreferredSize(btnLicense.getPreferredSize());
        btnOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
            
        });
        
        // label is close to image
        guiPanel imgLinkPane = new guiPanel(new GridBagLayout());
        GridBagUtil.add(imgLinkPane, labelImg, 0, 0, 1, 1, 0, 0,
                12, 0, 0, 1.0, 0.0);
        GridBagUtil.add(imgLinkPane, labelLink, 0, 1, 1, 1, 0, 0,
                12, 0, 2, 1.0, 0.0);
        
        // days left
        guiLabel labelDaysHead = new guiLabel(String.valueOf(daysLimit - daysElapsed) + " days left");
        labelDaysHead.setHorizontalAlignment(SwingConstants.CENTER);
        
        // This row shows 0 on the left and daysLimit on the right, matching the ends of the bar.
        // The remaining count, limit minus elapsed, is centred between them: 30 and 12 give "18
        // days left".
        guiPanel daysPanel = new guiPanel(new GridBagLayout());
        GridBagUtil.add(daysPanel, new guiLabel(String.valueOf(0)), 0, 0, 1, 1, 0, 0, 0, 0);
        GridBagUtil.add(daysPanel, labelDaysHead, 1, 0, 1, 1, 0, 0, 0, 0, 2, 1.0, 0.0);
        GridBagUtil.add(daysPanel, new guiLabel(String.valueOf(daysLimit)), 2, 0, 1, 1, 0, 0, 0, 0);
        
        guiPanel labelPanel = new guiPanel(new GridBagLayout());
        GridBagUtil.add(labelPanel, labelHeader, 0, 0, 1, 1, 0, 0, 12, 0, 0, 0.0, 0.0, 18);
        GridBagUtil.add(labelPanel, labelWelcome, 0, 1, 1, 1, 0, 0, 12, 0, 0, 0.0, 0.0, 18);
        GridBagUtil.add(labelPanel, labelNotice, 0, 2, 1, 1, 0, 0, 12, 0, 0, 0.0, 0.0, 18);
        GridBagUtil.add(labelPanel, daysPanel, 0, 3, 1, 1, 0, 0, 2, 0, 2, 0.0, 0.0, 15);
        GridBagUtil.add(labelPanel, progressBar, 0, 4, 1, 1, 0, 0, 12, 0, 2, 0.0, 0.0, 11);
        GridBagUtil.addGlue(labelPanel);
        
        setButtons(new JButton[] {btnLicense, btnOK});
        
        // The image-and-link column sits at grid x 0, to the left of the text column at x 1.
        guiPanel labelImgPanel = new guiPanel(new GridBagLayout());
        GridBagUtil.add(labelImgPanel, imgLinkPane, 0, 0, 1, 1, 0, 0, 0, 18, 0, 0.0, 0.0, 18);
        GridBagUtil.add(labelImgPanel, labelPanel, 1, 0, 1, 1, 0, 0, 0, 0, 1, 1.0, 0.0, 18);
        
        // A vertical box stacks the content above a horizontal separator, and the box then fills
        // the centre of the dialog pane.
        Box box = new Box(BoxLayout.Y_AXIS);
        box.add(labelImgPanel);
        JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
        box.add(separator);

        mainPane.add(box, BorderLayout.CENTER);
        
    } /* LicensePrompt() */
    
    private class SmoothLabel extends guiLabel {
        
        public SmoothLabel(String text) {
            super(text);
        }
        
        /**
         * Turns on text antialiasing before the normal label painting, so the large bold header
         * renders smoothly.
         */
        public void paintComponent(Graphics g) {
            ((Graphics2D)g).setRenderingHint(
                    RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            super.paintComponent(g);
        }
        
    }

    
} /* class LicensePrompt */
