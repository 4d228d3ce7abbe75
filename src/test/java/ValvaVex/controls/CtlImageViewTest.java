/*
 * Shows a 100x60 image in a CtlImageView, sets zoom through its private combo box or zoom-in icon,
 * and checks the preferred size of the image panel. Windows are closed in finally.
 */
package ValvaVex.controls;

import static ValvaVex.Gui.edt;
import static ValvaVex.Gui.get;
import static org.junit.Assert.assertEquals;

import ValvaVex.Gui;

import java.awt.Dimension;

import javax.swing.JComboBox;

import org.junit.Test;

/** Zoom list and zoom icons of the image view. */
public class CtlImageViewTest {
	@Test
	public void zoomChangesTheShownSize() throws Exception {
		try {
			CtlImageView cView = Gui.show(() -> new CtlImageView(Gui.image(100, 60, true, 0, 0, 0)));
			CtlImagePanel cImage = get(cView, "cTheImage");
			JComboBox<?> jZoom = get(cView, "jZoom");

			// 50% of 100x60 is 50x30.
			edt(() -> jZoom.setSelectedItem("50%"));
			assertEquals(new Dimension(50, 30), edt(() -> cImage.getPreferredSize()));

			CtlImagePanel cZoomIn = edt(() -> Gui.find(cView, CtlImagePanel.class, p -> "Vergrößern".equals(p.getToolTipText())));
			// Zoom-in moves to the next list entry, 60%, so the size becomes 60x36.
			Gui.clickOn(cZoomIn);
			assertEquals("60%", edt(() -> jZoom.getSelectedItem()));
			assertEquals(new Dimension(60, 36), edt(() -> cImage.getPreferredSize()));

			// The fit entry must keep the 100:60 aspect within 0.05 and match the scroll pane
			// width within 5 pixels.
			edt(() -> jZoom.setSelectedItem("passend"));
			Dimension cFit = edt(() -> cImage.getPreferredSize());
			Dimension cArea = edt(() -> ((java.awt.Component) get(cView, "jScrollPane")).getSize());
			assertEquals(100.0 / 60, (double) cFit.width / cFit.height, 0.05);
			assertEquals(cArea.width, cFit.width, 5);
		} finally {
			Gui.closeAll();
		}
	}
}
