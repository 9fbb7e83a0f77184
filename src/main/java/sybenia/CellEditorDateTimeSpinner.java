package sybenia;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerDateModel;
import javax.swing.table.TableCellEditor;

/**
 * Table editor for date-and-time strings, shown in a spinner as "dd.MM.yyyy - HH:mm". Cell values
 * go in and come out as strings.
 */
public class CellEditorDateTimeSpinner extends AbstractCellEditor implements TableCellEditor
{
    /**
     * All fields are static, so every instance shares one spinner, one range and one format.
     */
    private static final JSpinner dtSpinner = new JSpinner();
    private static final Calendar startWert = Calendar.getInstance();
    private static final Calendar vonWert = Calendar.getInstance();
    private static final Calendar bisWert = Calendar.getInstance();

    private static SimpleDateFormat sdfDateTimeFormat;

    public CellEditorDateTimeSpinner(SimpleDateFormat  sdfDateTimeFormat)
    {
        // Each new instance replaces the format for all existing instances.
        CellEditorDateTimeSpinner.sdfDateTimeFormat = sdfDateTimeFormat;
    }


    @Override
    public Object getCellEditorValue() {
        return getDateTimeString(dtSpinner);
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

        // Returns the shown text, such as "24.12.2020 - 18:30". sdfDateTimeFormat must match this
        // pattern so the text can be parsed again. Text that is no date gives the spinner's date.
        try
        {
            sdfDateTimeFormat.parse(text);
        }
        catch (ParseException ex)
        {
            text = sdfDateTimeFormat.format(spinner.getValue());
        }
        return text;

    }


    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

        Long valueLong = null;
        try
        {
            valueLong = sdfDateTimeFormat.parse((String)value).getTime();
        }
        catch (ParseException ex)
        {
            ex.printStackTrace();
            // Unlike the date-only editor, parse errors are also shown to the user in a dialog.
            JOptionPane.showMessageDialog(null, ex.toString(),          // Meldung ausgeben
                    "ParseException", JOptionPane.ERROR_MESSAGE);
        }

        startWert.setTimeInMillis(valueLong);

        // The range runs 10 years each way from the cell's date.
        vonWert.setTimeInMillis(valueLong);
        bisWert.setTimeInMillis(valueLong);
        vonWert.add(Calendar.YEAR, -10);
        bisWert.add(Calendar.YEAR, 10);
        // The start date must lie within the range, or the model constructor throws. The default
        // step is one day.
        dtSpinner.setModel(new SpinnerDateModel(startWert.getTime(), vonWert.getTime(), bisWert.getTime(), Calendar.DAY_OF_MONTH));

        // Formatieren des Date Spinner
        dtSpinner.setEditor(new JSpinner.DateEditor(dtSpinner, "dd.MM.yyyy '-' HH:mm"));

        return dtSpinner;
    }


    @Override
    public boolean isCellEditable(EventObject evt)
    {
        if(evt instanceof MouseEvent)
        {
            MouseEvent mE = (MouseEvent)evt;
            // Mouse edits need a double click. Other events start editing immediately.
            return mE.getClickCount() >= 2;
        }
        return true;
    }
}
