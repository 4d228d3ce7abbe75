package ValvaVex.controls;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Zeigt ein Bild in einem wählbaren Maßstab an, oder "Kein Bild", falls keines gesetzt ist.
 * 
 * Ein Klick löst ein ActionEvent mit dem gesetzten Kommando aus, so dass das Panel auch als Knopf dient. Auf Wunsch
 * löst jede Mausbewegung über dem Bild ein Event mit dem Kommando "x,y" (Bildpunkt ohne Zoom) aus.
 */
public class CtlImagePanel extends JPanel {
	private static final long serialVersionUID = 7526471155622776147L;

	private BufferedImage cImage;
	/** Maßstab, -1 bedeutet "passend" (in den Container einpassen) */
	private double dScale = 1;
	/** Komponente, deren Größe der Maßstab "passend" verwendet */
	private Component cContainer;
	private boolean bShowNoImageLabel = true;
	private boolean bGetMouseMove = false;
	private ActionListener aListener;
	private String sActionCommand;

	public CtlImagePanel() {
		MouseAdapter cMouse = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				fireAction(sActionCommand);
			}

			public void mouseMoved(MouseEvent e) {
				if(!bGetMouseMove || cImage == null)
					return;
				double dFactor = getEffectiveScale();
				int x = (int) (e.getX() / dFactor);
				int y = (int) (e.getY() / dFactor);
				if(x < cImage.getWidth() && y < cImage.getHeight())
					fireAction(x + "," + y);
			}
		};
		addMouseListener(cMouse);
		addMouseMotionListener(cMouse);
	}

	public CtlImagePanel(BufferedImage cImage) {
		this();
		setImage(cImage);
	}

	public void setImage(BufferedImage cImage) {
		this.cImage = cImage;
		revalidate();
		repaint();
	}

	/**
	 * @param dScale Vergrößerungsfaktor, -1 für "passend" (Seitenverhältnis bleibt erhalten)
	 */
	public void setScale(double dScale) {
		this.dScale = dScale;
		revalidate();
		repaint();
	}

	public void setContainer(Component cContainer) {
		this.cContainer = cContainer;
	}

	/**
	 * Passt das Bild neu ein, sobald der Container seine Größe ändert.
	 */
	public void activateRescale() {
		cContainer.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				revalidate();
				repaint();
			}
		});
	}

	public void setShowNoImageLabel(boolean bShowNoImageLabel) {
		this.bShowNoImageLabel = bShowNoImageLabel;
	}

	public void setGetMouseMove(boolean bGetMouseMove) {
		this.bGetMouseMove = bGetMouseMove;
	}

	public void addActionListener(ActionListener aListener) {
		this.aListener = aListener;
	}

	public void setActionCommand(String sActionCommand) {
		this.sActionCommand = sActionCommand;
	}

	private void fireAction(String sCommand) {
		if(aListener != null)
			aListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, sCommand));
	}

	/**
	 * @return Der tatsächliche Maßstab; bei "passend" der größte, mit dem das Bild in den Container passt
	 */
	private double getEffectiveScale() {
		if(dScale != -1 || cImage == null)
			return dScale;
		Component cArea = (cContainer != null) ? cContainer : this;
		int iWidth = cArea.getWidth();
		int iHeight = cArea.getHeight();
		if(cArea instanceof JComponent) {
			Insets cInsets = ((JComponent) cArea).getInsets();
			iWidth -= cInsets.left + cInsets.right;
			iHeight -= cInsets.top + cInsets.bottom;
		}
		if(iWidth <= 0 || iHeight <= 0)
			return 1;
		return Math.min((double) iWidth / cImage.getWidth(), (double) iHeight / cImage.getHeight());
	}

	public Dimension getPreferredSize() {
		if(cImage == null)
			return super.getPreferredSize();
		double dFactor = getEffectiveScale();
		return new Dimension((int) (cImage.getWidth() * dFactor), (int) (cImage.getHeight() * dFactor));
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if(cImage == null) {
			if(bShowNoImageLabel) {
				FontMetrics cMetrics = g.getFontMetrics();
				String sText = "Kein Bild";
				g.drawString(sText, (getWidth() - cMetrics.stringWidth(sText)) / 2, (getHeight() + cMetrics.getAscent()) / 2);
			}
			return;
		}
		Dimension cSize = getPreferredSize();
		g.drawImage(cImage, 0, 0, cSize.width, cSize.height, null);
	}
}
