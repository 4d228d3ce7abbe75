/*
 * Builds a WindowMain with Gui.PROGRAM and the temporary folder, or starts the program through
 * FilterControl.main, and works with it as a user would. Files are loaded through the file
 * chooser, buttons are clicked and modal dialogs answered from the test thread, and private fields
 * such as the file manager, image view and filter properties are read by name with Gui.get. Each
 * test waits on real window state with waitUntil, since loading, filtering and saving finish only
 * after dialogs close. Every window is disposed after each test.
 */
package ValvaVex.windows;

import static ValvaVex.Gui.answer;
import static ValvaVex.Gui.click;
import static ValvaVex.Gui.edt;
import static ValvaVex.Gui.get;
import static ValvaVex.Gui.later;
import static ValvaVex.Gui.waitFor;
import static ValvaVex.Gui.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ValvaVex.FilterControl;
import ValvaVex.Gui;
import ValvaVex.Picture;
import ValvaVex.controls.CtlFileManager;
import ValvaVex.controls.CtlGradients;
import ValvaVex.controls.CtlImagePanel;
import ValvaVex.controls.CtlImageView;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The main window as a user works with it. */
public class WindowMainTest {
	@Rule
	public TemporaryFolder cTemp = new TemporaryFolder();

	private WindowMain cWindow;

	@After
	public void close() throws Exception {
		Gui.closeAll();
	}

	private CtlFileManager fileManager() {
		// Read anew on each call through the private field.
		return get(cWindow, "cFileManager");
	}

	private void start() throws Exception {
		// Built on the event thread with the filter program path and the temporary folder.
		cWindow = edt(() -> new WindowMain(Gui.PROGRAM, cTemp.getRoot().getPath(), false));
	}

	/** "Bild öffnen" with the given files. */
	private void open(File... aFiles) throws Exception {
		click(cWindow, "Bild öffnen");
		JFileChooser jChooser = waitFor(JFileChooser.class, c -> true);
		edt(() -> {
			jChooser.setSelectedFiles(aFiles);
			jChooser.approveSelection();
		});
	}

	private File[] greyFiles(int iCount) throws Exception {
		File[] aFiles = new File[iCount];
		// Plane i has mean 40*i, noise 30 and seed i.
		for(int i = 0; i < iCount; i++)
			aFiles[i] = Gui.png(cTemp.getRoot(), "plane" + i + ".png", Gui.image(32, 32, true, 40 * i, 30, i));
		return aFiles;
	}

	private BufferedImage shownImage() throws Exception {
		CtlImageView cView = get(cWindow, "cImageView");
		// Follows two private fields to the image panel's picture; null while nothing is shown.
		return get(get(cView, "cTheImage"), "cImage");
	}

	@Test
	public void startOpensMainWindowWithBothTabs() throws Exception {
		// Starting through main leaves no reference, so the window is found as the tab pane's
		// ancestor.
		FilterControl.main(new String[] { Gui.PROGRAM, "/tmp" });
		JTabbedPane jTabs = waitFor(JTabbedPane.class, t -> true);
		cWindow = (WindowMain) edt(() -> javax.swing.SwingUtilities.getWindowAncestor(jTabs));
		assertEquals("NLD-Filter Control", cWindow.getTitle());
		assertEquals("Filter", jTabs.getTitleAt(0));
		assertEquals("Einstellungen", jTabs.getTitleAt(1));
		assertNotNull(fileManager());
		assertNotNull(get(cWindow, "cImageView"));
		assertEquals(Gui.PROGRAM, ((JTextField) get(cWindow, "jPropFilterPath")).getText());
		assertEquals("/tmp", ((JTextField) get(cWindow, "jPropTempPath")).getText());
		edt(() -> jTabs.setSelectedIndex(1));
		// Once the settings tab is selected, the memory label must no longer read "200 MB".
		assertNotEquals("200 MB", ((JLabel) get(cWindow, "jTotalMemory")).getText());
	}

	@Test
	public void openingSeveralFilesGivesASelectedStackAndWrongSizesAreRefused() throws Exception {
		start();
		File[] aFiles = greyFiles(2);
		open(aFiles);
		// Loading finishes after the chooser closes, so the test waits for a selection.
		waitUntil(() -> fileManager().getSelectedImage() != null);
		assertEquals(0, fileManager().getSelectedZMinimum());
		// Two files form one stack with Z range 0..1.
		assertEquals(1, fileManager().getSelectedZMaximum());
		assertEquals("plane0.png", fileManager().getSelectedZFileName(0));
		assertNotNull(shownImage());
		assertEquals(32, shownImage().getWidth());

		LinkedList<Picture> cBefore = fileManager().getSelectedImage();
		// A 5x5 picture that cannot join a 32x32 stack.
		File cOther = Gui.png(cTemp.getRoot(), "small.png", Gui.image(5, 5, true, 0, 0, 0));
		open(aFiles[0], cOther);
		// The warning must name the file that does not fit.
		assertTrue(answer(null, 0).contains("small.png"));
		// The refused open must leave the same selected list object in place.
		assertTrue(cBefore == edt(() -> fileManager().getSelectedImage()));
	}

	@Test
	public void movingTheSliderShowsTheOtherPlane() throws Exception {
		start();
		open(greyFiles(2));
		waitUntil(() -> fileManager().getSelectedImage() != null);
		JSlider jSlider = edt(() -> Gui.find(cWindow, JSlider.class, s -> true));
		// Slider value 1 selects plane 1, so the view and the info label must switch to
		// plane1.png.
		edt(() -> jSlider.setValue(1));
		assertEquals(1, fileManager().getSelectedZSelected());
		assertEquals(fileManager().getSelectedZImage(1).getRGB(3, 3), shownImage().getRGB(3, 3));
		assertEquals("z=1: plane1.png", ((JLabel) get(get(get(cWindow, "cImageView"), "j3DControl"), "jInfo")).getText());
	}

	@Test
	public void removingTheSelectedEntryClearsTheView() throws Exception {
		start();
		open(greyFiles(1));
		waitUntil(() -> fileManager().getSelectedImage() != null);
		click(fileManager(), "Entfernen");
		waitUntil(() -> fileManager().getSelectedImage() == null);
		// With nothing selected, the view must show no picture.
		assertNull(shownImage());
	}

	@Test
	public void storageFormatReencodesThePicturesAndInfoIconsOpenTheirTips() throws Exception {
		start();
		BufferedImage cOriginal = Gui.image(32, 32, false, 100, 40, 7);
		open(Gui.png(cTemp.getRoot(), "colour.png", cOriginal));
		waitUntil(() -> fileManager().getSelectedImage() != null);
		Picture cPicture = fileManager().getSelectedImage().get(0);
		JComboBox<?> jFormat = get(cWindow, "jFormat");

		// Format 0 must give the same object on each getImage call; format 1 must give a new
		// object each time with unchanged pixels along row 5.
		edt(() -> jFormat.setSelectedIndex(0));
		assertTrue(cPicture.getImage() == cPicture.getImage());
		edt(() -> jFormat.setSelectedIndex(1));
		assertFalse(cPicture.getImage() == cPicture.getImage());
		for(int x = 0; x < 32; x++)
			assertEquals(cOriginal.getRGB(x, 5), cPicture.getImage().getRGB(x, 5));
		// Format 2 must change at least one pixel of row 5 in this noisy picture.
		edt(() -> jFormat.setSelectedIndex(2));
		int iChanged = 0;
		for(int x = 0; x < 32; x++)
			if(cOriginal.getRGB(x, 5) != cPicture.getImage().getRGB(x, 5))
				iChanged++;
		assertTrue(iChanged > 0);

		// Shows the settings tab before the format info icon is clicked.
		edt(() -> ((JTabbedPane) Gui.find(cWindow, JTabbedPane.class, t -> true)).setSelectedIndex(1));
		CtlImagePanel cInfo = get(cWindow, "cFormatToolTip");
		Gui.clickOn(cInfo);
		Gui.waitForTip("Verlustfreie Komprimierung (PNG)");
	}

	@Test
	public void filterRunAddsTheResultWithIntermediateSteps() throws Exception {
		start();
		BufferedImage cOriginal = Gui.image(32, 32, true, 100, 40, 3);
		open(Gui.png(cTemp.getRoot(), "noisy.png", cOriginal));
		waitUntil(() -> fileManager().getSelectedImage() != null);
		Object cProps = get(cWindow, "cFilterProps");
		// Sets time step 1e-4, 4 iterations and medium 0; returning null makes this a Callable, so
		// exceptions reach the test.
		edt(() -> {
			((JTextField) get(cProps, "jTimeStep")).setText("1e-4");
			((JTextField) get(cProps, "jIterationCount")).setText("4");
			((JComboBox<?>) get(cWindow, "jCommMedium")).setSelectedIndex(0);
			return null;
		});

		click(cWindow, "Filter aufrufen");
		JDialog jDialog = waitFor(JDialog.class, d -> "Filter".equals(d.getTitle()));
		JTextField jInterval = get(jDialog, "jInterval");
		// Interval 0 is refused, and the message gives the allowed range 1 to 4.
		edt(() -> jInterval.setText("0"));
		click(jDialog, "Starten");
		assertTrue(answer(null, 0).contains("von 1 bis 4"));
		// An interval of 2 over 4 iterations gives two stored steps, after 2 and after 4
		// iterations.
		edt(() -> jInterval.setText("2"));
		click(jDialog, "Starten");
		waitUntil(() -> !jDialog.isShowing());

		LinkedList<?> cSteps = get(get(fileManager(), "cSelectedObject"), "dImages");
		assertEquals(2, cSteps.size());
		assertEquals("4", get(cSteps.getLast(), "sIterationsDone"));
		// The final result must have less than half the original variance.
		assertTrue(Gui.variance(fileManager().getSelectedZImage(0), 0) < Gui.variance(cOriginal, 0) / 2);

		CtlImagePanel cDetails = edt(() -> Gui.find(fileManager(), CtlImagePanel.class, p -> "Technische Fiterdetails anzeigen".equals(p.getToolTipText())));
		Gui.clickOn(cDetails);
		// The stored command line carries 2, the interval, in the iteration slot.
		Gui.waitForTip("isotrop 1.0E-4 2 1.0E-4 lerchner 7.5 grey binaryfile vectorimg.in 32 32");
	}

	@Test
	public void cancellingARunningFilterAddsNothing() throws Exception {
		start();
		open(greyFiles(1));
		waitUntil(() -> fileManager().getSelectedImage() != null);
		// exec replaces the shell with sleep, so the started process is sleep itself.
		File cSlow = Gui.program(cTemp.newFile("slow"), "exec sleep 60\n");
		edt(() -> ((JTextField) get(cWindow, "jPropFilterPath")).setText(cSlow.getPath()));
		Object cBefore = get(fileManager(), "cSelectedObject");

		click(cWindow, "Filter aufrufen");
		JDialog jDialog = waitFor(JDialog.class, d -> "Filter".equals(d.getTitle()));
		click(jDialog, "Starten");
		Object cProcess = get(jDialog, "cProcess");
		// Waits until the process has been started before cancelling.
		waitUntil(() -> get(cProcess, "pFilterProcess") != null);
		click(jDialog, "Abbrechen");
		waitUntil(() -> !jDialog.isShowing());
		// The process must end within 10 seconds instead of sleeping for 60.
		assertTrue(((Process) get(cProcess, "pFilterProcess")).waitFor(10, TimeUnit.SECONDS));
		// Gives a late result or message time to appear before the checks.
		Thread.sleep(1000);
		assertTrue(cBefore == get(fileManager(), "cSelectedObject"));
		// No option pane may be showing after a cancelled run.
		assertFalse(edt(() -> {
			for(Window w : Window.getWindows())
				if(w.isShowing() && Gui.find(w, JOptionPane.class, p -> true) != null)
					return true;
			return false;
		}));
	}

	@Test
	public void gradientsFollowTheShownPlaneAfterTheZOriginMoved() throws Exception {
		start();
		open(greyFiles(5));
		waitUntil(() -> fileManager().getSelectedImage() != null);
		click(cWindow, "Z-Anordnung");
		// The table is taken only once all 5 planes are listed.
		JTable jTable = waitFor(JTable.class, t -> t.getRowCount() == 5);
		edt(() -> jTable.setRowSelectionInterval(2, 2));
		JDialog jEdit = (JDialog) javax.swing.SwingUtilities.getWindowAncestor(jTable);
		// Row 2 becomes the origin, so the Z range becomes -2..2.
		click(jEdit, "Z Ursprung setzen");
		click(jEdit, "Ok");
		waitUntil(() -> fileManager().getSelectedZMinimum() == -2);

		CtlGradients cGradients = ((CtlImageView) get(cWindow, "cImageView")).jGradControl;
		// A small presmoothing value for the gradient computation.
		edt(() -> ((JTextField) get(get(cWindow, "cFilterProps"), "jSigma")).setText("0.05"));
		CtlImagePanel cImage = get(get(cWindow, "cImageView"), "cTheImage");
		JSlider jSlider = edt(() -> Gui.find(cWindow, JSlider.class, s -> true));
		JLabel jGradient = get(cGradients, "jGradient");
		for(int z : new int[] { 0, 2 }) {
			edt(() -> jSlider.setValue(z));
			// The gradient control's index is Z minus the minimum: z = 0 gives 2 and z = 2 gives
			// 4.
			assertEquals(z + 2, (int) get(cGradients, "iSelectedIndex"));
			click(cGradients, "Vorglättung berechnen");
			waitUntil(() -> get(cGradients, "bPresmoothAvailable"));
			// Moving the mouse over the middle of the image must produce a gradient reading for
			// the plane now shown.
			edt(() -> cImage.dispatchEvent(new MouseEvent(cImage, MouseEvent.MOUSE_MOVED, 0, 0, 16, 16, 0, false)));
			assertTrue(jGradient.getText().startsWith("s="));
		}
	}
}
