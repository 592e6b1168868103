/*
 * Builds a one-column tree table model with one row. It checks that WsScrollTreeTable shows its
 * tree table in the viewport, bound to that same model, and reads the row's value back through the
 * table.
 */
package com.jalvetec.ui.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.jidesoft.grid.Row;
import com.jidesoft.grid.TreeTableModel;

import org.junit.Test;

public class WsScrollTreeTableTest {

    static class NameModel extends TreeTableModel<Row> {
        public int getColumnCount() {
            return 1;
        }
    }

    @Test
    public void showsTheModelInTheScrollPane() {
        NameModel model = new NameModel();
        // The row is a lambda that returns "router" for any column.
        model.addRow(column -> "router");
        WsScrollTreeTable<NameModel> pane = new WsScrollTreeTable<NameModel>(model);

        assertSame(pane.getTreeTable(), pane.getViewport().getView());
        assertSame(model, pane.getTableModel());
        assertSame(pane.getTableModel(), pane.getTreeTable().getModel());
        assertEquals("router", pane.getTreeTable().getValueAt(0, 0));
    }
}
