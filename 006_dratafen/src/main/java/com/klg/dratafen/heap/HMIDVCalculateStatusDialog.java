/*
 * Shows the progress of a cumulative-memory calculation on a HeapDataSource: two captions beside
 * two right-aligned values, a node count and an amount of memory. Callers on any thread push new
 * values through updateProgress, which defers the label changes to the Swing event thread. Any
 * action reaching the dialog's handler first asks the data source to cancel the calculation, then
 * runs the dialog's usual handling.
 */
package com.klg.dratafen.heap;

import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.components.JPDialog;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.heap.datasource.HeapDataSource;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class HMIDVCalculateStatusDialog extends JPDialog  {
	/**
	 * Caption strings are resolved once, when the class loads.
	 */
	private static final String NBR_NODES_LABEL = JPResourceManager.getInstance().getLabel("totalMemoryNumNodes");
	private static final String AMT_MEMORY_LABEL = JPResourceManager.getInstance().getLabel("totalMemoryAmt");
	private static final String CANCEL_BUTTON_LABEL = JPResourceManager.getInstance().getLabel("totalMemoryCancel");

	private final HeapDataSource data;
	private final JLabel nodesLabel;
	private final JLabel memoryLabel;
	
    public HMIDVCalculateStatusDialog(String title, HeapDataSource ds) {
        super(title,true,false);
		data = ds;
		setResizable(false);

		JPPanel panel = new JPPanel();

		panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
		panel.setBorder(new EmptyBorder(5,5,5,5));
		JPPanel labelPanel = new JPPanel();

		labelPanel.setLayout(new GridLayout(0,1,5,5));

		labelPanel.add(new JLabel(NBR_NODES_LABEL));
		labelPanel.add(new JLabel(AMT_MEMORY_LABEL));

		panel.add(labelPanel);

		panel.add(Box.createHorizontalStrut(20));

		JPPanel resultPanel = new JPPanel();

		resultPanel.setLayout(new GridLayout(0,1,5,5));

		// The leading spaces make the right-aligned value wide when the fixed-size dialog is laid
		// out, leaving room for longer numbers.
		nodesLabel = new JLabel("                             "+0);
		nodesLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		Font oldFont = nodesLabel.getFont();
		// Same face and size as the default label font, but in plain style.
		nodesLabel.setFont(new Font(oldFont.getName(), Font.PLAIN, oldFont.getSize()));
		resultPanel.add(nodesLabel);

		memoryLabel = new JLabel("                             "+0);
		memoryLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		memoryLabel.setFont(new Font(oldFont.getName(), Font.PLAIN, oldFont.getSize()));
		resultPanel.add(memoryLabel);

		panel.add(resultPanel);

		setDrawingArea(panel);

		removeButton(0);

		cancelButton.setText(CANCEL_BUTTON_LABEL);

    }

	/**
	 * Both values are final so the Runnable can capture them; memory is shown through
	 * MemoryAnalysis.formatMemory.
	 */
	public void updateProgress(final long numNodes, final long memory) {
		SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					nodesLabel.setText(Long.toString(numNodes));
					memoryLabel.setText(MemoryAnalysis.formatMemory(memory));
				}
			});
	}

	public void actionPerformed(ActionEvent aevt) {
        // Cancels before the inherited handling, so the calculation is told to stop whatever that
        // handling does next.
        data.cancelCumulativeMemory();
        super.actionPerformed(aevt);
	}

}
