package sybenia;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import org.w3c.dom.Document;

/**
 * This table model implements a model for the fuel log table of a vehicle
 * It's used by SREditorGUI
 * 
 */
public class tableModelTkmFhzg extends AbstractTableModel implements TableModelListener {
	
	public Document xmlDoc;
	private SREditorGUI parentGui;
	/**
	 * Static, so the last constructed model sets the vehicle id for all instances.
	 */
	private static String fhzg = "";
	private String[] columnNames = { "Datum - Uhrzeit", "KM", "Liter", "Verbrauch", "Kommentar", "", "", "" };
	
    private Object[][] data = { { null, null, null, null, null, null, null, null } };
    
    // This var handles which cell can be edited and which not
    private static final boolean[] canEdit = { true, true, true, false, true, false, false, false };
	private static SimpleDateFormat sdfDateTimeFormat;
	private final DecimalFormat decFormat;
    
    private static int changedFRow = 0;
    private static Double newKM = 0.0;
    private static Double newLiter = 0.0;
    private static Double newVerbrauch = 0.0;
    
    private JButton addRowButton;
    private JButton delRowButton;
    private Font buttonFont;
    
    // Shared DOM-Workers instance
    private static final DOMWorkers domWorkers = new DOMWorkers();
    
	/**
	 * Create the table-model Object
	 * @param xmlDocument The XML-Document-Object to get data from
	 * @param iFhzg Fahrzeug-ID (String)
	 * @param iParentGui Linked SREditorGUI instance
	 */
	public tableModelTkmFhzg(Document xmlDocument, String iFhzg, SREditorGUI iParentGui) {
		super();
		xmlDoc = xmlDocument;
		fhzg = iFhzg;
		parentGui = iParentGui;
		// The model listens to itself, so every setValueAt leads to tableChanged, which
		// recalculates Verbrauch and queues the row for saving.
		this.addTableModelListener(this);
		
		// Get date format from SREditorGUI class
		sdfDateTimeFormat = SREditorGUI.sdfDateTimeFormat;
		
		// Get decimalformat template from SRGUI class
		decFormat = SREditorGUI.decFormat;
		
		// Set the button-options
		this.buttonFont = new Font("SansSerif",Font.BOLD,10);
		this.addRowButton = new JButton("\u271b");
		this.addRowButton.setFont(buttonFont);
		this.addRowButton.setMargin(new Insets(1,1,1,1));
        this.addRowButton.setForeground(new Color(0x009900));
        this.addRowButton.setToolTipText("Neue Zeile über dieser");
        this.delRowButton = new JButton("\u2715");
        this.delRowButton.setFont(buttonFont);
        this.delRowButton.setMargin(new Insets(1,1,1,1));
        this.delRowButton.setForeground(new Color(0x990000));
        this.delRowButton.setToolTipText("Zeile löschen");
        	
		// Fetch data from the xml-tree and set them for table display
		data = parseData();
	}
	
	/**
	 * Returns number of rows
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return data.length;
	}

	/**
	 * Returns number of displayed columns (as configured)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return columnNames.length;
	}
	
	/** 
	 * Returns column-title
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
    public String getColumnName(int col) {
        return columnNames[col];
    }

	/**
	 * Returns data object from a cell
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
	      return data[rowIndex][columnIndex];
	}
	
	/**
	 * Returns wether a cell can be edited
	 * (cannot like "Verbrauch" in this case)
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Indexed by column, so Verbrauch, the buttons and the id column are never editable.
        return canEdit[columnIndex];
    }
    
	/**
	 * Returns the class of a column's values (taken from the first row)
	 * @param column	Column number
	 */
    public Class getColumnClass(int column)  {
    	// A table without rows has plain Object columns.
    	return data.length > 0 ? getValueAt(0, column).getClass() : Object.class;
    }
    
	/**
	 * Updates the table-cell's values
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
    public void setValueAt(Object value, int row, int col) {
        data[row][col] = value;
        fireTableCellUpdated(row, col);
    }
	
	/**
	 * Parse XML-Tree data into the table-object.
	 * @return The fetched and parsed data as a Object[][]
	 */
	private Object[][] parseData() {
		
		// Fetch entrys
		Vector<String[]> dataVector = domWorkers.getDBEntrysIDed(xmlDoc, "tkm_"+fhzg);
		
		// Create the new data-array
		int newRows = dataVector.size();
		// One row per entry, so with no entries the table has zero rows.
		data = new Object[newRows][8];
		
		// Parse data into array
		for ( int r=0; r < newRows; r++ ) {
			
			// Explode vector
			Vector entryVector = domWorkers.explodeString( dataVector.get(r)[0], ';');
			
			// Fill row with parsed entry-vector and change output-format
			data[r][0] = sdfDateTimeFormat.format(Long.parseLong(((String) entryVector.get(0)))); // Change to human readable time-notation
			// Stored values are in hundredths, e.g. "12345" is shown as 123.45.
			data[r][1] = decFormat.format( Double.parseDouble(entryVector.get(1).toString()) / 100 ); // Add dec point
			data[r][2] = decFormat.format( Double.parseDouble(entryVector.get(2).toString()) / 100 ); // Add dec point
			data[r][3] = entryVector.get(3).toString(); // Verbrauch
			data[r][4] = entryVector.get(4).toString();
			// All rows share the same two button instances.
			data[r][5] = addRowButton; // +
			data[r][6] = delRowButton; // x
			// The position id stays in column 7 to identify the entry.
			data[r][7] = dataVector.get(r)[1]; // Pos-id
		}
		
		return data;
	}

	/**
	 * {@inheritDoc}
	 * @see javax.swing.event.TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
	 */
	public void tableChanged(TableModelEvent e) {
		changedFRow = e.getFirstRow();
		
		// Calculate the new Kraftstoffverbrauch-value
		try {
			
			// These fields are static, so on a parse failure the values from the previous call
			// stay and are used below.
			newKM = decFormat.parse( (String) getValueAt( changedFRow, 1)).doubleValue(); // Get decimal-value from string
			newLiter = decFormat.parse( (String) getValueAt( changedFRow, 2)).doubleValue(); // Get decimal-value from string
		
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		
		// Skipped when either value is zero or negative, which also avoids dividing by zero;
		// Verbrauch then keeps its old text.
		if ( newKM > 0 && newLiter > 0 ) {
			// Litres per 100 km, e.g. 45 l over 600 km gives 7.5.
			newVerbrauch = ( newLiter / newKM ) * 100; // l/100km
			// Written straight into the array rather than through setValueAt, so no further table
			// event fires and this listener is not re-entered.
			data[changedFRow][3] = decFormat.format( (double) newVerbrauch );
		}
		
		// Enqueue an update-data-notation in SREditorGUI instance
		parentGui.updateTkmEntry( this.hashCode(), changedFRow, newDataString(changedFRow) );
	}
	
	/**
	 * Creates a new db-entry-String for DOMWorkers
	 * @param row Row index of the entry
	 * @return The ';'-separated entry-String
	 */
	private String newDataString(int row) {
		
		String updTimestamp = "";
		String updKm = "";
		// Keeps the displayed text if parsing fails before it is converted below.
		String updLiter = (String) getValueAt( row, 2);
		String updVerbrauch = (String) getValueAt( row, 3);
		String updKommentar = (String) getValueAt( row, 4);
		
		try {

			// Turns the displayed date back into epoch milliseconds.
			updTimestamp = String.valueOf( sdfDateTimeFormat.parse( (String) getValueAt( row, 0)).getTime() );
			// Reverses the display scaling and rounds, e.g. 123.45 becomes 12345.
			int updKmInt = (int) Math.round(decFormat.parse( (String) getValueAt( row, 1)).doubleValue() * 100);
			updKm = String.valueOf(updKmInt);
			// Values under 100 (below 1.00) get padded to three characters.
			if ( updKm.length() < 3 ) { updKm = domWorkers.addLZ(updKmInt, 3);  } // Add leading zeros
			
			int updLiterInt = (int) Math.round( decFormat.parse( (String) getValueAt( row, 2)).doubleValue() * 100);
			updLiter = String.valueOf(updLiterInt);
			if ( updLiter.length() < 3 ) { updLiter = domWorkers.addLZ(updLiterInt, 3);  } // Add leading zeros
			
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		
		// Fields are joined with ';', so any ';' in the comment becomes '|' to keep five fields.
		// The field order matches the columns read in parseData.
		return updTimestamp+";"+updKm+";"+updLiter+";"+updVerbrauch+";"+updKommentar.replace(';', '|');
	}
	
}
