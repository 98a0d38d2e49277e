package com.klg.dratafen.heap.table;

import com.klg.dratafen.heap.datasource.HeapDataSource;

import javax.swing.SwingConstants;

/**
 * The instance list of the instance detail view: package, instance, size, allocation site,
 * creation time and the numbers of referrers and references of each instance.
 */
public class InstanceDetailTableModel extends InstanceTableModel {

    public static final String[] COLUMNS = {
        "PackageColumn", "InstanceColumn", "InstanceSizeColumn", "AllocatedAtColumn",
        "CreationTimeColumn", "NbrReferrersColumn", "NbrReferencesColumn"
    };

    public InstanceDetailTableModel(HeapDataSource data) {
        super(COLUMNS,
              new int[] {11, 12, 13, 14, 15, 16, 17},
              new int[] {SwingConstants.RIGHT, SwingConstants.LEFT, SwingConstants.RIGHT, SwingConstants.LEFT,
                         SwingConstants.RIGHT, SwingConstants.RIGHT, SwingConstants.RIGHT},
              data);
    }
}
