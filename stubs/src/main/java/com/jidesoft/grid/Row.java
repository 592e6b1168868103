// Stand-in for JIDE Grids (commercial, not served by any registry): a row of a TreeTableModel.
package com.jidesoft.grid;

public interface Row {

    Object getValueAt(int columnIndex);
}
