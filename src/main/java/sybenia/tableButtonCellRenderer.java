package sybenia;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer for the button columns: the model's cells hold the JButtons (add and delete) that are
 * drawn. Clicks on them are handled by tableButtonMouseListener.
 */
public class tableButtonCellRenderer implements TableCellRenderer
{
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                        boolean isSelected, boolean hasFocus, int row, int column)
    {
        return (JButton)value;
    }
}
