package sybenia;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class displayHelpFile
{
    private JFrame
        helpFrame = new JFrame("PGR-SR-Editor -- Hilfe");
    private JTextPane
        helpPane = new JTextPane();
    private JScrollPane
        helpScrollPane = new JScrollPane(helpPane);

    /**
     * Resolved from the classpath root, so help.html must be packaged under sybenia/help next to
     * the classes or inside the jar.
     */
    private URL
        helpFile = displayHelpFile.class.getResource("/sybenia/help/help.html");

  // method - display the help file
    // ======================================================================
    public void displayHelpFile()
    {


        // display the html file in the JTextPane
        // ======================================
        // set the helpPane to be NOT editable
        helpPane.setEditable(false);
        // the JTextPane reads the html data from the file and displays it
        try
        {
            // The pane loads and renders the HTML itself; if loading fails, the frame still opens
            // with an empty pane.
            helpPane.setPage(helpFile);
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
        // adding a HyperlinkListener to follow link path or open browser
        helpPane.addHyperlinkListener
        (
            new HyperlinkListener()
            {
                @Override
                public void hyperlinkUpdate(HyperlinkEvent e)
                {
                    // event when the link is clicked
                    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                    {
                        // A description starting with "#" names an anchor inside this same page,
                        // and the text after the "#" is the anchor name for scrollToReference.
                        if (e.getDescription().toString().substring(0, 1).equals("#"))
                        {
                            // scroll to the anchor
                            helpPane.scrollToReference(e.getDescription().toString().substring(1));
                        }
                        else
                        {
                            // open the link in the system browser
                            try
                            {
                                // Every other link is opened in the system's default browser,
                                // using the absolute URL the pane resolved for the link.
                                Desktop.getDesktop().browse(e.getURL().toURI());
                            }
                            catch(URISyntaxException ex)
                            {
                                ex.printStackTrace();
                            }
                            catch(IOException ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        );
        helpScrollPane.setAutoscrolls(true);
        helpFrame.add(helpScrollPane);
        // The preferred size only takes effect through pack(), so it must be set before pack() is
        // called.
        helpFrame.setPreferredSize(new Dimension(630, 470));
        helpFrame.pack();
        // Passing null centres the frame on the screen; this has to come after pack() so the final
        // size is known.
        helpFrame.setLocationRelativeTo(null);
        helpFrame.setVisible(true);

      // handling the window listener events
        // =============================================================================
        helpFrame.addWindowListener
        (
            new WindowAdapter()
            {
                @Override
                public void windowClosing(WindowEvent e)
                {
                    // Disposes only this help frame; the editor's own windows are not affected.
                    helpFrame.dispose();
                }
            }
        );
    }

}
