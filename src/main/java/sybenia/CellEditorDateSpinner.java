package sybenia;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerDateModel;
import javax.swing.table.TableCellEditor;

/**
 * Table editor that edits a date string through a spinner showing dd.MM.yyyy. Cell values go in
 * and come out as strings.
 */
public class CellEditorDateSpinner extends AbstractCellEditor implements TableCellEditor
{
    /**
     * All fields are static, so every instance shares one spinner, one range and one format.
     */
    private static final JSpinner dSpinner = new JSpinner();
    private static final Calendar startWert = Calendar.getInstance();
    private static final Calendar vonWert = Calendar.getInstance();
    private static final Calendar bisWert = Calendar.getInstance();

    private static SimpleDateFormat sdfDateFormat;

    public CellEditorDateSpinner(SimpleDateFormat  sdfDateFormat)
    {
        // Each new instance replaces the format for all existing instances.
        CellEditorDateSpinner.sdfDateFormat = sdfDateFormat;
    }


    @Override
    public Object getCellEditorValue() {
        return getDateTimeString(dSpinner);
    }




    /**
     * Liest den Text des Spinner-Editors aus
     *
     * @param spinner - Der Spinner aus dem der Text gelesen wird
     * @return - Der angezeigte Text des Spinner-Editors, oder sein Datum, wenn der Text keines ist
     */
    public String getDateTimeString(JSpinner spinner)
    {

        JComponent editor = spinner.getEditor();
        String text = ((JSpinner.DefaultEditor)editor).getTextField().getText();

        // Returns the shown text, not the model Date. sdfDateFormat must use the same dd.MM.yyyy
        // pattern so the result can be parsed again. Text that is no date gives the model Date.
        try
        {
            sdfDateFormat.parse(text);
        }
        catch (ParseException ex)
        {
            text = sdfDateFormat.format(spinner.getValue());
        }
        return text;

    }


    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

        Long valueLong = null;
        try
        {
            // The cell value must be a String in the sdfDateFormat pattern.
            valueLong = sdfDateFormat.parse((String)value).getTime();
        }
        catch (ParseException ex)
        {
            System.out.println("ParseException in CellEditorDateSpinner.java");
            ex.printStackTrace();
        }

        startWert.setTimeInMillis(valueLong);

        // The range runs 10 years each way from the cell's date.
        vonWert.setTimeInMillis(valueLong);
        bisWert.setTimeInMillis(valueLong);
        vonWert.add(Calendar.YEAR, -10);
        bisWert.add(Calendar.YEAR, 10);
        // SpinnerDateModel rejects a start date outside the min/max range. The default step is one
        // day.
        dSpinner.setModel(new SpinnerDateModel(startWert.getTime(), vonWert.getTime(), bisWert.getTime(), Calendar.DAY_OF_MONTH));

        // Formatieren des Date Spinner
        dSpinner.setEditor(new JSpinner.DateEditor(dSpinner, "dd.MM.yyyy"));

        return dSpinner;
    }


    @Override
    public boolean isCellEditable(EventObject evt)
    {
        if(evt instanceof MouseEvent)
        {
            MouseEvent mE = (MouseEvent)evt;
            // Mouse edits need a double click. Keyboard and other events start editing at once.
            return mE.getClickCount() >= 2;
        }
        return true;
    }
}
