/*
 * Each test shows a fresh CtlFileManager alone in a frame and fills it through addImage on the
 * event thread. Buttons and icons are then used as a user would, and modal dialogs are answered
 * from the test thread through Gui.answer. Private state such as the selected panel or the scroll
 * area is read by field name with Gui.get, and every window is disposed after each test.
 */
package ValvaVex.controls;

import static ValvaVex.Gui.answer;
import static ValvaVex.Gui.click;
import static ValvaVex.Gui.edt;
import static ValvaVex.Gui.get;
import static ValvaVex.Gui.waitFor;
import static ValvaVex.Gui.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ValvaVex.FilterConfiguration;
import ValvaVex.Gui;
import ValvaVex.Picture;
import ValvaVex.windows.ResultFilter;

import java.awt.Color;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedList;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Saving and colour-space conversion of file manager entries. */
public class CtlFileManagerTest {
	@Rule
	public TemporaryFolder cTemp = new TemporaryFolder();

	private CtlFileManager cManager;

	@Before
	public void show() throws Exception {
		cManager = Gui.show(() -> new CtlFileManager(new JFileChooser()));
	}

	@After
	public void close() throws Exception {
		Gui.closeAll();
	}

	/**
	 * Plane i is 8x8 with value 30*i, noise 10, seed i and name p<i>.png; all planes go into one
	 * entry.
	 */
	private void add(boolean bGrey, int iPlanes) throws Exception {
		LinkedList<Picture> cPictures = new LinkedList<Picture>();
		for(int i = 0; i < iPlanes; i++)
			cPictures.add(new Picture(Gui.image(8, 8, bGrey, 30 * i, 10, i), "p" + i + ".png", bGrey));
		edt(() -> cManager.addImage(cPictures));
	}

	@Test
	public void savingAStackWritesOneNumberedFilePerPlane() throws Exception {
		add(true, 3);
		// The save action opens a file chooser, which is answered on the event thread below.
		click(cManager, "Speichern");
		JFileChooser jChooser = waitFor(JFileChooser.class, c -> true);
		edt(() -> {
			jChooser.setSelectedFile(new File(cTemp.getRoot(), "scan_a.png"));
			jChooser.approveSelection();
		});
		// Chooses ascending numbering; the plane index replaces the underscore, so scan_a.png
		// becomes scan0a.png, scan1a.png and scan2a.png.
		answer("Aufsteigend (durchgehende Indizierung)", 0);
		// Saving finishes after the dialogs close, so the test waits for the last plane's file.
		waitUntil(() -> new File(cTemp.getRoot(), "scan2a.png").exists());
		for(int i = 0; i < 3; i++) {
			BufferedImage cSaved = ImageIO.read(new File(cTemp.getRoot(), "scan" + i + "a.png"));
			assertEquals(cManager.getSelectedZImage(i).getRGB(4, 4), cSaved.getRGB(4, 4));
			// After saving, each plane's file name must be the name it was saved under.
			assertEquals("scan" + i + "a.png", cManager.getSelectedZFileName(i));
		}
	}

	@Test
	public void removingAnUnselectedResultKeepsItsParentSelected() throws Exception {
		add(true, 1);
		// Taken before the result is added, so it is the original entry's panel.
		JPanel cParent = get(cManager, "cSelectedObject");
		FilterConfiguration cConfig = new FilterConfiguration();
		cConfig.setIterations(5);
		// Adds a 5-iteration result for the selected picture; the final argument false is the case
		// this test covers.
		edt(() -> cManager.addImage(new LinkedList<Picture>(cManager.getSelectedImage()), 0, 0, cConfig, new ResultFilter(), false));
		click(cManager, "Entfernen");
		// The scroll area goes back to two components once the result entry is removed.
		waitUntil(() -> ((JPanel) get(cManager, "jScrollSpace")).getComponentCount() == 2);
		// Red is the colour the test expects for the parent that stays selected.
		assertEquals(Color.RED, cParent.getBackground());
	}

	@Test
	public void colourSpaceConversionTurnsAnRgbEntryGrey() throws Exception {
		add(false, 1);
		BufferedImage cBefore = cManager.getSelectedZImage(0);
		// Looked up on the event thread because it walks the component tree.
		CtlImagePanel cConvert = edt(() -> Gui.find(cManager, CtlImagePanel.class, p -> "Farbraum konvertieren".equals(p.getToolTipText())));
		Gui.clickOn(cConvert);
		// Picks the plain average of the three bands.
		answer("(R+G+B) / 3", 0);
		// Conversion runs after the dialog closes, so the test polls the picture's grey flag.
		waitUntil(() -> cManager.getSelectedImage().get(0).bGreyImage);
		BufferedImage cAfter = cManager.getSelectedZImage(0);
		assertEquals(BufferedImage.TYPE_BYTE_GRAY, cAfter.getType());
		int[] aRgb = cBefore.getRaster().getPixel(2, 3, (int[]) null);
		// Integer average of pixel (2, 3): bands 105, 118 and 143 give 366 / 3 = 122.
		assertEquals((aRgb[0] + aRgb[1] + aRgb[2]) / 3, cAfter.getRaster().getSample(2, 3, 0));
		assertTrue(Gui.find(cManager, javax.swing.JLabel.class, l -> l.getText().equals("Farbraum: Graustufen (1 Byte)")) != null);
	}
}
