/*
 * Supplies rows for the reference-graph instance table: each row is an HMHeapNode from the heap
 * model's base nodes, and the column with ID 0 shows and toggles that node's visibility in the
 * graph model. The owning table registers itself through setOwner in its constructor.
 * setGraphModel must be called before any checkbox edit, because setValueAt uses graphModel. Every
 * other column is rendered by InstanceTableModel.
 */
package com.klg.dratafen.heap.table;

import com.klg.dratafen.heap.HMHeapModel;
import com.klg.dratafen.heap.HMHeapNode;
import com.klg.dratafen.heap.HMReferenceGraphModel;
import com.klg.dratafen.heap.datasource.HeapDataSource;
import com.raldaro.commonui.table.TableSupport;

import java.util.Vector;

import javax.swing.SwingConstants;

public class ReferenceGraphInstanceTableModel extends InstanceTableModel {

    private HMReferenceGraphModel graphModel;
    /**
     * Used to convert model rows to view rows and to forward releaseReferences to the table.
     */
    private ReferenceGraphInstanceTable owner;


    /**
     * The three arrays are parallel per column: name, column ID, and alignment. Column ID 0 is
     * the visibility checkbox.
     */
    public ReferenceGraphInstanceTableModel(HeapDataSource data){
        super(new String[]{"VisibilityColumn", "PackageColumn", "InstanceColumn", "InstanceSizeColumn",
            "AllocatedAtColumn","CreationTimeColumn", "NbrReferrersColumn", "NbrReferencesColumn"},
        new int[]{0, 11, 12, 13, 14, 15, 16, 17},
        new int[]{SwingConstants.CENTER, SwingConstants.RIGHT, SwingConstants.LEFT, SwingConstants.RIGHT,
            SwingConstants.LEFT, SwingConstants.RIGHT, SwingConstants.RIGHT, SwingConstants.RIGHT}, data);
    }

    public void setGraphModel(HMReferenceGraphModel graphModel){
        this.graphModel = graphModel;
    }

    public void setOwner(ReferenceGraphInstanceTable table){
        this.owner = table;
    }
    public void releaseReferences(){
        // Clears the table's filter before the base model releases its own references.
        owner.releaseReferences();
        super.releaseReferences();
    }

    /*
     * Set up the data list from the HeapModel.
     */
    public void setHeapModel(HMHeapModel hmModel){
        if (hmModel == null){
            // A null model gives an empty list, so getRowCount returns 0 instead of failing.
            this.setDataList(new Vector(0));
        }else{
            this.setDataList(hmModel.getBaseNodes());
        }
    }
    /*
     * Get ID for row selected.
     */
    public long getId(int row){
        // Out-of-range rows give 0L, which the table treats as having no instance, so a
        // double-click does nothing.
        if (row >= this.getRowCount() || row < 0) return 0L;
        return ((HMHeapNode)this.getDataObjectAt(row)).getInstance();
    }
    public int getRowCount(){
        return getDataList().size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {

        // The test uses the column ID, not the position, so it still holds if column order
        // changes.
        if (columnIDs[columnIndex] == 0){
            return ((HMHeapNode)this.getDataObjectAt(rowIndex)).getVisibility();
        }
        return super.getValueAt(rowIndex, columnIndex);
    }
    
    public boolean isCellEditable(int rowIndex, int columnIndex){
        // only the visibility checkbox column is editable
        return (columnIDs[columnIndex] == 0);
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex){
        if (columnIDs[columnIndex] == 0){
             HMHeapNode node = ((HMHeapNode)this.getDataObjectAt(rowIndex));
             boolean visibility = ((Boolean)aValue).booleanValue();
             if (visibility){
                    graphModel.showNode(node);
                    graphModel.makeNodeVisible(node);

                    // rowIndex is a model row; converting it to the sorted view row highlights the
                    // same node when the table is sorted.
                    int row = TableSupport.getSortedRow(this.owner, rowIndex);
                    //highlight row
                    this.owner.selectRow(row);
                 
             }else{
                // Hiding a node leaves the table selection unchanged.
                graphModel.hideNode(node);
             }
                
           
        }
    }

 


}
