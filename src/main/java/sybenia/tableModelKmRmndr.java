/*
 * Table model for kilometre reminders: at construction it reads every entry of the "SR-km_rmnd"
 * set from the XML document into a five-column array shown in a JTable. Stored entries are
 * ';'-joined strings ordered Fahrzeug, Bezeichnung, KM-Stand, while the table shows Fahrzeug,
 * KM-Stand, Bezeichnung, then the delete button and the entry ID. The model listens to its own
 * events, so each setValueAt reaches tableChanged, which rebuilds that row's string with
 * newDataString and passes it to the parent GUI.
 */
package sybenia;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import org.w3c.dom.Document;

public class tableModelKmRmndr extends AbstractTableModel implements TableModelListener
{
    private Document xmlDoc;
    private SREditorGUI parentGui;
    private String[] columnNames = {"Fahrzeug","KM-Stand","Bezeichnung","",""};
    private Object[][] data = {{null,null,null,null,null}};
    /**
     * Only the first three columns are editable; the button and ID columns are not.
     */
    private boolean[] canEdit = {true,true,true,false,false};

    private NumberFormat intFormat;

    private static int changedFRow = 0;

    private JButton delRowButton;

    private Font buttonFont;

    DOMWorkers domWorkers = new DOMWorkers();

    Calendar entryCal = Calendar.getInstance();

    // ======================================================================

    public tableModelKmRmndr(Document xmlDoc, SREditorGUI parentGui)
    {
        this.xmlDoc = xmlDoc;
        this.parentGui = parentGui;

        // Self-registration makes every cell edit get saved immediately through tableChanged.
        this.addTableModelListener(this);

        // Taken from SREditorGUI at construction and used both to format KM-Stand for display and
        // to parse it back when saving, so the two directions stay consistent.
        this.intFormat = SREditorGUI.intFormat;

        delRowButton = new JButton("✕");
        delRowButton.setFont(buttonFont);
        delRowButton.setMargin(new Insets(1,1,1,1));
        delRowButton.setForeground(new Color(0x990000));    // dark red
        delRowButton.setToolTipText("Zeile löschen");

        data = parseData();
    }

    // ======================================================================
    @Override
    public int getRowCount()
    {
        return data.length;
    }

    // ======================================================================
    @Override
    public int getColumnCount()
    {
        return columnNames.length;
    }

    // ======================================================================
    @Override
    public String getColumnName(int col)
    {
        return columnNames[col];
    }

    // ======================================================================
    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        return data[rowIndex][columnIndex];
    }

    // ======================================================================
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return canEdit[columnIndex];
    }

    // ======================================================================
    @Override
    public void setValueAt(Object value, int row, int col)
    {
        data[row][col] = value;
        fireTableCellUpdated(row, col);
    }

    // ======================================================================

    private Object[][] parseData()
    {
        Vector<String[]>
            dataVector = domWorkers.getDBEntrysIDed(xmlDoc, "SR-km_rmnd");

        int
            newRows = dataVector.size();

        // renew array
        data = new Object[newRows][5];

        Vector
            entryVector;

        // parse string and convert it
        for (int r = 0; r < newRows; r++)
        {
            /*
             * entryVector[0] = Fahrzeug
             * entryVector[1] = Bezeichnung
             * entryVector[2] = KM-Stand
             */
            entryVector = domWorkers.explodeString(dataVector.get(r)[0], ';');

            data[r][0] = entryVector.get(0).toString();

            // KM-Stand is read as a double and shown through intFormat; because stored order
            // differs from column order, entry index 2 lands in column 1 and index 1 in column 2.
            data[r][1] = intFormat.format(Double.parseDouble(entryVector.get(2).toString()));

            data[r][2] = entryVector.get(1).toString();

            data[r][3] = delRowButton;

            // Index 1 of each entry is its ID, kept in column 4.
            data[r][4] = dataVector.get(r)[1];
        }
        return data;
    }

    // ======================================================================

    public void tableChanged(TableModelEvent e)
    {
        changedFRow = e.getFirstRow();
        // The changed row index, taken from the event's first row, is passed to the GUI rather
        // than the entry ID.
        parentGui.updateKmRmndrEntry(changedFRow, newDataString(changedFRow));
    }

    // ======================================================================

    private String newDataString(int row)
    {
        String
            updFahrzeug = (String)getValueAt(row, 0),    // column 0
            updKM_Stand = (String)getValueAt(row, 1),    // column 1
            updBezeichnung = (String)getValueAt(row, 2); // column 2

        try
        {
             // The formatted display text is turned back into a plain integer string, with
             // intValue dropping any fraction; if parsing fails, the displayed text is saved
             // unchanged.
             updKM_Stand = String.valueOf(intFormat.parse(updKM_Stand).intValue());
        }
        catch(ParseException ex)
        {
            ex.printStackTrace();
        }
        // Only Bezeichnung has ';' replaced by '|', since ';' separates fields: Fahrzeug "A",
        // Bezeichnung "x;y" and KM-Stand 12000 give "A;x|y;12000".
        return updFahrzeug + ";" + updBezeichnung.replace(';', '|') + ";" + updKM_Stand;
    }

}
