/*
 * Runs a Swing editor window for one DOM document held in the static field xmlDoc. Tabs show one
 * table per vehicle named in the SR-tkm_fhzgs and SR-gkm_fhzgs databases, and two smaller tables
 * below show date and KM reminders. Menu commands reach their handlers through actionPerformed,
 * and table edits come back through the public update, add and delete methods. Each of those
 * changes xmlDoc through DOMWorkers, rebuilds every table with updateTables, clears xmlSaved,
 * refreshes the title and pushes a snapshot for undo. Whenever xmlDoc is replaced (new, open,
 * undo), updateTables must run afterwards, because the table models are built around the document
 * object passed to them. Window geometry, four recent files and the last save and export folders
 * persist in Preferences.
 */
package sybenia;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;
import java.awt.font.FontRenderContext;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.Popup;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;


/**
 * Implements the three listener interfaces itself so that initComponents can register this single
 * object for every menu item, for resize and show events and for window events. The dispatch
 * methods below then route each event by its source.
 */
public class SREditorGUI extends javax.swing.JFrame implements ComponentListener, WindowListener, ActionListener {

    /**
     * Tracks whether the about popup is on screen. jMenuAboutActionPerformed flips it on every
     * call and keeps the created popup in aboutPopup so that the next call can hide that same
     * popup.
     */
    public static Boolean aboutPopupShow = false;
    private final AboutJPanel aboutPanel = new AboutJPanel(this);
    public static Popup aboutPopup;
    
    /**
     * Preferences node for this class's package. The fields below read their saved values once,
     * while the frame is being built, falling back to the defaults shown (700×520 at 0,0 and empty
     * paths). storePreferences writes them all back.
     */
    private final Preferences prefStore = Preferences.userNodeForPackage(getClass());
    private int pref_width = prefStore.getInt("width", 700);
    private int pref_height = prefStore.getInt("height", 520);
    private int pref_x_loc = prefStore.getInt("x_loc", 0);
    private int pref_y_loc = prefStore.getInt("y_loc", 0);
    /**
     * Paths of up to four recently opened files, newest first. makeLastOpenMenu turns the readable
     * ones into menu items, and updateLastOpenMenu rewrites all four slots, clearing unused slots
     * to empty strings.
     */
    private String lastOpen_0 = prefStore.get("lastOpen_0", "");
    private String lastOpen_1 = prefStore.get("lastOpen_1", "");
    private String lastOpen_2 = prefStore.get("lastOpen_2", "");
    private String lastOpen_3 = prefStore.get("lastOpen_3", "");
    /**
     * Scratch list shared by updateLastOpenMenu and makeLastOpenMenu. Each of them clears it
     * before filling it, so its content matters only within a single call.
     */
    private static LinkedList<File> lastOpenFileList = new LinkedList<File>();
    /**
     * Copies of xmlDoc, newest first. xmlDocChanged adds one after every change, doUndo removes
     * the head and restores the next entry, and makeStartupXmlDoc and openXML clear the list so
     * that undo cannot cross into another document.
     */
    private static LinkedList<org.w3c.dom.Document> undoList = new LinkedList<org.w3c.dom.Document>();
    /**
     * Each slot holds the absolute path of the matching recent file with a separator appended. For
     * example, a file "/data/sr.xml" is stored as "/data/sr.xml/". Only lastOpenPath_0 is read
     * back, as the start directory of the open dialog.
     */
    private String lastOpenPath_0 = prefStore.get("lastOpenPath_0", "");
    private String lastOpenPath_1 = prefStore.get("lastOpenPath_1", "");
    private String lastOpenPath_2 = prefStore.get("lastOpenPath_2", "");
    private String lastOpenPath_3 = prefStore.get("lastOpenPath_3", "");
    /**
     * Parent folders, each with a trailing separator, of the last saved XML file and the last
     * exported CSV file. The Save As and export dialogs start in these folders.
     */
    private String lastSave_0 = prefStore.get("lastSave_0", "");
    private String lastExport_0 = prefStore.get("lastExport_0", "");
    
    /**
     * updateTitle concatenates progTitle, actDocName and titleAppendix, which is "*" while the
     * document is unsaved. actFile is the file the document was last loaded from or written to,
     * and it is null for a new document. jMenuSaveActionPerformed uses actFile to skip the file
     * dialog.
     */
    private static String progTitle = "PGR-SR-Editor: ";
    private static String actDocName = "neues Dokument";
    private static File actFile;
    private static String titleAppendix = "*";
    /**
     * The font and render context are captured once in the constructor. updateTitle uses them to
     * measure the title in pixels, and it leaves the title unshortened while either of them is
     * null.
     */
    private static Font titleFont;
    private static FontRenderContext titleFontFRC;
    private static double titleLength = 0;
    
    /**
     * File chooser filters: XML for open and save, and CSV or TXT for import and export. Each
     * filter matches both upper- and lower-case extensions.
     */
    private final javax.swing.filechooser.FileNameExtensionFilter fileXMLFilter = new javax.swing.filechooser.FileNameExtensionFilter( "XML-Datei", "XML", "xml" );
    private final javax.swing.filechooser.FileNameExtensionFilter fileCsvTxtFilter = new javax.swing.filechooser.FileNameExtensionFilter( "CSV- oder TXT-Datei", "CSV", "csv", "TXT", "txt" );
    
    /**
     * Per-vehicle scroll panes and tables, keyed by vehicle name. updateTables puts a fresh entry
     * for every listed vehicle on each rebuild. The row add, delete and update methods search
     * fhzgJTables for the model whose hashCode matches the one they are given, to learn which
     * vehicle an edit belongs to.
     */
    private Map<String, javax.swing.JScrollPane> fhzgJScrollPanes = new HashMap<String, javax.swing.JScrollPane>();
    public Map<String, javax.swing.JTable> fhzgJTables = new HashMap<String, javax.swing.JTable>();
    /**
     * Epoch milliseconds as text, fixed when the frame is built. Every vehicle created by
     * makeFhzg, every date reminder from the menu and the document root get this same timestamp,
     * however late in the session they are made.
     */
    private String startDate = String.valueOf( new java.util.Date().getTime() );
    
    /**
     * Tab backgrounds: pale yellow for TKM vehicle tabs and pale orange for GKM vehicle tabs, so
     * the two kinds can be told apart.
     */
    private final java.awt.Color hellGelbCol = new java.awt.Color( 255, 255, 204 );
    private final java.awt.Color hellOrangeCol = new java.awt.Color( 255, 235, 204 );
    
    /**
     * Every read and write of the document goes through DOMWorkers. It addresses databases by name
     * strings such as "SR-km_rmnd", or by "tkm_"/"gkm_" followed by a vehicle name, and it
     * addresses entries by id.
     */
    private DOMWorkers domWorkers = new DOMWorkers();
    private displayHelpFile dispHelp = new displayHelpFile();
    
    /**
     * selectedTab holds a tab index across calls to updateTables, which removes all tabs and
     * re-adds them; without it the user would land back on the first tab after every edit.
     */
    private static org.w3c.dom.Document xmlDoc;
    private static int selectedTab;
    /**
     * Vehicle name lists read from xmlDoc. updateTables and the add-vehicle handlers refresh them
     * before use, so they can be stale between calls.
     */
    private Vector<String> tkmFhzgsVec;
    private Vector<String> gkmFhzgsVec;
    
    /**
     * Header tooltips indexed by model column. The last two columns have null entries, so no
     * tooltip shows over the button column or the id column.
     */
    private static String[] dateRmndColumnToolTips = { "Datum an welches erinnert wird", "Vorlauf (in Wochen) ab dem der Reminder angezeigt wird", "Meldungstext des Reminders", null, null };
    private static String[] kmRmndColumnToolTips = { "Fahrzeug für welches der Reminder gilt", "KM-Stand ab dem der Reminder angezeigt wird", "Meldungstext des Reminders", null, null };
    
    /**
     * True while xmlDoc matches what was last written, loaded or freshly created. Every edit sets
     * it false, and writeXMLAs, openXML and makeStartupXmlDoc set it true. New, open, recent-file,
     * exit and window close all ask for confirmation when it is false.
     */
    private static boolean xmlSaved = false;    
    
    /**
     * Shared formats. The date-time form is day.month.year, a literal dash, then 24-hour hours and
     * minutes; the date form omits the time. decFormat always shows two decimals with grouping.
     * All of them are static and used by the renderers and cell editors that updateTables creates.
     */
    public final static java.text.SimpleDateFormat sdfDateTimeFormat = new java.text.SimpleDateFormat( "dd.MM.yyyy '-' HH:mm" );
    public final static java.text.SimpleDateFormat sdfDateFormat = new java.text.SimpleDateFormat( "dd.MM.yyyy" );
    public final static java.text.DecimalFormat decFormat = new java.text.DecimalFormat( "#,##0.00" );
    public final static java.text.NumberFormat intFormat = java.text.NumberFormat.getIntegerInstance();
    public final static java.text.NumberFormat intFormat2Digits = java.text.NumberFormat.getIntegerInstance();
    

    
    /**
     * Orders column-0 date-time strings by parsed time. The result is the difference in whole
     * seconds. For example, 10:05 against 10:00 on the same day gives 300000 ms / 1000 = 300,
     * which is positive, so the first string sorts after the second. If a string fails to parse,
     * the stack trace is printed and every time not yet parsed stays 0.
     */
    Comparator dateTimeComparator = new java.util.Comparator<String>() { public int compare( String s1, String s2 ) {
        
        long time1 = 0;
        long time2 = 0;
        try {
            time1 = sdfDateTimeFormat.parse( s1 ).getTime();
            time2 = sdfDateTimeFormat.parse( s2 ).getTime();
        }
        catch( java.text.ParseException ex ) {
            ex.printStackTrace();
        }
        return ( Integer.parseInt( String.valueOf( ( ( time1 - time2) / 1000) ) ) );
    }
    };
    
    /**
     * Same scheme as dateTimeComparator, but for day-only strings; two dates one day apart compare
     * as 86400. It is installed on column 0 of the date reminder table.
     */
    Comparator dateComparator = new java.util.Comparator<String>() { public int compare( String s1, String s2 ) {
        
        long time1 = 0;
        long time2 = 0;
        try {
            time1 = sdfDateFormat.parse( s1 ).getTime();
            time2 = sdfDateFormat.parse( s2 ).getTime();
        }
        catch( java.text.ParseException ex ) {
        ex.printStackTrace();
        }
        return ( Integer.parseInt( String.valueOf( ( ( time1 - time2 ) / 1000 ) ) ) );
    }
    };
    
    private javax.swing.JMenu editMenu;
    private javax.swing.JSeparator edit_Sep1;
    private javax.swing.JSeparator edit_Sep2;
    private javax.swing.JSeparator edit_Sep3;
    private javax.swing.JMenu fileMenu;
    private javax.swing.JMenu helpMenu;
    private javax.swing.JSeparator help_Sep1;
    private javax.swing.JMenuItem jMenuAbout;
    private javax.swing.JMenuItem jMenuAddDateReminder;
    private javax.swing.JMenuItem jMenuAddGKM;
    private javax.swing.JMenuItem jMenuAddKMReminder;
    private javax.swing.JMenuItem jMenuAddTKM;
    private javax.swing.JMenuBar jMenuBar;
    private javax.swing.JMenuItem jMenuExit;
    private javax.swing.JMenuItem jMenuExport;
    private javax.swing.JMenuItem jMenuHelp;
    private javax.swing.JMenuItem jMenuImport;
    private javax.swing.JMenu jMenuLastOpen;
    private javax.swing.JMenuItem jMenuNeu;
    private javax.swing.JMenuItem jMenuOpen;
    private javax.swing.JMenuItem jMenuRedo;
    private javax.swing.JMenuItem jMenuSave;
    private javax.swing.JMenuItem jMenuSaveAs;
    private javax.swing.JMenuItem jMenuShowXML;
    private javax.swing.JMenuItem jMenuUndo;
    private javax.swing.JScrollPane jScrollPane_date_rmnd;
    private javax.swing.JScrollPane jScrollPane_km_rmnd;
    private javax.swing.JTabbedPane jTabbedPane;
    private javax.swing.JSeparator menu_Sep1;
    private javax.swing.JSeparator menu_Sep2;
    private javax.swing.JSeparator menu_Sep3;
    
    
    /**
     * Builds and shows the frame on the event dispatch thread, as Swing requires.
     */
    public static void main( String args[] ) {
        java.awt.EventQueue.invokeLater( new Runnable() {

            public void run() {
                new SREditorGUI().setVisible( true );
            }
        } );
    }

    /**
     * Order matters here. initComponents ends with pack(), which makes the frame displayable, so
     * getGraphics below returns a context from which the title font can be read. makeStartupXmlDoc
     * runs last because it calls updateTitle, which needs that font, and updateTables, which needs
     * the panes.
     */
    public SREditorGUI() {
        
        initComponents();
        
        this.setIconImage(java.awt.Toolkit.getDefaultToolkit().getImage(getClass().getResource("pgr_ico.png")));
        
        // A second close handler. It stores preferences, then exits at once if the document is
        // saved; otherwise it exits only after OK in the confirm dialog. Cancel leaves the window
        // open, because the default close operation is DO_NOTHING_ON_CLOSE. The frame's own
        // windowClosing also calls storePreferences, so each close attempt stores the preferences
        // twice.
        addWindowListener( new java.awt.event.WindowAdapter() {
        @Override
        public void windowClosing( java.awt.event.WindowEvent e ) {
            storePreferences();
            
            if( xmlSaved ) {
                System.exit( 0 );
            }
            else {
                int choice = javax.swing.JOptionPane.showConfirmDialog( null, "Das jetzige Dokument wurde \nnoch nicht gespeichert und \ngeht damit verloren.", "Programm schließen?", javax.swing.JOptionPane.OK_CANCEL_OPTION );
                if( choice == javax.swing.JOptionPane.OK_OPTION ) {
                    System.exit( 0 );
                }
                }
            }
        } );
        
        titleFont = this.getGraphics().getFont();
        titleFontFRC = this.getGraphics().getFontMetrics().getFontRenderContext();
        
        // Builds the recent-files menu from the loaded preference slots. It then takes Import and
        // Redo out of their menus, so their shortcuts no longer trigger them, and finally creates
        // the sample document.
        makeLastOpenMenu();
        fileMenu.remove( jMenuImport );
        editMenu.remove( jMenuRedo );
        makeStartupXmlDoc();
        
    }

    /**
     * Creates every menu item and pane and registers this frame as listener for each item, so that
     * actionPerformed dispatches by source. It then lays out the tabbed pane above the two
     * reminder panes using the GroupLayout from the jdesktop layout library.
     */
    @SuppressWarnings( "unchecked" )
    private void initComponents() {

        jTabbedPane = new javax.swing.JTabbedPane();
        jScrollPane_date_rmnd = new javax.swing.JScrollPane();
        jScrollPane_km_rmnd = new javax.swing.JScrollPane();
        jMenuBar = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        jMenuNeu = new javax.swing.JMenuItem();
        menu_Sep1 = new javax.swing.JSeparator();
        jMenuOpen = new javax.swing.JMenuItem();
        jMenuSave = new javax.swing.JMenuItem();
        jMenuSaveAs = new javax.swing.JMenuItem();
        jMenuLastOpen = new javax.swing.JMenu();
        menu_Sep2 = new javax.swing.JSeparator();
        jMenuImport = new javax.swing.JMenuItem();
        jMenuExport = new javax.swing.JMenuItem();
        menu_Sep3 = new javax.swing.JSeparator();
        jMenuExit = new javax.swing.JMenuItem();
        editMenu = new javax.swing.JMenu();
        jMenuUndo = new javax.swing.JMenuItem();
        jMenuRedo = new javax.swing.JMenuItem();
        edit_Sep1 = new javax.swing.JSeparator();
        jMenuAddTKM = new javax.swing.JMenuItem();
        jMenuAddGKM = new javax.swing.JMenuItem();
        edit_Sep2 = new javax.swing.JSeparator();
        jMenuAddDateReminder = new javax.swing.JMenuItem();
        jMenuAddKMReminder = new javax.swing.JMenuItem();
        edit_Sep3 = new javax.swing.JSeparator();
        jMenuShowXML = new javax.swing.JMenuItem();
        helpMenu = new javax.swing.JMenu();
        jMenuHelp = new javax.swing.JMenuItem();
        help_Sep1 = new javax.swing.JSeparator();
        jMenuAbout = new javax.swing.JMenuItem();

        // Closing is left to the window listeners, which call System.exit only when the document
        // is saved or the user confirms.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(Main.name + " - V" + Main.version);
        addWindowListener(this);
        addComponentListener(this);

        jScrollPane_date_rmnd.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Date-Reminder"));
        jScrollPane_date_rmnd.setToolTipText("Datums-Erinnerer");
        jScrollPane_date_rmnd.setMinimumSize(new java.awt.Dimension(320, 50));
        jScrollPane_date_rmnd.setPreferredSize(new java.awt.Dimension(330, 100));
        jScrollPane_km_rmnd.setBorder(javax.swing.BorderFactory.createTitledBorder("KM-Reminder"));
        jScrollPane_km_rmnd.setToolTipText("KM-Stand-Erinnerer");
        jScrollPane_km_rmnd.setMinimumSize(new java.awt.Dimension(330, 50));
        jScrollPane_km_rmnd.setPreferredSize(new java.awt.Dimension(330, 100));
        jMenuBar.setFocusCycleRoot(true);

        fileMenu.setMnemonic('d');
        fileMenu.setText("Datei");
        fileMenu.setToolTipText("Menu");
        fileMenu.setName("Menu");

        // Accelerators use Ctrl; Save As (below) shares the S key with Save and adds Shift.
        jMenuNeu.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_N, java.awt.event.InputEvent.CTRL_MASK));
        jMenuNeu.setMnemonic('n');
        jMenuNeu.setText("Neu");
        jMenuNeu.addActionListener(this);
        fileMenu.add(jMenuNeu);
        fileMenu.add(menu_Sep1);

        jMenuOpen.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_O, java.awt.event.InputEvent.CTRL_MASK));
        jMenuOpen.setMnemonic('ö');
        jMenuOpen.setText("Öffnen ...");
        jMenuOpen.addActionListener(this);
        fileMenu.add(jMenuOpen);

        jMenuSave.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.event.InputEvent.CTRL_MASK));
        jMenuSave.setMnemonic('s');
        jMenuSave.setText("Speichern");
        jMenuSave.addActionListener(this);
        fileMenu.add(jMenuSave);

        jMenuSaveAs.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.event.InputEvent.CTRL_MASK | java.awt.event.InputEvent.SHIFT_MASK));
        jMenuSaveAs.setMnemonic('a');
        jMenuSaveAs.setText("Speichern als ...");
        jMenuSaveAs.addActionListener(this);
        fileMenu.add(jMenuSaveAs);

        jMenuLastOpen.setMnemonic('D');
        jMenuLastOpen.setText("Zuletzt geöffnete Dateien");
        fileMenu.add(jMenuLastOpen);
        fileMenu.add(menu_Sep2);

        jMenuImport.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_I, java.awt.event.InputEvent.CTRL_MASK | java.awt.event.InputEvent.SHIFT_MASK));
        jMenuImport.setMnemonic('i');
        jMenuImport.setText("Import *.csv");
        jMenuImport.addActionListener(this);
        fileMenu.add(jMenuImport);

        jMenuExport.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_X, java.awt.event.InputEvent.CTRL_MASK | java.awt.event.InputEvent.SHIFT_MASK));
        jMenuExport.setMnemonic('x');
        jMenuExport.setText("Export als *.csv");
        jMenuExport.addActionListener(this);
        fileMenu.add(jMenuExport);
        fileMenu.add(menu_Sep3);

        jMenuExit.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Q, java.awt.event.InputEvent.CTRL_MASK));
        jMenuExit.setMnemonic('b');
        jMenuExit.setText("Beenden");
        jMenuExit.addActionListener(this);
        fileMenu.add(jMenuExit);
        jMenuExit.getAccessibleContext().setAccessibleName("menuExit");
        jMenuExit.getAccessibleContext().setAccessibleDescription("menuExit");

        jMenuBar.add(fileMenu);

        editMenu.setMnemonic('b');
        editMenu.setText("Bearbeiten");

        jMenuUndo.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Z, java.awt.event.InputEvent.CTRL_MASK));
        jMenuUndo.setMnemonic('r');
        jMenuUndo.setText("Rückgängig");
        jMenuUndo.addActionListener(this);
        editMenu.add(jMenuUndo);

        jMenuRedo.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_W, java.awt.event.InputEvent.CTRL_MASK));
        jMenuRedo.setMnemonic('w');
        jMenuRedo.setText("Wiederholen");
        jMenuRedo.addActionListener(this);
        editMenu.add(jMenuRedo);
        editMenu.add(edit_Sep1);

        jMenuAddTKM.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_T, java.awt.event.InputEvent.CTRL_MASK));
        jMenuAddTKM.setMnemonic('t');
        jMenuAddTKM.setText("Neues TKM-Fahrzeug");
        jMenuAddTKM.addActionListener(this);
        editMenu.add(jMenuAddTKM);

        jMenuAddGKM.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_G, java.awt.event.InputEvent.CTRL_MASK));
        jMenuAddGKM.setMnemonic('g');
        jMenuAddGKM.setText("Neues GKM-Fahrzeug");
        jMenuAddGKM.addActionListener(this);
        editMenu.add(jMenuAddGKM);
        editMenu.add(edit_Sep2);

        jMenuAddDateReminder.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_D, java.awt.event.InputEvent.CTRL_MASK));
        jMenuAddDateReminder.setMnemonic('d');
        jMenuAddDateReminder.setText("Neuer Date-Reminder");
        jMenuAddDateReminder.addActionListener(this);
        editMenu.add(jMenuAddDateReminder);

        jMenuAddKMReminder.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_K, java.awt.event.InputEvent.CTRL_MASK));
        jMenuAddKMReminder.setMnemonic('k');
        jMenuAddKMReminder.setText("Neuer KM-Reminder");
        jMenuAddKMReminder.addActionListener(this);
        editMenu.add(jMenuAddKMReminder);
        editMenu.add(edit_Sep3);

        // The only item bound to Alt; Export uses X with Ctrl+Shift, so the two shortcuts do not
        // clash.
        jMenuShowXML.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_X, java.awt.event.InputEvent.ALT_MASK));
        jMenuShowXML.setMnemonic('x');
        jMenuShowXML.setText("aktuelles XML anzeigen");
        jMenuShowXML.addActionListener(this);
        editMenu.add(jMenuShowXML);

        jMenuBar.add(editMenu);

        helpMenu.setMnemonic('h');
        helpMenu.setText("Hilfe");
        helpMenu.setToolTipText("Menu");
        helpMenu.setName("Menu");

        jMenuHelp.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F1, 0));
        jMenuHelp.setMnemonic('h');
        jMenuHelp.setText("Hilfe");
        jMenuHelp.addActionListener(this);
        helpMenu.add(jMenuHelp);
        helpMenu.add(help_Sep1);

        jMenuAbout.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_A, java.awt.event.InputEvent.CTRL_MASK | java.awt.event.InputEvent.SHIFT_MASK));
        jMenuAbout.setMnemonic('a');
        jMenuAbout.setText("Über/About");
        jMenuAbout.setToolTipText("Über/About");
        jMenuAbout.setName("About");
        jMenuAbout.addActionListener(this);
        helpMenu.add(jMenuAbout);

        jMenuBar.add(helpMenu);

        setJMenuBar(jMenuBar);

        // Horizontally, the tabbed pane spans the full width; the date reminder pane is fixed at
        // 330 px and the KM reminder pane takes the rest. Vertically, only the tabbed pane grows,
        // and the reminder row stays near 100 px.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jTabbedPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 678, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(jScrollPane_date_rmnd, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 330, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jScrollPane_km_rmnd, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 342, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(jTabbedPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 349, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                    .add(jScrollPane_km_rmnd, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 100, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jScrollPane_date_rmnd, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE))
                .addContainerGap())
        );
        pack();
    }

    /**
     * Compares the event source with each menu item by identity. Sources not listed do nothing.
     * Recent-file items carry their own listeners and never pass through here.
     */
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        if (evt.getSource() == jMenuNeu) {
            jMenuNeuActionPerformed(evt);
        }
        else if (evt.getSource() == jMenuOpen) {
            jMenuOpenActionPerformed(evt);
        }
        else if (evt.getSource() == jMenuSave) {
            jMenuSaveActionPerformed(evt);
        }
        else if (evt.getSource() == jMenuSaveAs) {
            jMenuSaveAsActionPerformed(evt);
        }
        else if (evt.getSource() == jMenuImport) {
            jMenuImportActionPerformed(evt);
        }
        else if (evt.getSource() == jMenuExport) {
            jMenuExportActionPerformed(evt);
        }
        else if (evt.getSource() == jMenuExit) {
            jMenuExitActionPerformed(evt);
        }
        else if (evt.getSource() == jMenuUndo) {
            jMenuUndoActionPerformed(evt);
        }
        else if (evt.getSource() == jMenuRedo) {
            jMenuRedoActionPerformed(evt);
        }
        else if (evt.getSource() == jMenuAddTKM) {
            jMenuAddTKMActionPerformed(evt);
        }
        else if (evt.getSource() == jMenuAddGKM) {
            jMenuAddGKMActionPerformed(evt);
        }
        else if (evt.getSource() == jMenuAddDateReminder) {
            jMenuAddDateReminderActionPerformed(evt);
        }
        else if (evt.getSource() == jMenuAddKMReminder) {
            jMenuAddKMReminderActionPerformed(evt);
        }
        else if (evt.getSource() == jMenuShowXML) {
            jMenuShowXMLActionPerformed(evt);
        }
        else if (evt.getSource() == jMenuHelp) {
            jMenuHelpActionPerformed(evt);
        }
        else if (evt.getSource() == jMenuAbout) {
            jMenuAboutActionPerformed(evt);
        }
    }

    public void componentHidden(java.awt.event.ComponentEvent evt) {
    }

    public void componentMoved(java.awt.event.ComponentEvent evt) {
    }

    /**
     * A resize re-runs updateTitle, so that the shortened path is measured against the new width.
     */
    public void componentResized(java.awt.event.ComponentEvent evt) {
        if (evt.getSource() == this) {
            formComponentResized(evt);
        }
    }

    /**
     * Shown once at startup: applies the saved size and position.
     */
    public void componentShown(java.awt.event.ComponentEvent evt) {
        if (evt.getSource() == this) {
            formComponentShown(evt);
        }
    }

    public void windowActivated(java.awt.event.WindowEvent evt) {
    }

    public void windowClosed(java.awt.event.WindowEvent evt) {
    }

    /**
     * Runs alongside the close handler added in the constructor; this path only saves preferences
     * and leaves the exit decision to that handler.
     */
    public void windowClosing(java.awt.event.WindowEvent evt) {
        if (evt.getSource() == this) {
            formWindowClosing(evt);
        }
    }

    public void windowDeactivated(java.awt.event.WindowEvent evt) {
    }

    public void windowDeiconified(java.awt.event.WindowEvent evt) {
    }

    public void windowIconified(java.awt.event.WindowEvent evt) {
    }

    public void windowOpened(java.awt.event.WindowEvent evt) {
    }

    /**
     * With a writable current file, first copies it to a "~"-prefixed backup in the same folder,
     * then overwrites it. With no current file, or one that canWrite rejects (read-only, or
     * deleted since loading), falls back to Save As.
     */
    private void jMenuSaveActionPerformed(java.awt.event.ActionEvent evt) {
        
        if( actFile != null ) {
            if( actFile.canWrite() ) {
                backupFile( actFile );
                writeXMLAs( actFile );
                actDocName = actFile.getAbsolutePath();
            }
            else {
                jMenuSaveAsActionPerformed( evt );
            }
        }
        else {
            jMenuSaveAsActionPerformed( evt );
        }
    }

    /**
     * Shows the document as text in a separate dialog. The copy is stripped of entry ids, so the
     * view matches what writeXMLAs saves, and the live document keeps the ids that the tables rely
     * on. The dialog is as wide as the packed scroll pane plus 40 px and as tall as the frame.
     */
    private void jMenuShowXMLActionPerformed(java.awt.event.ActionEvent evt) {
        
        javax.swing.JDialog displayJD = new javax.swing.JDialog();
        javax.swing.JScrollPane displaySP = new javax.swing.JScrollPane();
        
        org.w3c.dom.Document xmlDocOut = domWorkers.makeXmlDocCopy( xmlDoc );
        domWorkers.de_idAllEntrys( xmlDocOut );
        
        javax.swing.JTextArea displayTA = new javax.swing.JTextArea( domWorkers.createXmlString( xmlDocOut ) );
        displayTA.setEditable( false );
        
        displaySP.setViewportView( displayTA );
        displayJD.add( displaySP );
        
        displayJD.setTitle( "Aktueller XML-Inhalt:" );
        displayJD.setLocationRelativeTo( this );
        displayJD.pack();
        displayJD.setSize( displaySP.getWidth() + 40, this.getHeight() );
        displayJD.setVisible( true );
    }

    /**
     * A KM reminder needs at least one GKM vehicle. The new entry names the vehicle stored in
     * SR-lgkm_fhzg, followed by the text "Neuer Reminder" and the value 1000, joined by ';'.
     * SR-km_rmnd is created first if it is missing.
     */
    private void jMenuAddKMReminderActionPerformed(java.awt.event.ActionEvent evt) {
        
        if( domWorkers.ifDB( xmlDoc, "SR-gkm_fhzgs" ) ) {
            if( domWorkers.ifDB( xmlDoc, "SR-km_rmnd" ) ) {
                domWorkers.makeDBEntry( xmlDoc, "SR-km_rmnd", domWorkers.getDBEntrys( xmlDoc, "SR-lgkm_fhzg" ).firstElement().toString() + ";Neuer Reminder;1000" );
            }
            else {
                domWorkers.makeDB( xmlDoc, "SR-km_rmnd" );
                domWorkers.makeDBEntry( xmlDoc, "SR-km_rmnd", domWorkers.getDBEntrys( xmlDoc, "SR-lgkm_fhzg" ).firstElement().toString() + ";Neuer Reminder;1000" );
            }
        }
        else {
            javax.swing.JOptionPane.showMessageDialog( null, "Um einen KM-Reminder anzulegen, muß mindestens ein\nGKM-Fahrzeug existieren, dem dieser Reminder zugewiesen\nwerden kann. Legen Sie erst ein GKM-Fahrzeug an.", "Kein GKM-Fahrzeug vorhanden", javax.swing.JOptionPane.ERROR_MESSAGE );
        }
        // The refresh below runs whether or not an entry was added: it marks the document unsaved,
        // rebuilds the tables on the same tab and records an undo snapshot.
        xmlSaved = false;
        selectedTab = jTabbedPane.getSelectedIndex();
        updateTables();
        jTabbedPane.setSelectedIndex( selectedTab );
        updateTitle();
        xmlDocChanged();
    }

    /**
     * Entry fields are the text, the startDate timestamp and 4, joined by ';'. SR-date_rmnd is
     * created first if it is absent, for example after its last reminder was deleted.
     */
    private void jMenuAddDateReminderActionPerformed(java.awt.event.ActionEvent evt) {
        
        if( domWorkers.ifDB( xmlDoc, "SR-date_rmnd" ) ) {
            domWorkers.makeDBEntry( xmlDoc, "SR-date_rmnd", "Neuer Reminder;" + startDate + ";4" );
        }
        else {
            domWorkers.makeDB( xmlDoc, "SR-date_rmnd" );
            domWorkers.makeDBEntry( xmlDoc, "SR-date_rmnd", "Neuer Reminder;" + startDate + ";4" );
        }
        xmlSaved = false;
        selectedTab = jTabbedPane.getSelectedIndex();
        updateTables();
        jTabbedPane.setSelectedIndex( selectedTab );
        updateTitle();
        xmlDocChanged();
    }

    /**
     * Cancel returns null, which is treated like an empty name and ends the method with no change.
     * A name over 16 characters leads to one error message and one more prompt.
     */
    private void jMenuAddGKMActionPerformed(java.awt.event.ActionEvent evt) {
        
        String newGkmFhzgName = javax.swing.JOptionPane.showInputDialog( null, "Fahrzeugbezeichner\n(max. 16 Zeichen)", "Neues GKM-Fahrzeug", javax.swing.JOptionPane.PLAIN_MESSAGE );
        if( newGkmFhzgName == null ) {
            newGkmFhzgName = "";
        }
        if( newGkmFhzgName.length() > 16 ) {
            javax.swing.JOptionPane.showMessageDialog( null, "Maximal 16 Zeichen eingeben", "Zuviele Zeichen", JOptionPane.ERROR_MESSAGE );
            newGkmFhzgName = javax.swing.JOptionPane.showInputDialog( null, "Fahrzeugbezeichner\n(max. 16 Zeichen)", "Neues GKM-Fahrzeug", javax.swing.JOptionPane.PLAIN_MESSAGE );
            if( newGkmFhzgName == null ) {
                newGkmFhzgName = "";
            }
        }
        // ';' separates the fields of a DB entry
        newGkmFhzgName = newGkmFhzgName.replace( ';', '|' );
        
        // A name that equals an existing vehicle gets "_2" appended once per match. For example,
        // "Bus" becomes "Bus_2", and becomes "Bus_2_2" if "Bus_2" appears later in the same list.
        // Both lists are checked because fhzgJTables is keyed by name alone and the new tab is
        // found by its title.
        if( !newGkmFhzgName.equals( "" ) ) {
            
            gkmFhzgsVec = domWorkers.getDBEntrys( xmlDoc, "SR-gkm_fhzgs" );
            for( int i = 0; i < gkmFhzgsVec.size(); i++ ) {
                if( gkmFhzgsVec.get( i ).equals( newGkmFhzgName ) ) {
                    newGkmFhzgName += "_2";
                }
            }
            
            tkmFhzgsVec = domWorkers.getDBEntrys( xmlDoc, "SR-tkm_fhzgs" );
            for( int i = 0; i < tkmFhzgsVec.size(); i++ ) {
                if( tkmFhzgsVec.get( i ).equals( newGkmFhzgName ) ) {
                    newGkmFhzgName += "_2";
                }
            }
            
            // makeFhzg records the change and the undo snapshot. updateTables then creates the new
            // tab, which is selected by its title so the user lands on it.
            makeFhzg( newGkmFhzgName, "gkm" );
            updateTables();
            xmlSaved = false;
            updateTitle();
            jTabbedPane.setSelectedIndex( jTabbedPane.indexOfTab( newGkmFhzgName ) );
        }
    }

    private void jMenuAddTKMActionPerformed(java.awt.event.ActionEvent evt) {
        
        String newTkmFhzgName = javax.swing.JOptionPane.showInputDialog( null, "Fahrzeugbezeichner\n(max. 16 Zeichen)", "Neues TKM-Fahrzeug", javax.swing.JOptionPane.PLAIN_MESSAGE );
        if( newTkmFhzgName == null ) {
            newTkmFhzgName = "";
        }
        if( newTkmFhzgName.length() > 16 ) {
            javax.swing.JOptionPane.showMessageDialog( null, "Maximal 16 Zeichen eingeben", "Zuviele Zeichen", JOptionPane.ERROR_MESSAGE );
            newTkmFhzgName = javax.swing.JOptionPane.showInputDialog( null, "Fahrzeugbezeichner\n(max. 16 Zeichen)", "Neues TKM-Fahrzeug", javax.swing.JOptionPane.PLAIN_MESSAGE );
            if( newTkmFhzgName == null ) {
                newTkmFhzgName = "";
            }
        }
        // ';' separates the fields of a DB entry
        newTkmFhzgName = newTkmFhzgName.replace( ';', '|' );
        
        if( !newTkmFhzgName.equals( "" ) ) {
            tkmFhzgsVec = domWorkers.getDBEntrys( xmlDoc, "SR-tkm_fhzgs" );
            for( int i = 0; i < tkmFhzgsVec.size(); i++ ) {
                if( tkmFhzgsVec.get( i ).equals( newTkmFhzgName ) ) {
                    newTkmFhzgName += "_2";
                }
            }
                        
            gkmFhzgsVec = domWorkers.getDBEntrys( xmlDoc, "SR-gkm_fhzgs" );
            for( int i = 0; i < gkmFhzgsVec.size(); i++ ) {
                if( gkmFhzgsVec.get( i ).equals( newTkmFhzgName ) ) {
                    newTkmFhzgName += "_2";
                }
            }
            
            makeFhzg( newTkmFhzgName, "tkm" );
            updateTables();
            xmlSaved = false;
            updateTitle();
            jTabbedPane.setSelectedIndex( jTabbedPane.indexOfTab( newTkmFhzgName ) );
        }
    }

    private void jMenuRedoActionPerformed(java.awt.event.ActionEvent evt) {
        
        System.out.println( "### jMenuRedoMouseReleased ###" );
        
    }

    private void jMenuUndoActionPerformed(java.awt.event.ActionEvent evt) {
        
        doUndo();
    }

    /**
     * Same sequence as the window close handler: store preferences, then exit directly or after
     * confirmation.
     */
    private void jMenuExitActionPerformed(java.awt.event.ActionEvent evt) {
        
        storePreferences();
        
        if( xmlSaved ) {
            System.exit( 0 );
        }
        else {
            int choice = javax.swing.JOptionPane.showConfirmDialog( null, "Das jetzige Dokument wurde \nnoch nicht gespeichert und \ngeht damit verloren.", "Programm schließen?", javax.swing.JOptionPane.OK_CANCEL_OPTION );
            if( choice == javax.swing.JOptionPane.OK_OPTION ) {
                System.exit( 0 );
            }
            }
    }

    /**
     * The save dialog starts in the last export folder and proposes "SR-Bckp_" plus a name built
     * from the current time plus ".csv". writeCSV runs only when the user approves.
     */
    private void jMenuExportActionPerformed(java.awt.event.ActionEvent evt) {
        
        javax.swing.JFileChooser fileExportChooser = new javax.swing.JFileChooser();
        fileExportChooser.setDialogType( javax.swing.JFileChooser.SAVE_DIALOG );
        fileExportChooser.setFileFilter( fileCsvTxtFilter );
        fileExportChooser.setApproveButtonText( "Exportieren" );
        fileExportChooser.setDialogTitle( "Exportieren" );
            fileExportChooser.setCurrentDirectory( new File( lastExport_0 ) );
        
        String csvFileName = "SR-Bckp_" + domWorkers.timestampToDateFN( System.currentTimeMillis() ) + ".csv";
        
        fileExportChooser.setSelectedFile( new File( csvFileName ) );
        
        int returnVal = fileExportChooser.showSaveDialog( null );
        if( returnVal == javax.swing.JFileChooser.APPROVE_OPTION ) {
            writeCSV( fileExportChooser.getSelectedFile() );
        }
    }

    private void jMenuImportActionPerformed(java.awt.event.ActionEvent evt) {
        
        if( xmlSaved && jMenuImport.isEnabled() ) {
            javax.swing.JFileChooser fileImportChooser = new javax.swing.JFileChooser();
            fileImportChooser.setDialogType( javax.swing.JFileChooser.OPEN_DIALOG );
            fileImportChooser.setFileFilter( fileCsvTxtFilter );
            fileImportChooser.setApproveButtonText( "Importieren" );
            fileImportChooser.setDialogTitle( "Importieren" );
            int returnVal = fileImportChooser.showOpenDialog( null );
            if( returnVal == javax.swing.JFileChooser.APPROVE_OPTION ) {
                System.out.println( "Datei zum importieren: " + fileImportChooser.getSelectedFile() );
            }
        }
        else if( jMenuImport.isEnabled() ) {
            int choice = javax.swing.JOptionPane.showConfirmDialog( null, "Das jetzige Dokument wurde \nnoch nicht gespeichert und \ngeht damit verloren.", "Datei importieren?", javax.swing.JOptionPane.OK_CANCEL_OPTION );
            if( choice == javax.swing.JOptionPane.OK_OPTION ) {
                javax.swing.JFileChooser fileImportChooser = new javax.swing.JFileChooser();
                fileImportChooser.setDialogType( javax.swing.JFileChooser.OPEN_DIALOG );
                fileImportChooser.setFileFilter( fileCsvTxtFilter );
                fileImportChooser.setApproveButtonText( "Importieren" );
                fileImportChooser.setDialogTitle( "Importieren" );
                int returnVal = fileImportChooser.showOpenDialog( null );
                if( returnVal == javax.swing.JFileChooser.APPROVE_OPTION ) {
                    System.out.println( "Datei zum importieren: " + fileImportChooser.getSelectedFile() );
                }
            }
        }
        else {
            javax.swing.JOptionPane.showMessageDialog( null, "Funktion noch nicht implementiert", "Sorry", javax.swing.JOptionPane.ERROR_MESSAGE );
        }
        
    }

    /**
     * Starts in the last save folder and proposes a time-stamped "SR-Bckp_" XML name. Unlike Save,
     * no backup copy is made before writing.
     */
    private void jMenuSaveAsActionPerformed(java.awt.event.ActionEvent evt) {
        
        javax.swing.JFileChooser fileSaveChooser = new javax.swing.JFileChooser();
        fileSaveChooser.setDialogType( javax.swing.JFileChooser.SAVE_DIALOG );
        fileSaveChooser.setFileFilter( fileXMLFilter );
        fileSaveChooser.setCurrentDirectory( new File( lastSave_0 ) );
        
        String bckpFileName = "SR-Bckp_" + domWorkers.timestampToDateFN( System.currentTimeMillis() ) + ".xml";
        
        fileSaveChooser.setSelectedFile( new File( bckpFileName ) );
        
        int returnVal = fileSaveChooser.showSaveDialog( null );
        if( returnVal == javax.swing.JFileChooser.APPROVE_OPTION ) {
            writeXMLAs( fileSaveChooser.getSelectedFile() );
        }
    }

    /**
     * The two branches differ only in the confirmation asked first when there are unsaved changes.
     * The chooser starts at lastOpenPath_0, the path of the most recently opened file.
     */
    private void jMenuOpenActionPerformed(java.awt.event.ActionEvent evt) {
        
        if( xmlSaved ) {
            javax.swing.JFileChooser fileOpenChooser = new javax.swing.JFileChooser();
            fileOpenChooser.setDialogType( javax.swing.JFileChooser.OPEN_DIALOG );
            fileOpenChooser.setFileFilter( fileXMLFilter );
            fileOpenChooser.setCurrentDirectory( new File( lastOpenPath_0 ) );
            int returnVal = fileOpenChooser.showOpenDialog( null );
            if( returnVal == javax.swing.JFileChooser.APPROVE_OPTION ) {
                openXML( fileOpenChooser.getSelectedFile() );
            }
        }
        else {
            int choice = javax.swing.JOptionPane.showConfirmDialog( null, "Das jetzige Dokument wurde \nnoch nicht gespeichert und \ngeht damit verloren.", "Neues Dokument öffnen?", javax.swing.JOptionPane.OK_CANCEL_OPTION );
            if( choice == javax.swing.JOptionPane.OK_OPTION ) {
                javax.swing.JFileChooser fileOpenChooser = new javax.swing.JFileChooser();
                fileOpenChooser.setDialogType( javax.swing.JFileChooser.OPEN_DIALOG );
                fileOpenChooser.setFileFilter( fileXMLFilter );
                fileOpenChooser.setCurrentDirectory( new File( lastOpenPath_0 ) );
                int returnVal = fileOpenChooser.showOpenDialog( null );
                if( returnVal == javax.swing.JFileChooser.APPROVE_OPTION ) {
                    openXML( fileOpenChooser.getSelectedFile() );
                }
            }
        }
    }

    /**
     * Replaces the document with the sample one, after confirmation if there are unsaved changes.
     */
    private void jMenuNeuActionPerformed(java.awt.event.ActionEvent evt) {
        
        if( xmlSaved ) {
            makeStartupXmlDoc();
        }
        else {
            int choice = javax.swing.JOptionPane.showConfirmDialog( null, "Das jetzige Dokument wurde \nnoch nicht gespeichert und \ngeht damit verloren.", "Neues Dokument anlegen?", javax.swing.JOptionPane.OK_CANCEL_OPTION );
            if( choice == javax.swing.JOptionPane.OK_OPTION ) {
                makeStartupXmlDoc();
            }
        }
    }

    private void jMenuHelpActionPerformed(java.awt.event.ActionEvent evt) {
        
        dispHelp.displayHelpFile();
    }

    private void jMenuAboutActionPerformed(java.awt.event.ActionEvent evt) {
        
        // toggles the about popup, centered over the frame
        if( !aboutPopupShow ) {
            // Example: frame at x 100 and 700 wide, panel 300 wide, gives 100 + 350 − 150 = 300,
            // so the panel's midpoint sits at the frame's midpoint of 450. The same is done
            // vertically.
            aboutPopup = javax.swing.PopupFactory.getSharedInstance().getPopup( this, aboutPanel, this.getLocationOnScreen().x + this.getWidth() / 2 - aboutPanel.getWidth() / 2, this.getLocationOnScreen().y + this.getHeight() / 2 - aboutPanel.getHeight() / 2 );
            aboutPopup.show();
            aboutPopupShow = true;
        }
        else {
            aboutPopup.hide();
            aboutPopupShow = false;
        }
        
    }

    private void formComponentResized(java.awt.event.ComponentEvent evt) {
        
        updateTitle();
}

    /**
     * Applies the preferred size and location read at construction; the defaults are 700×520 at
     * the screen's top-left corner.
     */
    private void formComponentShown(java.awt.event.ComponentEvent evt) {
        
        this.setSize( pref_width, pref_height );
        this.setLocation( pref_x_loc, pref_y_loc );
    }

    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        
        storePreferences();
    }

    /**
     * getLocationOnScreen works only while the frame is showing. That holds because this runs only
     * from the exit menu item and from the two window-closing handlers.
     */
    private void storePreferences() {
        
        prefStore.putInt( "height", this.getHeight() );
        prefStore.putInt( "width", this.getWidth() );
        prefStore.putInt( "x_loc", this.getLocationOnScreen().x );
        prefStore.putInt( "y_loc", this.getLocationOnScreen().y );
        prefStore.put( "lastOpen_0", lastOpen_0 );
        prefStore.put( "lastOpen_1", lastOpen_1 );
        prefStore.put( "lastOpen_2", lastOpen_2 );
        prefStore.put( "lastOpen_3", lastOpen_3 );
        prefStore.put( "lastOpenPath_0", lastOpenPath_0 );
        prefStore.put( "lastOpenPath_1", lastOpenPath_1 );
        prefStore.put( "lastOpenPath_2", lastOpenPath_2 );
        prefStore.put( "lastOpenPath_3", lastOpenPath_3 );
        prefStore.put( "lastSave_0", lastSave_0 );
        prefStore.put( "lastExport_0", lastExport_0 );
    }
    
    /**
     * Rebuilds all tables from xmlDoc. It removes every tab, then appends one tab per TKM vehicle
     * and then one per GKM vehicle, in list order, each with a new table, a new model and new
     * editors. It then replaces both reminder tables. Because every table is new, any cell edit
     * still open is discarded, and the models see the document that xmlDoc refers to at this
     * moment.
     */
    public void updateTables() {
        
        jTabbedPane.removeAll();
        
        tkmFhzgsVec = domWorkers.getDBEntrys( xmlDoc, "SR-tkm_fhzgs" );
        gkmFhzgsVec = domWorkers.getDBEntrys( xmlDoc, "SR-gkm_fhzgs" );
        
        if( ( tkmFhzgsVec != null ) && ( tkmFhzgsVec.size() > 0 ) ) {
            
            for( int i = 0; i < tkmFhzgsVec.size(); i++ ) {
                String fhzgName = tkmFhzgsVec.get( i ).toString();
                fhzgJScrollPanes.put( fhzgName, new javax.swing.JScrollPane() );
                fhzgJTables.put( fhzgName, new javax.swing.JTable() );
                fhzgJTables.get( fhzgName ).setModel( new tableModelTkmFhzg( xmlDoc, fhzgName, this ) );
                fhzgJTables.get( fhzgName ).setDefaultRenderer( Object.class, new tableCellRendererFhzgData( sdfDateTimeFormat ) );
                
                // setAutoCreateRowSorter installs a default sorter right away. The explicit
                // TableRowSorter below replaces it so that column 0 can sort by time rather than
                // by text.
                fhzgJTables.get( fhzgName ).setAutoCreateRowSorter( true );
                
                // The listener receives the table, the document and this frame; this frame is what
                // lets button clicks in the table reach the public row methods.
                fhzgJTables.get( fhzgName ).addMouseListener( new tableButtonMouseListener( fhzgJTables.get( fhzgName ), xmlDoc, this ) );
                fhzgJTables.get( fhzgName ).setTransferHandler( new tableTransferHandlerFhzg() );
                
                // Columns are taken by fixed index 0–7: date, km, liters, consumption, comment,
                // add button, delete button and id. The model must supply at least eight columns.
                TableColumn dateColumn = fhzgJTables.get( fhzgName ).getColumnModel().getColumn( 0 );
                TableColumn kmColumn = fhzgJTables.get( fhzgName ).getColumnModel().getColumn( 1 );
                TableColumn literColumn = fhzgJTables.get( fhzgName ).getColumnModel().getColumn( 2 );
                TableColumn verbrauchColumn = fhzgJTables.get( fhzgName ).getColumnModel().getColumn( 3 );
                TableColumn kommentarColumn = fhzgJTables.get( fhzgName ).getColumnModel().getColumn( 4 );
                TableColumn addButtonColumn = fhzgJTables.get( fhzgName ).getColumnModel().getColumn( 5 );
                TableColumn delButtonColumn = fhzgJTables.get( fhzgName ).getColumnModel().getColumn( 6 );
                TableColumn idsColumn = fhzgJTables.get( fhzgName ).getColumnModel().getColumn( 7 );
                
                TableRowSorter<TableModel> rowSorter = new TableRowSorter<javax.swing.table.TableModel>( fhzgJTables.get( fhzgName ).getModel() );
                fhzgJTables.get( fhzgName ).setRowSorter( rowSorter );
                rowSorter.setComparator( 0, dateTimeComparator );
                
                fhzgJScrollPanes.get( fhzgName ).setViewportView( fhzgJTables.get( fhzgName ) );
                
                // Inserting at the current tab count appends, which keeps the tabs in list order.
                // The tooltip "TKM-Fahrzeug" is the same string that deleteFhzg compares against.
                int tabCount = jTabbedPane.getTabCount();
                jTabbedPane.insertTab( fhzgName, null, fhzgJScrollPanes.get( fhzgName ), "TKM-Fahrzeug", tabCount );
                jTabbedPane.setBackgroundAt( jTabbedPane.indexOfTab( fhzgName ), hellGelbCol );
                
                // For TKM vehicles, column 1 is edited as a decimal through CellEditorKM. GKM
                // tables use CellEditorKM_Stand with the integer format instead; this is the main
                // difference between the two loops.
                dateColumn.setCellEditor( new CellEditorDateTimeSpinner( sdfDateTimeFormat ) );
                kmColumn.setCellEditor( new CellEditorKM( decFormat ) );
                literColumn.setCellEditor( new CellEditorLiter( decFormat ) );
                
                dateColumn.setPreferredWidth( 140 );
                kmColumn.setPreferredWidth( 70 );
                literColumn.setPreferredWidth( 70 );
                verbrauchColumn.setPreferredWidth( 70 );
                kommentarColumn.setPreferredWidth( 270 );
                addButtonColumn.setPreferredWidth( 20 );
                addButtonColumn.setMaxWidth( 20 );
                addButtonColumn.setCellRenderer( new tableButtonCellRenderer() );
                delButtonColumn.setPreferredWidth( 20 );
                delButtonColumn.setMaxWidth( 20 );
                delButtonColumn.setCellRenderer( new tableButtonCellRenderer() );
                
                idsColumn.setMaxWidth( 20 );
                
            }
        }
        
        // Same construction as the TKM loop, but with the GKM model, orange tabs and the tooltip
        // "GKM-Fahrzeug".
        if( ( gkmFhzgsVec != null ) && ( gkmFhzgsVec.size() > 0 ) ) {
            
            for( int i = 0; i < gkmFhzgsVec.size(); i++ ) {
                String fhzgName = gkmFhzgsVec.get( i ).toString();
                fhzgJScrollPanes.put( fhzgName, new javax.swing.JScrollPane() );
                fhzgJTables.put( fhzgName, new javax.swing.JTable() );
                fhzgJTables.get( fhzgName ).setModel( new tableModelGkmFhzg( xmlDoc, fhzgName, this ) );
                fhzgJTables.get( fhzgName ).setDefaultRenderer( Object.class, new tableCellRendererFhzgData( sdfDateTimeFormat ) );
                
                fhzgJTables.get( fhzgName ).setAutoCreateRowSorter( true );
                
                fhzgJTables.get( fhzgName ).addMouseListener( new tableButtonMouseListener( fhzgJTables.get( fhzgName ), xmlDoc, this ) );
                fhzgJTables.get( fhzgName ).setTransferHandler( new tableTransferHandlerFhzg() );
                
                TableColumn dateColumn = fhzgJTables.get( fhzgName ).getColumnModel().getColumn( 0 );
                TableColumn kmStandColumn = fhzgJTables.get( fhzgName ).getColumnModel().getColumn( 1 );
                TableColumn literColumn = fhzgJTables.get( fhzgName ).getColumnModel().getColumn( 2 );
                TableColumn verbrauchColumn = fhzgJTables.get( fhzgName ).getColumnModel().getColumn( 3 );
                TableColumn kommentarColumn = fhzgJTables.get( fhzgName ).getColumnModel().getColumn( 4 );
                TableColumn addButtonColumn = fhzgJTables.get( fhzgName ).getColumnModel().getColumn( 5 );
                TableColumn delButtonColumn = fhzgJTables.get( fhzgName ).getColumnModel().getColumn( 6 );
                TableColumn idsColumn = fhzgJTables.get( fhzgName ).getColumnModel().getColumn( 7 );
                
                TableRowSorter<TableModel> rowSorter = new TableRowSorter<javax.swing.table.TableModel>( fhzgJTables.get( fhzgName ).getModel() );
                fhzgJTables.get( fhzgName ).setRowSorter( rowSorter );
                rowSorter.setComparator( 0, dateTimeComparator );
                
                fhzgJScrollPanes.get( fhzgName ).setViewportView( fhzgJTables.get( fhzgName ) );
                
                int tabCount = jTabbedPane.getTabCount();
                jTabbedPane.insertTab( fhzgName, null, fhzgJScrollPanes.get( fhzgName ), "GKM-Fahrzeug", tabCount );
                jTabbedPane.setBackgroundAt( jTabbedPane.indexOfTab( fhzgName ), hellOrangeCol );
                
                dateColumn.setCellEditor( new CellEditorDateTimeSpinner( sdfDateTimeFormat ) );
                kmStandColumn.setCellEditor( new CellEditorKM_Stand( intFormat ) );
                literColumn.setCellEditor( new CellEditorLiter( decFormat ) );
                
                dateColumn.setPreferredWidth( 140 );
                kmStandColumn.setPreferredWidth( 70 );
                literColumn.setPreferredWidth( 70 );
                verbrauchColumn.setPreferredWidth( 70 );
                kommentarColumn.setPreferredWidth( 270 );
                addButtonColumn.setPreferredWidth( 20 );
                addButtonColumn.setMaxWidth( 20 );
                addButtonColumn.setCellRenderer( new tableButtonCellRenderer() );
                delButtonColumn.setPreferredWidth( 20 );
                delButtonColumn.setMaxWidth( 20 );
                delButtonColumn.setCellRenderer( new tableButtonCellRenderer() );
                
                idsColumn.setMaxWidth( 20 );
            }
        }
        
        
        // Runs after all tabs exist, so that every tab, TKM and GKM alike, gets its
        // ButtonTabComponent, which receives this frame.
        for( int i = 0; i < jTabbedPane.getTabCount(); i++ ) {
            initTabComponent( jTabbedPane, i );
        }
        

        // Overrides the header so that tooltips come from dateRmndColumnToolTips. The tooltip is
        // looked up by model index, so a dragged column keeps its own text.
        JTable dateRmndJTable = new JTable( new tableModelDateRmndr( xmlDoc, this ) ) {
            @Override
            protected JTableHeader createDefaultTableHeader() {
                return new JTableHeader( columnModel ) {
                    @Override
                    public String getToolTipText( MouseEvent e ) {
                        java.awt.Point p = e.getPoint();
                        int index = columnModel.getColumnIndexAtX( p.x );
                        int realIndex = columnModel.getColumn( index ).getModelIndex();
                        return dateRmndColumnToolTips[ realIndex ];
                    }
                };
            }
        };
        
        dateRmndJTable.setAutoCreateRowSorter( true );
        
        dateRmndJTable.setDefaultRenderer( Object.class, new tableCellRendererReminder( sdfDateFormat ) );
        // Column 0 is edited with a date-only spinner and column 1 with a weeks editor; column 3
        // is drawn as a button and column 4, the id, is squeezed to 20 px.
        dateRmndJTable.getColumnModel().getColumn( 0 ).setCellEditor( new CellEditorDateSpinner( sdfDateFormat ) );
        dateRmndJTable.getColumnModel().getColumn( 1 ).setCellEditor( new CellEditorWeeks( intFormat2Digits ) );
        
        dateRmndJTable.addMouseListener( new tableButtonMouseListener( dateRmndJTable, xmlDoc, this ) );
        dateRmndJTable.setTransferHandler( new tableTransferHandlerRmndr() );
        
        dateRmndJTable.getColumnModel().getColumn( 0 ).setPreferredWidth( 100 );
        dateRmndJTable.getColumnModel().getColumn( 1 ).setPreferredWidth( 50 );
        dateRmndJTable.getColumnModel().getColumn( 2 ).setPreferredWidth( 130 );
        dateRmndJTable.getColumnModel().getColumn( 3 ).setPreferredWidth( 22 );
        dateRmndJTable.getColumnModel().getColumn( 3 ).setMaxWidth( 22 );
        dateRmndJTable.getColumnModel().getColumn( 3 ).setCellRenderer( new tableButtonCellRenderer() );
        dateRmndJTable.getColumnModel().getColumn( 4 ).setMaxWidth( 20 );
        
        // Replaces the auto-created sorter so that column 0 compares as dates through
        // dateComparator.
        TableRowSorter<javax.swing.table.TableModel> rowSorter = new TableRowSorter<javax.swing.table.TableModel>( dateRmndJTable.getModel() );
        dateRmndJTable.setRowSorter( rowSorter );
        rowSorter.setComparator( 0, dateComparator );
        
        jScrollPane_date_rmnd.setViewportView( dateRmndJTable );
        
        
        JTable kmRmndJTable = new JTable( new tableModelKmRmndr( xmlDoc, this ) ) {
            @Override
            protected JTableHeader createDefaultTableHeader() {
                return new JTableHeader( columnModel ) {
                    @Override
                    public String getToolTipText( MouseEvent e ) {
                        java.awt.Point p = e.getPoint();
                        int index = columnModel.getColumnIndexAtX( p.x );
                        int realIndex = columnModel.getColumn( index ).getModelIndex();
                        return kmRmndColumnToolTips[ realIndex ];
                    }
                };
            }
        };
        
        // The choices are the current GKM names, so a KM reminder can only be assigned to an
        // existing GKM vehicle. The box is rebuilt on every call, so a new vehicle shows up after
        // the next rebuild.
        JComboBox gkmFhzgsComboBox = new JComboBox();
        
        if( ( gkmFhzgsVec != null ) && ( gkmFhzgsVec.size() > 0 ) ) {
            for( int i = 0; i < gkmFhzgsVec.size(); i++ ) {
                gkmFhzgsComboBox.addItem( gkmFhzgsVec.get( i ).toString() );
            }
        }
        
        // This table keeps the auto-created sorter, so its columns sort with the default
        // comparators.
        kmRmndJTable.setAutoCreateRowSorter( true );
        
        kmRmndJTable.setDefaultRenderer( Object.class, new tableCellRendererReminder( sdfDateFormat ) );
        
        kmRmndJTable.getColumnModel().getColumn( 0 ).setCellEditor( new javax.swing.DefaultCellEditor( gkmFhzgsComboBox ) );
        kmRmndJTable.getColumnModel().getColumn( 1 ).setCellEditor( new CellEditorKM_Stand( intFormat ) );
        
        kmRmndJTable.addMouseListener( new tableButtonMouseListener( kmRmndJTable, xmlDoc, this ) );
        kmRmndJTable.setTransferHandler( new tableTransferHandlerRmndr() );
        
        kmRmndJTable.getColumnModel().getColumn( 0 ).setPreferredWidth( 90 );
        kmRmndJTable.getColumnModel().getColumn( 1 ).setPreferredWidth( 70 );
        kmRmndJTable.getColumnModel().getColumn( 2 ).setPreferredWidth( 120 );
        kmRmndJTable.getColumnModel().getColumn( 3 ).setPreferredWidth( 20 );
        kmRmndJTable.getColumnModel().getColumn( 3 ).setMaxWidth( 20 );
        kmRmndJTable.getColumnModel().getColumn( 3 ).setCellRenderer( new tableButtonCellRenderer() );
        kmRmndJTable.getColumnModel().getColumn( 4 ).setMaxWidth( 20 );
        
        jScrollPane_km_rmnd.setViewportView( kmRmndJTable );
    }
    
    /**
     * Replaces the tab's title component with a ButtonTabComponent built from the tabbed pane and
     * this frame.
     */
    private void initTabComponent( javax.swing.JTabbedPane tabbedPane, int i ) {
        
        tabbedPane.setTabComponentAt( i, new ButtonTabComponent( tabbedPane, this ) );
    }
    
    /**
     * If no model matches the given hash, the name stays "" and the database addressed becomes
     * "tkm_". When the removed row was the vehicle's last one, the vehicle leaves SR-tkm_fhzgs and
     * its database is dropped, and the list database is dropped too once it is empty. Example:
     * three tabs with the last one selected (index 2); removing that vehicle leaves two tabs, and
     * the index is clamped to 1. With no tabs left it becomes −1, which clears the selection.
     */
    public void delTkmTableRow( int tableModelHash, String rowID ) {
        
        // find the vehicle whose table uses the given model
        java.util.Iterator fhzgTablesKeys = fhzgJTables.keySet().iterator();
        String fhzgToDelRow = "";
        while( fhzgTablesKeys.hasNext() ) {
            Object fhzgKey = fhzgTablesKeys.next();
            if( fhzgJTables.get( fhzgKey ).getModel().hashCode() == tableModelHash ) {
                fhzgToDelRow = fhzgKey.toString();
            }
        }
        
        selectedTab = jTabbedPane.getSelectedIndex();
        domWorkers.delDBEntryWithID( xmlDoc, "tkm_" + fhzgToDelRow, rowID );
        if( domWorkers.getEntrysCount( xmlDoc, "tkm_" + fhzgToDelRow ) < 1 ) {
            domWorkers.deleteEntry( xmlDoc, "SR-tkm_fhzgs", fhzgToDelRow );
            domWorkers.deleteDB( xmlDoc, "tkm_" + fhzgToDelRow );
            
            if( domWorkers.getEntrysCount( xmlDoc, "SR-tkm_fhzgs" ) < 1 ) {
                domWorkers.deleteDB( xmlDoc, "SR-tkm_fhzgs" );
            }
        }
        
        // Ids are reassigned after the removal and before the rebuild, so that the new models read
        // the renumbered entries.
        domWorkers.idAllEntrys( xmlDoc );
        updateTables();
        
        if( selectedTab > jTabbedPane.getTabCount() -1 ) {
            selectedTab = jTabbedPane.getTabCount() - 1;
        }
        
        jTabbedPane.setSelectedIndex( selectedTab );
        
        xmlSaved = false;
        updateTitle();
        xmlDocChanged();
    }
    
    /**
     * Same steps as delTkmTableRow, plus GKM bookkeeping once the vehicle itself goes.
     * SR-lgkm_fhzg is rebuilt to hold the first remaining GKM name, or dropped together with the
     * empty list. Every KM reminder assigned to the removed vehicle is then deleted, so that no
     * reminder points at a missing vehicle.
     */
    public void delGkmTableRow( int tableModelHash, String rowID ) {
        java.util.Iterator fhzgTablesKeys = fhzgJTables.keySet().iterator();
        String fhzgToDelRow = "";
        while( fhzgTablesKeys.hasNext() ) {
            Object fhzgKey = fhzgTablesKeys.next();
            if( fhzgJTables.get( fhzgKey ).getModel().hashCode() == tableModelHash ) {
                fhzgToDelRow = fhzgKey.toString();
            }
        }
        
        selectedTab = jTabbedPane.getSelectedIndex();
        domWorkers.delDBEntryWithID( xmlDoc, "gkm_" + fhzgToDelRow, rowID );
        if( domWorkers.getEntrysCount( xmlDoc, "gkm_" + fhzgToDelRow ) < 1 ) {
            domWorkers.deleteEntry( xmlDoc, "SR-gkm_fhzgs", fhzgToDelRow );
            domWorkers.deleteDB( xmlDoc, "gkm_" + fhzgToDelRow );
            
            if( domWorkers.getEntrysCount( xmlDoc, "SR-gkm_fhzgs" ) < 1 ) {
                domWorkers.deleteDB( xmlDoc, "SR-gkm_fhzgs" );
                domWorkers.deleteDB( xmlDoc, "SR-lgkm_fhzg" );
            }
            else {
                domWorkers.deleteDB( xmlDoc, "SR-lgkm_fhzg" );
                domWorkers.makeDB( xmlDoc, "SR-lgkm_fhzg" );
                domWorkers.makeDBEntry( xmlDoc, "SR-lgkm_fhzg", domWorkers.getDBEntrys( xmlDoc, "SR-gkm_fhzgs" ).get( 0 ).toString() );
            }
            
            // drop the KM reminders of the removed vehicle
            Vector<String[]> kmRemindersVec = domWorkers.getDBEntrysIDed( xmlDoc, "SR-km_rmnd" );
            for( int i = 0; i < kmRemindersVec.size(); i++ ) {
                // The vehicle is the text before the first ';'. For example,
                // "Fahrzeug2;KM-Erinnerung;1000" yields "Fahrzeug2". Entries are then deleted by
                // the id held in element 1 of the same pair.
                String vecString = kmRemindersVec.get( i )[ 0 ].toString();
                String kmRemndrFhzg = vecString.substring( 0, vecString.indexOf( ';' ) );
                if( kmRemndrFhzg.equals ( fhzgToDelRow ) ) {
                    domWorkers.delDBEntryWithID( xmlDoc, "SR-km_rmnd", kmRemindersVec.get( i )[ 1 ].toString() );
                    if( domWorkers.getEntrysCount( xmlDoc, "SR-km_rmnd" ) < 1 ) {
                        domWorkers.deleteDB( xmlDoc, "SR-km_rmnd" );
                    }
                }
            }
        }
        
        domWorkers.idAllEntrys( xmlDoc );
        updateTables();
        
        if( selectedTab > jTabbedPane.getTabCount() -1 ) {
            selectedTab = jTabbedPane.getTabCount() - 1;
        }
        
        jTabbedPane.setSelectedIndex( selectedTab );
        
        xmlSaved = false;
        updateTitle();
        xmlDocChanged();
    }
    
    /**
     * Inserts a new entry at the given row id in the vehicle's database. Its fields are the
     * current time in milliseconds, "000", "000", "0,00" and "Neuer Eintrag". No renumbering is
     * done here; the rebuild then shows the row.
     */
    public void addTkmTableRowBefore( int tableModelHash, String rowID ) {
        java.util.Iterator fhzgTablesKeys = fhzgJTables.keySet().iterator();
        String fhzgToAddRow = "";
        while( fhzgTablesKeys.hasNext() ) {
            Object fhzgKey = fhzgTablesKeys.next();
            if( fhzgJTables.get( fhzgKey ).getModel().hashCode() == tableModelHash ) {
                fhzgToAddRow = fhzgKey.toString();
            }
        }

        domWorkers.makeDBEntryAtID( xmlDoc, "tkm_" + fhzgToAddRow, rowID, String.valueOf( System.currentTimeMillis() ) + ";000;000;0,00;Neuer Eintrag" );
        
        selectedTab = jTabbedPane.getSelectedIndex();
        updateTables();
        jTabbedPane.setSelectedIndex( selectedTab );
        
        xmlSaved = false;
        updateTitle();
        xmlDocChanged();
    }

    public void addGkmTableRowBefore( int tableModelHash, String rowID ) {
        
        java.util.Iterator fhzgTablesKeys = fhzgJTables.keySet().iterator();
        String fhzgToAddRow = "";
        while( fhzgTablesKeys.hasNext() ) {
            Object fhzgKey = fhzgTablesKeys.next();
            if( fhzgJTables.get( fhzgKey ).getModel().hashCode() == tableModelHash ) {
                fhzgToAddRow = fhzgKey.toString();
            }
        }
        
        // Same as the TKM insert, except that the second field starts as "0", which matches the
        // integer editor used for GKM column 1.
        domWorkers.makeDBEntryAtID( xmlDoc, "gkm_" + fhzgToAddRow, rowID, String.valueOf( System.currentTimeMillis() ) + ";0;000;0,00;Neuer Eintrag" );
        
        selectedTab = jTabbedPane.getSelectedIndex();
        updateTables();
        jTabbedPane.setSelectedIndex( selectedTab );
        
        xmlSaved = false;
        updateTitle();
        xmlDocChanged();
    }
    
    /**
     * Finds the vehicle by the model's hash, then writes newVal into the entry with id rowID.
     * Unlike add and delete, it does not rebuild the tables, so an open editor and the scroll
     * position survive the edit. Synchronized on the frame, like the other update methods.
     */
    public synchronized void updateTkmEntry( int tableModelHash, int rowID, String newVal ) {
        
        
        java.util.Iterator fhzgTablesKeys = fhzgJTables.keySet().iterator();
        String fhzgToUpdRow = "";
        while( fhzgTablesKeys.hasNext() ) {
            Object fhzgKey = fhzgTablesKeys.next();
            if( fhzgJTables.get( fhzgKey ).getModel().hashCode() == tableModelHash ) {
                fhzgToUpdRow = fhzgKey.toString();
                // The model sets Verbrauch without an event, so the table is repainted to show it.
                fhzgJTables.get( fhzgKey ).repaint();
            }
        } 

        domWorkers.updateDBEntryWithID( xmlDoc, "tkm_" + fhzgToUpdRow, String.valueOf( rowID ), newVal );

        xmlSaved = false;
        updateTitle();
        xmlDocChanged();
    }
    
    public synchronized void updateGkmEntry( int tableModelHash, int rowID, String newVal ) {
        
        
        java.util.Iterator fhzgTablesKeys = fhzgJTables.keySet().iterator();
        String fhzgToUpdRow = "";
        while( fhzgTablesKeys.hasNext() ) {
            Object fhzgKey = fhzgTablesKeys.next();
            if( fhzgJTables.get( fhzgKey ).getModel().hashCode() == tableModelHash ) {
                fhzgToUpdRow = fhzgKey.toString();
                fhzgJTables.get( fhzgKey ).repaint();
            }
        }
        
        domWorkers.updateDBEntryWithID( xmlDoc, "gkm_" + fhzgToUpdRow, String.valueOf( rowID ), newVal );
        
        xmlSaved = false;
        updateTitle();
        xmlDocChanged();
    }
    
    /**
     * There is only one date reminder table, so the database name is fixed and the row id alone
     * identifies the entry.
     */
    public synchronized void updateDateRmndrEntry( int rowID, String newVal ) {
        
        
        domWorkers.updateDBEntryWithID( xmlDoc, "SR-date_rmnd", String.valueOf( rowID ), newVal );

        xmlSaved = false;
        updateTitle();
        xmlDocChanged();
    }
    
    public synchronized void updateKmRmndrEntry( int rowID, String newVal ) {
        
        
        domWorkers.updateDBEntryWithID( xmlDoc, "SR-km_rmnd", String.valueOf( rowID ), newVal );

        xmlSaved = false;
        updateTitle();
        xmlDocChanged();
    }
    
    /**
     * Removes the reminder by id and drops SR-date_rmnd when it becomes empty. Ids are then
     * reassigned and the tables rebuilt on the same tab; a later add from the menu recreates the
     * database.
     */
    public void delDateReminder( String rowID ) {
        domWorkers.delDBEntryWithID( xmlDoc, "SR-date_rmnd", rowID );
        if( domWorkers.getEntrysCount( xmlDoc, "SR-date_rmnd" ) < 1 ) {
            domWorkers.deleteDB( xmlDoc, "SR-date_rmnd" );
        }
        domWorkers.idAllEntrys( xmlDoc );

        selectedTab = jTabbedPane.getSelectedIndex();
        updateTables();
        jTabbedPane.setSelectedIndex( selectedTab );
        
        xmlSaved = false;
        updateTitle();
        xmlDocChanged();
    }
    
    /**
     * Same as delDateReminder, applied to SR-km_rmnd.
     */
    public void delKmReminder( String rowID ) {
        domWorkers.delDBEntryWithID( xmlDoc, "SR-km_rmnd", rowID );
        if( domWorkers.getEntrysCount( xmlDoc, "SR-km_rmnd" ) < 1 ) {
            domWorkers.deleteDB( xmlDoc, "SR-km_rmnd" );
        }
        domWorkers.idAllEntrys( xmlDoc );
        
        selectedTab = jTabbedPane.getSelectedIndex();
        updateTables();
        jTabbedPane.setSelectedIndex( selectedTab );
        
        xmlSaved = false;
        updateTitle();
        xmlDocChanged();
    }
    
    /**
     * delFhzgMode must be one of the two tab tooltip texts that updateTables assigns. Any other
     * value leaves the databases untouched, but the method still renumbers, rebuilds, marks the
     * document unsaved and records an undo snapshot. The selected tab is not restored afterwards.
     */
    public void deleteFhzg( String delFhzg, String delFhzgMode ) {
        if( delFhzgMode.equals( "TKM-Fahrzeug" ) ) {
            domWorkers.deleteEntry( xmlDoc, "SR-tkm_fhzgs", delFhzg );
            domWorkers.deleteDB( xmlDoc, "tkm_" + delFhzg );
            if( domWorkers.getEntrysCount( xmlDoc, "SR-tkm_fhzgs" ) < 1 ) {
                domWorkers.deleteDB( xmlDoc, "SR-tkm_fhzgs" );
            }
        }
        if( delFhzgMode.equals( "GKM-Fahrzeug" ) ) {
            domWorkers.deleteEntry( xmlDoc, "SR-gkm_fhzgs", delFhzg );
            domWorkers.deleteDB( xmlDoc, "gkm_" + delFhzg );
            if( domWorkers.getEntrysCount( xmlDoc, "SR-gkm_fhzgs" ) < 1 ) {
                domWorkers.deleteDB( xmlDoc, "SR-gkm_fhzgs" );
                domWorkers.deleteDB( xmlDoc, "SR-lgkm_fhzg" );
            }
            else {
                domWorkers.deleteDB( xmlDoc, "SR-lgkm_fhzg" );
                domWorkers.makeDB( xmlDoc, "SR-lgkm_fhzg" );
                domWorkers.makeDBEntry( xmlDoc, "SR-lgkm_fhzg", domWorkers.getDBEntrys( xmlDoc, "SR-gkm_fhzgs" ).get( 0 ).toString() );
            }
            
            Vector<String[]> kmRemindersVec = domWorkers.getDBEntrysIDed( xmlDoc, "SR-km_rmnd" );
            for( int i = 0; i < kmRemindersVec.size(); i++ ) {
                String vecString = kmRemindersVec.get( i )[ 0 ].toString();
                String kmRemndrFhzg = vecString.substring( 0, vecString.indexOf( ';' ) );
                if( kmRemndrFhzg.equals( delFhzg ) ) {
                    domWorkers.delDBEntryWithID( xmlDoc, "SR-km_rmnd", kmRemindersVec.get( i )[ 1 ].toString() );
                    if( domWorkers.getEntrysCount( xmlDoc, "SR-km_rmnd" ) < 1 ) {
                        domWorkers.deleteDB( xmlDoc, "SR-km_rmnd" );
                    }
                }
            }
        }
        domWorkers.idAllEntrys( xmlDoc );
        updateTables();
        
        xmlSaved = false;
        updateTitle();
        xmlDocChanged();
    }
    
    /**
     * Adds the name to the vehicle list (creating the list database if needed) and creates the
     * vehicle's own database with one starting entry dated startDate. For GKM, SR-lgkm_fhzg is
     * always recreated so that it holds just this newest name; new KM reminders are assigned to
     * that name.
     */
    private void makeFhzg( String fhzgName, String fhzgMode ) {
        
        if( fhzgMode.equals( "tkm" ) ) {
            if( domWorkers.ifDB( xmlDoc, "SR-tkm_fhzgs" ) ) {
                domWorkers.makeDBEntry( xmlDoc, "SR-tkm_fhzgs", fhzgName );
                domWorkers.makeDB( xmlDoc, "tkm_" + fhzgName );
                domWorkers.makeDBEntry( xmlDoc, "tkm_" + fhzgName, startDate + ";000;000;0,00;Kommentar" );
            }
            else {
                domWorkers.makeDB( xmlDoc, "SR-tkm_fhzgs" );
                domWorkers.makeDBEntry( xmlDoc, "SR-tkm_fhzgs", fhzgName );
                domWorkers.makeDB( xmlDoc, "tkm_" + fhzgName );
                domWorkers.makeDBEntry( xmlDoc, "tkm_" + fhzgName, startDate + ";000;000;0,00;Kommentar" );
            }
        }
        else {
            // the newest GKM vehicle becomes the one stored in SR-lgkm_fhzg
            if( domWorkers.ifDB( xmlDoc, "SR-gkm_fhzgs" ) ) {
                domWorkers.makeDBEntry( xmlDoc, "SR-gkm_fhzgs", fhzgName );
                if( domWorkers.ifDB( xmlDoc, "SR-lgkm_fhzg" ) ) {
                    domWorkers.deleteDB( xmlDoc, "SR-lgkm_fhzg" );
                }
                domWorkers.makeDB( xmlDoc, "SR-lgkm_fhzg" );
                domWorkers.makeDBEntry( xmlDoc, "SR-lgkm_fhzg", fhzgName );
                
                domWorkers.makeDB( xmlDoc, "gkm_" + fhzgName );
                domWorkers.makeDBEntry( xmlDoc, "gkm_" + fhzgName, startDate + ";0;000;0,00;Kommentar" );
            }
            else {
                domWorkers.makeDB( xmlDoc, "SR-gkm_fhzgs" );
                domWorkers.makeDBEntry( xmlDoc, "SR-gkm_fhzgs", fhzgName );
                if( domWorkers.ifDB( xmlDoc, "SR-lgkm_fhzg" ) ) {
                    domWorkers.deleteDB( xmlDoc, "SR-lgkm_fhzg" );
                }
                domWorkers.makeDB( xmlDoc, "SR-lgkm_fhzg" );
                domWorkers.makeDBEntry( xmlDoc, "SR-lgkm_fhzg", fhzgName );
                
                domWorkers.makeDB( xmlDoc, "gkm_" + fhzgName );
                domWorkers.makeDBEntry( xmlDoc, "gkm_" + fhzgName, startDate + ";0;000;0,00;Kommentar" );
            }
        }
        xmlSaved = false;
        updateTitle();
        xmlDocChanged();
        
    }
    
    /**
     * Builds the sample document: the root "pgr_sr_dbs" stamped with startDate, SR-mode set to
     * "2", empty vehicle lists, one date reminder and one KM reminder, then one TKM vehicle and
     * one GKM vehicle. The KM reminder names "Fahrzeug2", which is exactly the GKM vehicle made
     * next.
     */
    private void makeStartupXmlDoc() {
        
        xmlDoc = domWorkers.makeXmlDoc( "pgr_sr_dbs", startDate );
        domWorkers.makeDB( xmlDoc, "SR-mode" );
        domWorkers.makeDBEntry( xmlDoc, "SR-mode", "2" );
        
        domWorkers.makeDB( xmlDoc, "SR-tkm_fhzgs" );
        domWorkers.makeDB( xmlDoc, "SR-gkm_fhzgs" );
        domWorkers.makeDB( xmlDoc, "SR-lgkm_fhzg" );

        domWorkers.makeDB( xmlDoc, "SR-date_rmnd" );
        domWorkers.makeDBEntry( xmlDoc, "SR-date_rmnd", "Fahrzeug1;" + startDate + ";4" );
        
        domWorkers.makeDB( xmlDoc, "SR-km_rmnd" );
        domWorkers.makeDBEntry( xmlDoc, "SR-km_rmnd", "Fahrzeug2;KM-Erinnerung;1000" );
        
        makeFhzg( "Fahrzeug1", "tkm" );
        makeFhzg( "Fahrzeug2", "gkm" );
        
        // Clears the file link so that Save asks for a name. xmlSaved is set true only after
        // makeFhzg has set it false, so a fresh document counts as unchanged.
        actFile = null;
        actDocName = "neues Dokument";
        
        updateTables();
        
        xmlSaved = true;
        updateTitle();
        // Clearing the list discards the snapshots pushed by makeFhzg; xmlDocChanged then stores
        // one, which leaves Undo disabled.
        undoList.clear();
        xmlDocChanged();
    }

    /**
     * Remembers the target folder before writing. ".xml" is appended unless the name already ends
     * with it in any letter case, so "daten" becomes "daten.xml" while "a.XML" is kept. If writing
     * fails, the method returns before actFile and xmlSaved change, so the document stays marked
     * unsaved.
     */
    private void writeXMLAs( File fileToWrite ) {
        
        lastSave_0 = fileToWrite.getParent() + File.separator;
        
        String fileName = fileToWrite.getName();
        String fileExt = fileName.length() >= 4 ? fileName.substring( fileName.length() - 4, fileName.length() ) : "";
        
        if( !fileExt.equalsIgnoreCase( ".xml" ) ) {
            fileToWrite = new File( fileToWrite.getAbsolutePath() + ".xml" );
        }
        
        // the saved copy carries no internal entry ids
        org.w3c.dom.Document xmlDocOut = domWorkers.makeXmlDocCopy( xmlDoc );
        domWorkers.de_idAllEntrys( xmlDocOut );
        
        // Written in UTF-8, the encoding that createXmlString declares.
        try( java.io.BufferedWriter xmlOut = new java.io.BufferedWriter( new java.io.OutputStreamWriter( new java.io.FileOutputStream( fileToWrite ), java.nio.charset.StandardCharsets.UTF_8 ) ) ) {
            xmlOut.write( domWorkers.createXmlString( xmlDocOut ) );
        }
        catch( java.io.FileNotFoundException ex ) {
            ex.printStackTrace();
            javax.swing.JOptionPane.showMessageDialog( null, ex.toString(), "FileNotFoundException", javax.swing.JOptionPane.ERROR_MESSAGE );
            return;
        }
        catch( java.io.IOException ex ) {
            ex.printStackTrace();
            javax.swing.JOptionPane.showMessageDialog( null, ex.toString(), "IOException", javax.swing.JOptionPane.ERROR_MESSAGE );
            return;
        }
        
        actFile = fileToWrite;
        actDocName = fileToWrite.getAbsolutePath();
        
        xmlSaved = true;
        updateTitle();
        xmlDocChanged();
    }
    
    /**
     * Copies the file byte by byte into "~" plus its name in the same folder, replacing any
     * earlier backup. A missing source fails before the output stream is opened. Errors are only
     * printed, so jMenuSaveActionPerformed goes on to overwrite the file anyway.
     */
    public synchronized void backupFile( File fileToBackup ) {
        
        File backupFile = new File( fileToBackup.getParent() + File.separator + "~" + fileToBackup.getName() );
        try( java.io.BufferedInputStream in = new java.io.BufferedInputStream( new java.io.FileInputStream( fileToBackup ) );
             java.io.BufferedOutputStream out = new java.io.BufferedOutputStream( new java.io.FileOutputStream( backupFile ) ) ) {
            int byteRead = 0;
            while( ( byteRead = in.read() ) != -1 ) {
                out.write( byteRead );
            }
        }
        catch( FileNotFoundException ex ) {
            ex.printStackTrace();
        }
        catch( IOException ex ) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Uses the same extension rule as writeXMLAs with ".csv". Unlike the XML save, it writes the
     * live document, ids included, through the platform's default charset, and it changes neither
     * actFile nor xmlSaved.
     */
    private void writeCSV( File fileToExport ) {
        
        lastExport_0 = fileToExport.getParent() + File.separator;
        
        String fileName = fileToExport.getName();
        String fileExt = fileName.length() >= 4 ? fileName.substring( fileName.length() - 4, fileName.length() ) : "";
        
        if( !fileExt.equalsIgnoreCase( ".csv" ) ) {
            fileToExport = new File( fileToExport.getAbsolutePath() + ".csv" );
        }
        
        try( java.io.BufferedWriter csvOut = new java.io.BufferedWriter( new java.io.OutputStreamWriter( new java.io.FileOutputStream( fileToExport ) ) ) ) {
            csvOut.write( domWorkers.createCsvString( xmlDoc ) );
        }
        catch( java.io.FileNotFoundException ex ) {
            ex.printStackTrace();
            javax.swing.JOptionPane.showMessageDialog( null, ex.toString(), "FileNotFoundException", javax.swing.JOptionPane.ERROR_MESSAGE );
        }
        catch( java.io.IOException ex ) {
            ex.printStackTrace();
            javax.swing.JOptionPane.showMessageDialog( null, ex.toString(), "IOException", javax.swing.JOptionPane.ERROR_MESSAGE );
        }
    }
    
    private void openXML( File fileToOpen ) {
        
        // The recent-files list is updated before the load is attempted, so a readable file that
        // then fails to load still moves to the top of the menu.
        updateLastOpenMenu( fileToOpen );
        org.w3c.dom.Document loadedDoc = domWorkers.loadXml( fileToOpen );
        // A file that cannot be loaded leaves the current document, its file and its saved state
        // as they were.
        if( loadedDoc == null ) {
            return;
        }
        xmlDoc = loadedDoc;
        // Loaded entries get ids here, because saved files carry none and the tables and update
        // methods address rows by id.
        domWorkers.idAllEntrys( xmlDoc );
        
        actFile = fileToOpen;
        actDocName = fileToOpen.getAbsolutePath();
        
        updateTables();

        xmlSaved = true;
        updateTitle();
        undoList.clear();
        xmlDocChanged();
    }

    /**
     * Builds the candidate list [new file, slot 0 … slot 3], filters it, then writes the survivors
     * back into the slots and blanks the rest. Example: slots A, B, C, D, and C is opened. The
     * list is [C, A, B, C, D]; the duplicate check removes the second C, giving [C, A, B, D]; the
     * slots become C, A, B, D.
     */
    private synchronized void updateLastOpenMenu( File fileNewOpen ) {
        
        lastOpenFileList.clear();
        
        lastOpenFileList.add( 0, fileNewOpen );
        lastOpenFileList.add( 1, new File( lastOpen_0 ) );
        lastOpenFileList.add( 2, new File( lastOpen_1 ) );
        lastOpenFileList.add( 3, new File( lastOpen_2 ) );
        lastOpenFileList.add( 4, new File( lastOpen_3 ) );
        
        // drop unreadable files, duplicates of the new file and everything beyond four entries
        for( int i = 0; i < lastOpenFileList.size(); i++ ) {
            if( !lastOpenFileList.get( i ).canRead() ) {
                lastOpenFileList.remove( i );
                i--;
            }
        }
        for( int i = 1; i < lastOpenFileList.size(); i++ ) {
            if( lastOpenFileList.get( i ).getPath().equals( lastOpenFileList.get( 0 ).getPath() ) ) {
                lastOpenFileList.remove( i );
            }
        }
        
        for( int i = 0; i < lastOpenFileList.size(); i++ ) {
            if( i > 3 ) {
                lastOpenFileList.remove( i );
            }
        }
        
        // At this point the list holds at most four files. Each branch fills that many slots in
        // order and clears the remaining slots and their paths to empty strings.
        int validLastOpenCount = lastOpenFileList.size();
        if( validLastOpenCount >= 4 ) {
            lastOpen_0 = lastOpenFileList.get( 0 ).getPath();
            lastOpenPath_0 = lastOpenFileList.get( 0 ).getAbsolutePath() + File.separator;
            lastOpen_1 = lastOpenFileList.get( 1 ).getPath();
            lastOpenPath_1 = lastOpenFileList.get( 1 ).getAbsolutePath() + File.separator;
            lastOpen_2 = lastOpenFileList.get( 2 ).getPath();
            lastOpenPath_2 = lastOpenFileList.get( 2 ).getAbsolutePath() + File.separator;
            lastOpen_3 = lastOpenFileList.get( 3 ).getPath();
            lastOpenPath_3 = lastOpenFileList.get( 3 ).getAbsolutePath() + File.separator;
        }
        else if( validLastOpenCount == 3 ) {
            lastOpen_0 = lastOpenFileList.get( 0 ).getPath();
            lastOpenPath_0 = lastOpenFileList.get( 0 ).getAbsolutePath() + File.separator;
            lastOpen_1 = lastOpenFileList.get( 1 ).getPath();
            lastOpenPath_1 = lastOpenFileList.get( 1 ).getAbsolutePath() + File.separator;
            lastOpen_2 = lastOpenFileList.get( 2 ).getPath();
            lastOpenPath_2 = lastOpenFileList.get( 2 ).getAbsolutePath() + File.separator;
            lastOpen_3 = "";
            lastOpenPath_3 = "";
        }
        else if( validLastOpenCount == 2 ) {
            lastOpen_0 = lastOpenFileList.get( 0 ).getPath();
            lastOpenPath_0 = lastOpenFileList.get( 0 ).getAbsolutePath() + File.separator;
            lastOpen_1 = lastOpenFileList.get( 1 ).getPath();
            lastOpenPath_1 = lastOpenFileList.get( 1 ).getAbsolutePath() + File.separator;
            lastOpen_2 = "";
            lastOpenPath_2 = "";
            lastOpen_3 = "";
            lastOpenPath_3 = "";
        }
        else if( validLastOpenCount == 1 ) {
            lastOpen_0 = lastOpenFileList.get( 0 ).getPath();
            lastOpenPath_0 = lastOpenFileList.get( 0 ).getAbsolutePath() + File.separator;
            lastOpen_1 = "";
            lastOpenPath_1 = "";
            lastOpen_2 = "";
            lastOpenPath_2 = "";
            lastOpen_3 = "";
            lastOpenPath_3 = "";
        }
        else if( validLastOpenCount < 1 ) {
            lastOpen_0 = "";
            lastOpenPath_0 = "";
            lastOpen_1 = "";
            lastOpenPath_1 = "";
            lastOpen_2 = "";
            lastOpenPath_2 = "";
            lastOpen_3 = "";
            lastOpenPath_3 = "";
        }
        
        makeLastOpenMenu();
    }
    
    /**
     * Builds the menu from the four slots. Only readable files become items, numbered 1, 2, … in
     * slot order, with the digit as mnemonic and the full path as tooltip. With no readable file
     * the submenu is disabled rather than shown empty.
     */
    private synchronized void makeLastOpenMenu() {
        
        lastOpenFileList.clear();
        lastOpenFileList.add( 0, new File( lastOpen_0 ) );
        lastOpenFileList.add( 1, new File( lastOpen_1 ) );
        lastOpenFileList.add( 2, new File( lastOpen_2 ) );
        lastOpenFileList.add( 3, new File( lastOpen_3 ) );

        jMenuLastOpen.removeAll();
        jMenuLastOpen.validate();
        
        java.util.Iterator<File> fListIter = lastOpenFileList.iterator();
        int menuNumber = 1;
        while( fListIter.hasNext() ) {
            File listFile = fListIter.next();
            if( listFile.canRead() ) {
                JMenuItem jMenuLastOpenItem = new JMenuItem();
                jMenuLastOpenItem.setText( String.valueOf( menuNumber ) + " " + listFile.getName() );
                jMenuLastOpenItem.setMnemonic( String.valueOf( menuNumber ).toCharArray()[ 0 ] );
                jMenuLastOpenItem.setToolTipText( listFile.getPath() );
                jMenuLastOpen.add( jMenuLastOpenItem );
                jMenuLastOpen.validate();
                // As with Öffnen, unsaved changes are only dropped when the user confirms.
                File commandFile = listFile;
                jMenuLastOpenItem.addActionListener( new ActionListener() {
                    public void actionPerformed( ActionEvent e ) {
                        if( xmlSaved || javax.swing.JOptionPane.showConfirmDialog( null, "Das jetzige Dokument wurde \nnoch nicht gespeichert und \ngeht damit verloren.", "Neues Dokument öffnen?", javax.swing.JOptionPane.OK_CANCEL_OPTION ) == javax.swing.JOptionPane.OK_OPTION ) {
                            openXML( commandFile );
                        }
                    }
                } );
                menuNumber++;
            }
        }
        if( jMenuLastOpen.getItemCount() < 1 ) {
            jMenuLastOpen.setEnabled( false );
        }
        else {
            jMenuLastOpen.setEnabled( true );
        }
        
    }
    
    /**
     * The title budget is the window width minus 100 px. Example: "/a/b/c/d/f.xml" that does not
     * fit is tried as "/.../b/c/d/f.xml", then "/.../c/d/f.xml", then "/.../d/f.xml", and finally
     * "/.../f.xml", dropping one folder per pass. The loop stops at the first form that fits or at
     * the file name. A name with no separator, such as "neues Dokument", is never shortened.
     */
    private void updateTitle() {
        
        if( xmlSaved ) {
            titleAppendix = "";
        }
        else {
            titleAppendix = "*";
        }
        
        String newTitle = progTitle + actDocName + titleAppendix;
        
        if( ( titleFont != null ) && ( titleFontFRC != null ) ) {
            
            double windowWidth = this.getWidth();
            
            titleLength = titleFont.getStringBounds( newTitle, titleFontFRC ).getWidth();
            
            int firstSeparator = actDocName.indexOf( File.separatorChar );
            int lastSeparator = actDocName.lastIndexOf( File.separatorChar );
            int nextSeparator = firstSeparator;
            
            // shorten the path in the middle with "..." until the title fits the window
            while( ( titleLength > ( windowWidth - 100 ) ) && ( lastSeparator > nextSeparator ) ) {
                nextSeparator = actDocName.indexOf( File.separatorChar, nextSeparator + 1 );
                String newDocStart = actDocName.substring( 0, firstSeparator + 1 );
                String newDocEnd = actDocName.substring( nextSeparator );
                newTitle = progTitle + newDocStart + "..." + newDocEnd + titleAppendix;
                titleLength = titleFont.getStringBounds( newTitle, titleFontFRC ).getWidth();
                nextSeparator++;
            }
        }
        this.setTitle( newTitle );
    }
    
    // keeps up to 100 document states, newest first
    private synchronized void xmlDocChanged() {
        
        // After this line the head of the list always equals the current document, which is what
        // doUndo relies on. Undo is enabled only once there is an earlier state. The branch that
        // trims to 100 leaves the menu as it is, since it was already enabled.
        undoList.addFirst( domWorkers.makeXmlDocCopy( xmlDoc ) );
        if( undoList.size() > 100 ) {
            undoList.removeLast();
        }
        else if( undoList.size() < 2 ) {
            jMenuUndo.setEnabled( false );
        }
        else {
            jMenuUndo.setEnabled( true );
        }
    }
    
    /**
     * Example: list [S3, S2, S1], where S3 is the current state. S3 is removed, xmlDoc becomes a
     * copy of S2, and the list is [S2, S1]. No snapshot is pushed, because S2 is already at the
     * head. With a single entry the document is left unchanged and only the tables are rebuilt.
     */
    private synchronized void doUndo() {
        
        if( undoList.size() > 1 ) {
            undoList.removeFirst();
            // xmlDoc is a copy of the head of the list, so later edits leave the stored state alone.
            xmlDoc = domWorkers.makeXmlDocCopy( undoList.getFirst() );
            // the restored state is not the one in the file
            xmlSaved = false;
        }
        
        if( undoList.size() < 1 ) {
            jMenuUndo.setEnabled( false );
        }
        else {
            jMenuUndo.setEnabled( true );
        }
        
        selectedTab = jTabbedPane.getSelectedIndex();
        // The tables must be rebuilt because their models were built around the previous document
        // object.
        updateTables();
        
        // The restored document can have fewer tabs, so the old index is clamped to the last tab.
        if( selectedTab > jTabbedPane.getTabCount() -1 ) {
            selectedTab = jTabbedPane.getTabCount() - 1;
        }
        
        jTabbedPane.setSelectedIndex( selectedTab );
        updateTitle();
    }

}
