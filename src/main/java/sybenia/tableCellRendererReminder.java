package sybenia;

import java.awt.Color;
import java.awt.Component;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer shared by the reminder tables. The date tooltip is shown only when the model is
 * tableModelDateRmndr.
 */
public class tableCellRendererReminder extends DefaultTableCellRenderer
{
    private static SimpleDateFormat
        sdfDateFormat;
    private static final SimpleDateFormat
        sdfFullDateFormat = new SimpleDateFormat();

    public tableCellRendererReminder(SimpleDateFormat sdf)
    {
        // Static, so the most recently constructed renderer decides the parse format for all
        // instances.
        tableCellRendererReminder.sdfDateFormat = sdf;
        // Date only, with no time part: weekday name, day, month name, four-digit year.
        sdfFullDateFormat.applyPattern("EEEE, dd.MMMM.yyyy");
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                        boolean isSelected, boolean hasFocus, int row, int column)
    {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        /*
         * Show the full date in a tool tip text every time the user move the
         * mouse over a table entry in column 0 of the date reminder table
         */
        if (column == 0 && (table.getModel().getClass().getSimpleName()).equals("tableModelDateRmndr"))
        {
            // The model is matched by its simple class name, so renaming tableModelDateRmndr
            // disables this tooltip without any error.
            try
            {
                String
                    toolTipText = sdfFullDateFormat.format
                    (
                        sdfDateFormat.parse((String)table.getValueAt(row, column))
                    );
                setToolTipText(toolTipText);
            }
            catch (ParseException ex)
            {
                System.out.println("ParseException in tableCellRendererReminder.java");
                ex.printStackTrace();
                setToolTipText(null);
            }
        }
        else
        {
            // The tooltip must be cleared here because the same component renders every cell and
            // every table.
            setToolTipText(null);
        }

        // Set horizontal alignment (column 2 = left)
        if (column == 2)
        {
            setHorizontalAlignment(SwingConstants.LEFT);
        }
        else
        {
            setHorizontalAlignment(SwingConstants.CENTER);
        }

        if (table.hasFocus())
        {
            if (column == 4 && table.getSelectedRow() != row)
            {
                // Row is selected but not the cell (light gray)
                setBackground(new Color(0xdddddd));
                setForeground(Color.gray);
            }
            else
            {
                // Table cell normal colors
                setBackground(Color.white);
                setForeground(Color.black);
            }
            // Selected cell
            if (table.isCellSelected(row, column))
            {
                setBackground(table.getSelectionBackground());
            }
        }
        else
        {
            // Without focus, column 4 is always greyed, whether or not its row is selected.
            if (column == 4)
            {
                // Row is selected but not the cell (light gray)
                setBackground(new Color(0xdddddd));
                setForeground(Color.gray);
            }
            else
            {
                // Table cell normal colors
                setBackground(Color.white);
                setForeground(Color.black);
            }
        }
        return this;
    }
}
