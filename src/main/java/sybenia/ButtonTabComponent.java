package sybenia;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Tab component of a vehicle tab: the tab's title and a small close button, which deletes the
 * vehicle through SREditorGUI.deleteFhzg.
 */
public class ButtonTabComponent extends JPanel
{
    private final JTabbedPane pane;

    public ButtonTabComponent(JTabbedPane tabbedPane, final SREditorGUI parentGui)
    {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        pane = tabbedPane;
        // transparent, so the tab's background colour shows
        setOpaque(false);

        // The component is built before it is set at its index, so the title is read when the
        // label is painted.
        JLabel titleLabel = new JLabel()
        {
            @Override
            public String getText()
            {
                int i = pane.indexOfTabComponent(ButtonTabComponent.this);
                return i != -1 ? pane.getTitleAt(i) : "";
            }
        };
        titleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        add(titleLabel);

        JButton closeButton = new JButton("✕");
        closeButton.setFont(new Font("SansSerif", Font.BOLD, 9));
        closeButton.setMargin(new Insets(0,1,0,1));
        closeButton.setForeground(new Color(0x990000));    // dark red
        closeButton.setToolTipText("Fahrzeug löschen");
        closeButton.setFocusable(false);
        closeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // the tab's tooltip "TKM-Fahrzeug" or "GKM-Fahrzeug" tells deleteFhzg the kind
                int i = pane.indexOfTabComponent(ButtonTabComponent.this);
                parentGui.deleteFhzg(pane.getTitleAt(i), pane.getToolTipTextAt(i));
            }
        });
        add(closeButton);
    }
}
