/*
 * Opens WindowEditImage on generated planes p0, p1 and so on, selects table rows, presses its
 * buttons and reads what the dialog stores in a ResultEditImage. The dialog is modal, so it is
 * opened with later and found through its table. Tests check the confirm flag, the Z minimum,
 * maximum and selection, and the plane order shown by file name.
 */
package ValvaVex.windows;

import static ValvaVex.Gui.answer;
import static ValvaVex.Gui.click;
import static ValvaVex.Gui.edt;
import static ValvaVex.Gui.later;
import static ValvaVex.Gui.waitFor;
import static ValvaVex.Gui.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ValvaVex.Gui;
import ValvaVex.Picture;

import java.util.LinkedList;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

/** The Z arrangement dialog and its Z range bookkeeping. */
public class WindowEditImageTest {
	private JFrame jFrame;
	/**
	 * Filled by the dialog when it closes; reused if a test opens the dialog twice.
	 */
	private ResultEditImage cResult = new ResultEditImage();
	private JTable jTable;
	private JDialog jDialog;
	/**
	 * Must be set before open, which reads it when creating the planes.
	 */
	private boolean bGrey = true;

	@After
	public void close() throws Exception {
		Gui.closeAll();
	}

	/** Opens the dialog on planes named p0.. with the given Z range, selecting plane iSelectedZ. */
	private void open(int iPlanes, int iMinimumZ, int iSelectedZ) throws Exception {
		LinkedList<Picture> cPictures = new LinkedList<Picture>();
		for(int i = 0; i < iPlanes; i++)
			cPictures.add(new Picture(Gui.image(32, 32, bGrey, 100 + 10 * i, 0, i), "p" + i, bGrey));
		jFrame = edt(() -> new JFrame());
		// The Z range runs from iMinimumZ to iMinimumZ + iPlanes - 1; later keeps the modal
		// constructor from blocking the test thread.
		later(() -> new WindowEditImage(jFrame, new JFileChooser(), cPictures, iMinimumZ, iMinimumZ + iPlanes - 1, iSelectedZ, cResult));
		jTable = waitFor(JTable.class, t -> true);
		// The dialog is found through the table, since no reference to it is kept.
		jDialog = (JDialog) javax.swing.SwingUtilities.getWindowAncestor(jTable);
	}

	private void select(int... aRows) throws Exception {
		edt(() -> {
			// Clears the old selection so only the given rows end up selected.
			jTable.clearSelection();
			for(int r : aRows)
				jTable.addRowSelectionInterval(r, r);
		});
	}

	private void finish(String sButton) throws Exception {
		click(jDialog, sButton);
		// Waits until the dialog has closed and filled cResult.
		waitUntil(() -> !jDialog.isShowing());
	}

	private String names() {
		// File names of the resulting planes in order, separated by spaces.
		String s = "";
		for(Picture c : cResult.cNewPicture)
			s += c.sFileName + " ";
		return s.trim();
	}

	@Test
	public void zOriginAndOkHandBackTheShiftedRange() throws Exception {
		open(3, 0, 0);
		select(2);
		// Making row 2 of Z range 0..2 the origin shifts the range to -2..0 without reordering the
		// planes.
		click(jDialog, "Z Ursprung setzen");
		finish("Ok");
		assertTrue(cResult.bConfirm);
		assertEquals(-2, cResult.iMinimumZ);
		assertEquals(0, cResult.iMaximumZ);
		assertEquals(0, cResult.iSelectedZ);
		assertEquals("p0 p1 p2", names());
	}

	@Test
	public void normalNoiseHasTheEnteredVariance() throws Exception {
		for(String sButton : new String[] { "Grau, Normalverteilt", "RGB, Normalverteilt" }) {
			bGrey = sButton.startsWith("Grau");
			open(1, 0, 0);
			select(0);
			click(jDialog, sButton);
			// Enters variance 25; with 1024 pixels and clipping, 10..50 is the accepted band.
			answer("25", 0);
			finish("Ok");
			double dVariance = Gui.variance(cResult.cNewPicture.get(0).getImage(), 0);
			assertTrue(sButton + ": " + dVariance, dVariance > 10 && dVariance < 50);
		}
	}

	@Test
	public void cancelDiscards() throws Exception {
		open(3, 0, 1);
		select(0);
		// Deletes a plane and then cancels, so nothing may be confirmed.
		click(jDialog, "Löschen");
		finish("Abbrechen");
		assertFalse(cResult.bConfirm);
	}

	@Test
	public void theOnlyPlaneCannotBeRemoved() throws Exception {
		open(1, 0, 0);
		click(jDialog, "Löschen");
		// Deleting the only plane is refused with a message.
		assertTrue(answer(null, 0).contains("mindestens ein Bild"));
		finish("Ok");
		assertEquals("p0", names());
		assertEquals(0, cResult.iMaximumZ);
	}

	@Test
	public void removingAndMovingKeepsThePlaneAtZeroAndTheRangeConsistent() throws Exception {
		// Z range -2..2; deleting rows 0 and 4 leaves p1 p2 p3 at -1..1; deleting row 1 then
		// removes p2, leaving p1 at -1 and p3 at 0.
		open(5, -2, 0);
		select(0, 4);
		click(jDialog, "Löschen");
		select(1);
		click(jDialog, "Löschen");
		finish("Ok");
		assertEquals("p1 p3", names());
		assertEquals(-1, cResult.iMinimumZ);
		assertEquals(0, cResult.iMaximumZ);

		// Moving rows 0 and 1 up gives p2 p0 p1 p3, and moving row 3 down then gives p2 p0 p3 p1,
		// with the range still 0..3.
		open(4, 0, 0);
		select(0, 1);
		click(jDialog, "Z: +");
		select(3);
		click(jDialog, "Z: -");
		finish("Ok");
		assertEquals("p2 p0 p3 p1", names());
		assertEquals(3, cResult.iMaximumZ);
	}
}
