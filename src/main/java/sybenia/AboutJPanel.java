package sybenia;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class AboutJPanel extends javax.swing.JPanel {
    private SREditorGUI parentGui;
    
    /** Creates new form AboutJPanel */
    public AboutJPanel (SREditorGUI parentGui) {
        // initComponents must run first, because it creates jEditorPaneCopy, which the lines below
        // fill.
        initComponents();
        setSize(500, 270);
        this.parentGui = parentGui;

        String copyText = "<html><header>"+
                "<style type=\"text/css\">"+
                "body { font-family: sans-serif; }"+
                "a { color: #660099; text-decoration: none; font-weight: bold;}"+
                "</style>"+
                "</header><body>© " + Main.jahr + " " + Main.autor + " - "
                + "<a href=\"http://" + Main.web + "\">" + Main.web + "</a>"
                + "</body></html>";
        // The content type is set before setText so the string is rendered as HTML rather than
        // shown as raw tags.
        jEditorPaneCopy.setContentType("text/html");
        jEditorPaneCopy.setText(copyText);

        jEditorPaneCopy.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only ACTIVATED, a click on the link, opens the browser; the ENTERED and EXITED
                // events from hovering are ignored.
                if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    try {
                        Desktop sysDesktop = Desktop.getDesktop();
                        // If browsing fails or the URL is not a valid URI, the exception only
                        // prints a stack trace and the panel stays open.
                        sysDesktop.browse(e.getURL().toURI());
                    }
                    catch (IOException ex) { ex.printStackTrace(); }
                    catch (URISyntaxException ex) { ex.printStackTrace(); }
                }
            }
        });
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        jLayeredPaneHolder = new javax.swing.JLayeredPane();
        jScrollPaneCopy = new javax.swing.JScrollPane();
        jEditorPaneCopy = new javax.swing.JEditorPane();
        jLabelVersion = new javax.swing.JLabel();
        jLabelBG = new javax.swing.JLabel();

        // AbsoluteLayout places the holder at fixed coordinates, and the equal minimum and maximum
        // sizes keep the panel at the 500 by 270 size of the splash picture.
        setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        setMaximumSize(new java.awt.Dimension(500, 270));
        setMinimumSize(new java.awt.Dimension(500, 270));

        jLayeredPaneHolder.setMaximumSize(new java.awt.Dimension(500, 270));
        jLayeredPaneHolder.setMinimumSize(new java.awt.Dimension(500, 270));
        jLayeredPaneHolder.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jLayeredPaneHolderMouseReleased(evt);
            }
        });

        jScrollPaneCopy.setBackground(java.awt.Color.white);
        jScrollPaneCopy.setBorder(null);
        // Both scroll bars are turned off, so the borderless scroll pane only frames the one-line
        // notice in a 370 by 30 strip.
        jScrollPaneCopy.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPaneCopy.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        jScrollPaneCopy.setMaximumSize(new java.awt.Dimension(370, 30));
        jScrollPaneCopy.setMinimumSize(new java.awt.Dimension(370, 30));
        jScrollPaneCopy.setPreferredSize(new java.awt.Dimension(370, 30));

        jEditorPaneCopy.setContentType("text/html");
        jEditorPaneCopy.setEditable(false);
        jEditorPaneCopy.setFont(new java.awt.Font("SansSerif", 0, 11));
        jEditorPaneCopy.setMaximumSize(new java.awt.Dimension(370, 20));
        jEditorPaneCopy.setMinimumSize(new java.awt.Dimension(370, 20));
        jEditorPaneCopy.setPreferredSize(new java.awt.Dimension(370, 20));
        jScrollPaneCopy.setViewportView(jEditorPaneCopy);

        // JLayeredPane has no layout manager by default, so each child needs explicit bounds; this
        // strip sits at x 125, y 70 over the picture.
        jScrollPaneCopy.setBounds(125, 70, 370, 30);
        jLayeredPaneHolder.add(jScrollPaneCopy, javax.swing.JLayeredPane.DEFAULT_LAYER);

        jLabelVersion.setFont(new java.awt.Font("SansSerif", 1, 30));
        jLabelVersion.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabelVersion.setText("V" + Main.version);
        jLabelVersion.setBounds(330, 20, 75, 35);
        jLayeredPaneHolder.add(jLabelVersion, javax.swing.JLayeredPane.DEFAULT_LAYER);

        jLabelBG.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelBG.setIcon(new javax.swing.ImageIcon(getClass().getResource("/sybenia/splash/splash_img.gif"))); // NOI18N
        jLabelBG.setAlignmentX(0.5F);
        jLabelBG.setFocusable(false);
        jLabelBG.setIconTextGap(0);
        jLabelBG.setBounds(0, 0, 500, 270);
        // Within one layer, a component added later goes beneath the earlier ones. So the
        // background label, added last, is painted behind the notice and the version label; adding
        // it first would hide them.
        jLayeredPaneHolder.add(jLabelBG, javax.swing.JLayeredPane.DEFAULT_LAYER);

        add(jLayeredPaneHolder, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 500, 270));

    }// </editor-fold>//GEN-END:initComponents

    /**
     * The shared flag is cleared at the same moment the popup is hidden, so the two stay in step;
     * both are static members of SREditorGUI, not state of this panel.
     */
    private void jLayeredPaneHolderMouseReleased(java.awt.event.MouseEvent evt)//GEN-FIRST:event_jLayeredPaneHolderMouseReleased
    {//GEN-HEADEREND:event_jLayeredPaneHolderMouseReleased
        SREditorGUI.aboutPopupShow = false;
        SREditorGUI.aboutPopup.hide();
    }//GEN-LAST:event_jLayeredPaneHolderMouseReleased
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JEditorPane jEditorPaneCopy;
    private javax.swing.JLabel jLabelBG;
    private javax.swing.JLabel jLabelVersion;
    private javax.swing.JLayeredPane jLayeredPaneHolder;
    private javax.swing.JScrollPane jScrollPaneCopy;
    // End of variables declaration//GEN-END:variables
    
}
