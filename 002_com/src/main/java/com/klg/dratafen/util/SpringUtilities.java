package com.klg.dratafen.util;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Grid helper for containers laid out by a SpringLayout.
 */
public class SpringUtilities
{
	/**
	 * Lays out the first rows*cols components of parent, which must use a SpringLayout, as a grid
	 * filled row by row: each column as wide as its widest component, each row as high as its
	 * highest, the first cell at initialX, initialY and the cells xPad, yPad apart. The parent's
	 * size follows the grid.
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols,
									   int initialX, int initialY, int xPad, int yPad)
	{
		SpringLayout layout = (SpringLayout)parent.getLayout();

		Spring x = Spring.constant(initialX);
		for (int c = 0; c < cols; c++)
		{
			Spring width = Spring.constant(0);
			for (int r = 0; r < rows; r++)
				width = Spring.max(width, layout.getConstraints(cell(parent, r, c, cols)).getWidth());
			for (int r = 0; r < rows; r++)
			{
				SpringLayout.Constraints cons = layout.getConstraints(cell(parent, r, c, cols));
				cons.setX(x);
				cons.setWidth(width);
			}
			x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
		}

		Spring y = Spring.constant(initialY);
		for (int r = 0; r < rows; r++)
		{
			Spring height = Spring.constant(0);
			for (int c = 0; c < cols; c++)
				height = Spring.max(height, layout.getConstraints(cell(parent, r, c, cols)).getHeight());
			for (int c = 0; c < cols; c++)
			{
				SpringLayout.Constraints cons = layout.getConstraints(cell(parent, r, c, cols));
				cons.setY(y);
				cons.setHeight(height);
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}

		// the last pad is replaced by the initial offset on the far sides
		SpringLayout.Constraints pCons = layout.getConstraints(parent);
		pCons.setConstraint(SpringLayout.SOUTH, Spring.sum(y, Spring.constant(initialY - yPad)));
		pCons.setConstraint(SpringLayout.EAST, Spring.sum(x, Spring.constant(initialX - xPad)));
	}

	private static Component cell(Container parent, int row, int col, int cols)
	{
		return parent.getComponent(row * cols + col);
	}
}
