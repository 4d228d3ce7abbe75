/*
 * STAND-IN: a small replacement for the outside SpringLayout helper that the program was written
 * against and that no package registry serves under this name. Own code, written from its callers;
 * it holds only the method they call.
 */
package ValvaVex.extern;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

public class SpringUtilities {
	/**
	 * Lays the first rows*cols children of a container with a SpringLayout out in a grid, row by
	 * row. Each column is as wide as its widest child and each row as high as its highest; the
	 * container is sized to fit the grid.
	 *
	 * @param cParent the container, its layout must be a SpringLayout
	 * @param iRows number of rows
	 * @param iCols number of columns
	 * @param iInitialX gap left of the first column
	 * @param iInitialY gap above the first row
	 * @param iXPad gap between the columns and after the last one
	 * @param iYPad gap between the rows and after the last one
	 */
	public static void makeCompactGrid(Container cParent, int iRows, int iCols, int iInitialX, int iInitialY, int iXPad, int iYPad) {
		SpringLayout cLayout = (SpringLayout) cParent.getLayout();

		Spring cX = Spring.constant(iInitialX);
		for (int c = 0; c < iCols; c++) {
			Spring cWidth = Spring.constant(0);
			for (int r = 0; r < iRows; r++)
				cWidth = Spring.max(cWidth, cLayout.getConstraints(child(cParent, r, c, iCols)).getWidth());
			for (int r = 0; r < iRows; r++) {
				SpringLayout.Constraints cConstraints = cLayout.getConstraints(child(cParent, r, c, iCols));
				cConstraints.setX(cX);
				cConstraints.setWidth(cWidth);
			}
			cX = Spring.sum(cX, Spring.sum(cWidth, Spring.constant(iXPad)));
		}

		Spring cY = Spring.constant(iInitialY);
		for (int r = 0; r < iRows; r++) {
			Spring cHeight = Spring.constant(0);
			for (int c = 0; c < iCols; c++)
				cHeight = Spring.max(cHeight, cLayout.getConstraints(child(cParent, r, c, iCols)).getHeight());
			for (int c = 0; c < iCols; c++) {
				SpringLayout.Constraints cConstraints = cLayout.getConstraints(child(cParent, r, c, iCols));
				cConstraints.setY(cY);
				cConstraints.setHeight(cHeight);
			}
			cY = Spring.sum(cY, Spring.sum(cHeight, Spring.constant(iYPad)));
		}

		SpringLayout.Constraints cParentConstraints = cLayout.getConstraints(cParent);
		cParentConstraints.setConstraint(SpringLayout.EAST, cX);
		cParentConstraints.setConstraint(SpringLayout.SOUTH, cY);
	}

	private static Component child(Container cParent, int iRow, int iCol, int iCols) {
		return cParent.getComponent(iRow * iCols + iCol);
	}
}
