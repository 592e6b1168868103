// Stand-in for JIDE Grids (commercial, not served by any registry): a table that shows a
// TreeTableModel.
package com.jidesoft.grid;

import javax.swing.JTable;

public class TreeTable extends JTable {
}
