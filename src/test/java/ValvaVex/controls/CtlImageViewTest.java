package ValvaVex.controls;

import static ValvaVex.Gui.edt;
import static ValvaVex.Gui.get;
import static org.junit.Assert.assertEquals;

import ValvaVex.Gui;

import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;
import javax.swing.JFrame;

import org.junit.Test;

/** Zoom list and zoom icons of the image view. */
public class CtlImageViewTest {
	@Test
	public void zoomChangesTheShownSize() throws Exception {
		JFrame jFrame = edt(() -> new JFrame());
		try {
			CtlImageView cView = edt(() -> {
				CtlImageView c = new CtlImageView(Gui.image(100, 60, true, 0, 0, 0));
				jFrame.add(c);
				jFrame.setSize(700, 600);
				jFrame.setVisible(true);
				return c;
			});
			CtlImagePanel cImage = get(cView, "cTheImage");
			JComboBox<?> jZoom = get(cView, "jZoom");

			edt(() -> jZoom.setSelectedItem("50%"));
			assertEquals(new Dimension(50, 30), edt(() -> cImage.getPreferredSize()));

			CtlImagePanel cZoomIn = edt(() -> Gui.find(cView, CtlImagePanel.class, p -> "Vergrößern".equals(p.getToolTipText())));
			edt(() -> cZoomIn.dispatchEvent(new MouseEvent(cZoomIn, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false)));
			assertEquals("60%", jZoom.getSelectedItem());
			assertEquals(new Dimension(60, 36), edt(() -> cImage.getPreferredSize()));

			edt(() -> jZoom.setSelectedItem("passend"));
			Dimension cFit = edt(() -> cImage.getPreferredSize());
			Dimension cArea = edt(() -> ((java.awt.Component) get(cView, "jScrollPane")).getSize());
			assertEquals(100.0 / 60, (double) cFit.width / cFit.height, 0.05);
			assertEquals(cArea.width, cFit.width, 5);
		} finally {
			edt(() -> jFrame.dispose());
		}
	}
}
