/*
 * Scroll pane that shows one TreeTable as its viewport view, with all columns resizing together,
 * and keeps a typed reference to the model last passed to setTableModel. Title and key are only
 * stored and returned here.
 */
package com.jalvetec.ui.table;

import com.jidesoft.grid.Row;
import com.jidesoft.grid.TreeTable;
import com.jidesoft.grid.TreeTableModel;
import com.jidesoft.swing.JideScrollPane;

public class WsScrollTreeTable<T extends TreeTableModel<? extends Row>> extends JideScrollPane {

    protected TreeTable treeTabel =  new TreeTable();
    protected T treeModel;
    protected String title;
    protected String key;
    
    public WsScrollTreeTable(){
        super();
        treeTabel.setAutoResizeMode(TreeTable.AUTO_RESIZE_ALL_COLUMNS);
        setViewportView(treeTabel);
    }
    
    public WsScrollTreeTable(T treeModel){
        this();
        setTableModel(treeModel);
    }

    public TreeTable getTreeTable() {
        return treeTabel;
    }

    public T getTableModel() {
        return treeModel;
    }

    /**
     * Sets the model on the table first and then records it, so getTableModel returns the model
     * the table shows. A model set directly through getTreeTable() does not update this reference.
     */
    public void setTableModel(T treeModel) {
        treeTabel.setModel(treeModel);
        this.treeModel = treeModel;
    }
    
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
