package melvotra.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A check box that can also show a third, mixed state (state 2), used when it stands for several
 * objects that disagree. States: 0 unchecked, 1 checked, 2 mixed. A click leaves the mixed state
 * for the plain checked or unchecked one.
 */
public class guiMultiStateCheckBox extends guiCheckBox
{
    private boolean d_mixed;


    public guiMultiStateCheckBox(String text)
    {
        this(text, false);
    }


    public guiMultiStateCheckBox(String text, boolean selected)
    {
        super(text, selected);
        addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (d_mixed) {
                        d_mixed = false;
                        repaint();
                    }
                }
            });
    }


    public int getState()
    {
        if (d_mixed)
            return 2;
        return isSelected() ? 1 : 0;
    }


    public void setState(int state)
    {
        super.setSelected(state == 1);
        d_mixed = (state == 2);
        repaint();
    }


    public void setSelected(boolean b)
    {
        d_mixed = false;
        super.setSelected(b);
    }


    /**
     * The mixed state is drawn as a dash over the unchecked box.
     */
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        if (d_mixed) {
            int size = getFont().getSize();
            int x = getInsets().left + 4;
            int y = getHeight() / 2;
            g.setColor(isEnabled() ? Color.black : Color.gray);
            g.fillRect(x, y - 1, size - 6, 2);
        }
    }
}
