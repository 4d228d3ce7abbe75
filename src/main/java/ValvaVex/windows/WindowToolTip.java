package ValvaVex.windows;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Ein kleines Fenster ohne Rahmen neben einer Komponente, das einen Hilfetext oder andere Inhalte zeigt. Es
 * schließt sich, sobald es den Fokus verliert, und auf Wunsch auch bei einem Klick hinein.
 */
public class WindowToolTip extends JWindow {
	private static final long serialVersionUID = 7526471155622776147L;

	/**
	 * Zeigt den Inhalt neben der Komponente an; ein Klick hinein schließt das Fenster.
	 * 
	 * @param cAnchor Komponente, neben der das Fenster erscheint
	 * @param jContent Der anzuzeigende Inhalt
	 */
	public WindowToolTip(Component cAnchor, JPanel jContent) {
		this(cAnchor, jContent, true);
	}

	/**
	 * Zeigt den Inhalt neben der Komponente an.
	 * 
	 * @param cAnchor Komponente, neben der das Fenster erscheint
	 * @param jContent Der anzuzeigende Inhalt
	 * @param bCloseOnClick true, falls ein Klick in das Fenster es schließt; false, damit der Inhalt bedient werden kann
	 */
	public WindowToolTip(Component cAnchor, JPanel jContent, boolean bCloseOnClick) {
		super(SwingUtilities.getWindowAncestor(cAnchor));

		JPanel jFrame = new JPanel(new BorderLayout());
		jFrame.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		jFrame.add(jContent, BorderLayout.CENTER);
		// ein Fenster ohne fokussierbare Komponente kann den Fokus weder erhalten noch verlieren
		jFrame.setFocusable(true);
		setContentPane(jFrame);
		pack();

		if(bCloseOnClick) {
			jContent.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					dispose();
				}
			});
		}
		addWindowFocusListener(new WindowAdapter() {
			public void windowLostFocus(WindowEvent e) {
				dispose();
			}
		});

		// rechts neben die Komponente, aber innerhalb des Bildschirms
		Point cLocation = cAnchor.getLocationOnScreen();
		Dimension cScreen = Toolkit.getDefaultToolkit().getScreenSize();
		int x = Math.max(0, Math.min(cLocation.x + cAnchor.getWidth(), cScreen.width - getWidth()));
		int y = Math.max(0, Math.min(cLocation.y, cScreen.height - getHeight()));
		setLocation(x, y);

		setVisible(true);
		jFrame.requestFocus();
	}
}
