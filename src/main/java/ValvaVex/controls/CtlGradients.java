/*
 * Runs an external smoothing filter over the loaded pictures. For each clicked pixel it then shows
 * a 60 by 60 crop of the smoothed picture and a squared gradient value. setFilterPropControls has
 * to supply the settings widgets first. setImage hands over the pictures and enables the button.
 * The button click checks the settings, builds a filter configuration and lets WindowFilter fill
 * cPreSmooth. Later action events carrying "x,y" coordinates read cPreSmooth, iSelectedIndex,
 * dSpaceStep and iPreSmoothDataModel to build the crop and the text. gradient picks one of four
 * computations depending on the data model stored at smoothing time.
 */
package ValvaVex.controls;

import ValvaVex.FilterConfiguration;
import ValvaVex.Picture;
import ValvaVex.extern.UnescapeURI;
import ValvaVex.windows.WindowFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * <p>Dient dazu, eine Vorglättung zu berechnen und die Gradienten an den angewählten Bildpunkten auf der geglätteten Version anzuzeigen.
 * Abhängig vom Datentyp werden die Gradienten aller Farbkanäle einzeln, der Gradient der gemittelten Farbwerte, die Summe der
 * Farbkanal-Gradienten oder der Gradient der Grauwerte ausgegeben.</p>
 */
public class CtlGradients extends JPanel implements ActionListener {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 7526471155622776147L;

	/**
	 * Liste aller geladenen Bilder.
	 */
	private LinkedList<Picture> cPicture;

	/**
	 * Index des derzeit angezeigten Bildes in {@link #cPicture}.
	 */
	private int iSelectedIndex;

	/**
	 * Konrtolliert, ob eine Vorglättung vorhanden ist.
	 */
	private boolean bPresmoothAvailable;

	/**
	 * Die geglättete Version der Bilder in {@link #cPicture}.
	 */
	private LinkedList<Picture> cPreSmooth;

	/**
	 * Ist 0 für den Datentyp "RGBindependent", 1 für "RGBaverageGradient", 2 für "RGBnormGradients"
	 * und 3, wenn nur mit den Grauwerten gearbeitet wird.
	 */
	private int iPreSmoothDataModel;

	/**
	 * Rasterabstand im Wertebereich [0,1].
	 */
	private double dSpaceStep;

	/**
	 * Button zur Berechnung der Vorglättung.
	 */
	private JButton jCalculate;

	/**
	 * Wird für die Anzeige des aktuellen Gradienten verwendet.
	 */
	private JLabel jGradient;

	/**
	 * Zeigt einen Ausschnitt der geglätteten Version des aktuellen Bildes um den angeklickten Bildpunkt an.
	 */
	private CtlImagePanel jSmoothPreview;

	/**
	 * Referenz auf das Eingabefeld in dem der Pfad zum Filter eingegeben wird.
	 */
	private JTextField jPropFilterPath;

	/**
	 * Referenz auf das Textfeld in dem der Pfad zum Ordner für temporäre Dateien eingegeben wird.
	 */
	private JTextField jPropTempPath;

	/**
	 * Auswahlbox in der das Kommunikationsformat des Filters festgelegt wird.
	 */
	private JComboBox jCommFormat;

	/**
	 * Auswahlbox in der festgelegt wird, über welches Medium der Filter Daten austauscht.
	 */
	private JComboBox jCommMedium;

	/**
	 * Referenz auf den Control, der alle Eigenschaften des Filters enthält.
	 */
	private CtlFilterProperties cFilterProps;

	/**
	 * Referenz auf das ValvaVex-Hauptfenster.
	 */
	private JFrame jWindowMain;

	/**
	 * Gibt an, ob NLD-Filter Control unter einem Windows-Betriebssystem ausgeführt wird.
	 */
	private boolean bRunningInWindows;

	/**
	 * Konstruktor, der den Control intialisiert.
	 */
	public CtlGradients() {
		// The button sits at the top, and the centre holds the preview on the left with the
		// gradient label beside it.
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder("Gradienten"));

		// With no pictures and no smoothing, bPresmoothAvailable stays false, so coordinate clicks
		// are ignored until a smoothing run succeeds.
		cPicture = null;
		bPresmoothAvailable = false;
		cPreSmooth = null;

		jCalculate = new JButton();
		jCalculate.setText("Vorglättung berechnen");
		// Stays disabled until setImage receives a non-null picture list.
		jCalculate.setEnabled(false);
		jCalculate.setActionCommand("CalculatePreSmooth");
		jCalculate.addActionListener(this);
		add(jCalculate, BorderLayout.PAGE_START);

		JPanel jBuffer = new JPanel();
		jBuffer.setLayout(new BorderLayout());
		add(jBuffer, BorderLayout.CENTER);

		JPanel jPreview = new JPanel();
		jPreview.setLayout(new BorderLayout());
		// The 60 by 60 preferred size matches the crop that actionPerformed builds around the
		// clicked pixel.
		jPreview.setPreferredSize(new Dimension(60, 60));
		jBuffer.add(jPreview, BorderLayout.LINE_START);

		jSmoothPreview = new CtlImagePanel();
		jSmoothPreview.setScale(-1.0);
		jSmoothPreview.setContainer(jPreview);
		jSmoothPreview.setShowNoImageLabel(false);
		jPreview.add(jSmoothPreview, BorderLayout.CENTER);

		jGradient = new JLabel();
		jGradient.setText("");
		jBuffer.add(jGradient, BorderLayout.CENTER);
	}

	/**
	 * <p>Setzt das Bild das geglättet werden soll.</p>
	 *
	 * @param cPicture        Liste der geladenen Bilder.
	 * @param iSelectedIndex  Index des angewählten Bildes.
	 */
	public void setImage (LinkedList<Picture> cPicture, int iSelectedIndex) {
		// Any earlier smoothing belongs to the previous pictures, so both branches drop it. The
		// label and preview stay empty until the button is pressed again.
		bPresmoothAvailable = false;
		cPreSmooth = null;
		// A null list disables the button and resets the index to 0. A non-null list enables it.
		if (cPicture == null) {
			jSmoothPreview.setImage(null);
			this.iSelectedIndex = 0;
			this.cPicture = null;
			jCalculate.setEnabled(false);
			jGradient.setText("");
		} else {
			jSmoothPreview.setImage(null);
			this.iSelectedIndex = iSelectedIndex;
			this.cPicture = cPicture;
			jCalculate.setEnabled(true);
			jGradient.setText("");
		}
	}

	/**
	 * <p>Speichert die an den Control übergebenen Referenzen zu den TextFeldern
	 * für den Pfad zu temporären Dateien und er Pfad zum Filter und die ComboBox-Felder
	 * zur Auswahl des Kommunikationsformats und des Kommunikationsmediums. Zusätzlich
	 * werden in der Klasse Referenzen auf das CtlFilterProperties und das WindowMain ben&ouml;tigt.</p>
	 *
	 * @param jPropFilterPath    Referenz auf das Textfeld f&uuml;r den Filterpfad.
	 * @param jPropTempPath      Referenz auf das Textfeld f&uuml;r den Pfad f&uuml;r tempor&auml;re Dateien.
	 * @param jCommFormat        Referenz auf das Auswahlfeld f&uuml;r das Kommunikationsformat.
	 * @param jCommMedium        Referenz auf das Auswahlfeld f&uuml;r das Kommunikationsmedium.
	 * @param bRunningInWindows  Gibt an, ob NLD-Filter Control unter einem Windows-Betriebsystem ausgef&uuml;hrt wird.
	 * @param cFilterProps       Referenz auf CtlFilterProperties.
	 * @param jWindowMain        Referenz auf WindowMain.
	 */
	public void setFilterPropControls (JTextField jPropFilterPath, JTextField jPropTempPath, JComboBox jCommFormat, JComboBox jCommMedium, boolean bRunningInWindows, CtlFilterProperties cFilterProps, JFrame jWindowMain) {
		// buttonClick_CalculatePreSmooth reads every one of these references, so this has to be
		// called before the button can be pressed.
		this.jPropFilterPath = jPropFilterPath;
		this.jPropTempPath = jPropTempPath;
		this.jCommFormat = jCommFormat;
		this.jCommMedium = jCommMedium;
		this.bRunningInWindows = bRunningInWindows;
		this.cFilterProps = cFilterProps;
		this.jWindowMain = jWindowMain;
	}

	/**
	 * Ruft den Filterprozess für eine Vorglättung auf und zeigt das Ergebnis an.
	 */
	private void buttonClick_CalculatePreSmooth () {
		// zunächst noch prüfen, ob überhaupt alles passt:
		if (bRunningInWindows && jCommMedium.getSelectedIndex() == 1 && jCommFormat.getSelectedIndex() == 0) {
			// On Windows, medium index 1 combined with format index 0 is refused before anything
			// else is checked. The dialog names this pair as binary data over standard input and
			// output.
			JOptionPane.showMessageDialog (this, "Fehler in der Filterkommunikation: Unter Windows-Betriebssystemen können\n" +
					"keine Binärdaten über die Standard Ein-/Ausgabe kommuniziert werden!", "Filter", JOptionPane.ERROR_MESSAGE);
			return;
		}

		String
			sTempPath = jPropTempPath.getText(),
			sFilterPath = jPropFilterPath.getText();
		// Percent-decoding happens only when the path as typed does not exist and contains '%'. An
		// existing file whose name holds a '%' is therefore used unchanged.
		if (!new File(sFilterPath).exists() && sFilterPath.indexOf("%") >= 0) {
			sFilterPath = UnescapeURI.unescape(sFilterPath);
		}
		if (!new File(sTempPath).exists() && sTempPath.indexOf("%") >= 0) {
			sTempPath = UnescapeURI.unescape(sTempPath);
		}

		// A temporary folder is only demanded for medium index 0, the one case in which the folder
		// is checked further down.
		if (jCommMedium.getSelectedIndex() == 0 && sTempPath.equals("")) {
			JOptionPane.showMessageDialog (this, "Bitte geben Sie einen Pfad für temporäre Dateien ein!", "Filter", JOptionPane.WARNING_MESSAGE);
			return;
		}
		if (sFilterPath.equals("")) {
			JOptionPane.showMessageDialog (this, "Bitte geben Sie den Pfad zum Filterprogramm ein!", "Filter", JOptionPane.WARNING_MESSAGE);
			return;
		}
		// The filter file is checked in order: it must exist, be a regular file and be executable.
		// The first failing check shows its dialog and ends the click.
		File cFilter = new File(sFilterPath);
		if (!cFilter.exists()) {
			JOptionPane.showMessageDialog (this, "Die in den Einstellungen angegebene Datei mit dem Filterprogramm\n" +
					"konnte nicht gefunden werden!", "Filter", JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (!cFilter.isFile()) {
			JOptionPane.showMessageDialog (this, "Die in den Einstellungen angegebene Datei mit dem Filterprogramm\n" +
					"ist keine Datei!", "Filter", JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (!cFilter.canExecute()) {
			JOptionPane.showMessageDialog (this, "Die in den Einstellungen angegebene Datei mit dem Filterprogramm\n" +
					"kann nicht ausgeführt werden. Entweder enthält sie kein ausführbares\n" +
					"Programm oder NLD-Filter Control hat nicht die erforderlichen Rechte am\n" +
					"System um die Datei auszuführen.", "Filter", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Only for medium index 0 must the temporary path be an existing, writable folder.
		if (jCommMedium.getSelectedIndex() == 0) {
			File cTemp = new File(sTempPath);
			if (!cTemp.exists()) {
				JOptionPane.showMessageDialog (this, "Der in den Einstellungen angegebene Pfad für temporäre Dateien\n" +
						"konnte nicht gefunden werden!", "Filter", JOptionPane.ERROR_MESSAGE);
				return;
			} else if (!cTemp.isDirectory()) {
				JOptionPane.showMessageDialog (this, "Der in den Einstellungen angegebene Pfad für temporäre Dateien\n" +
						"ist kein Ordner!", "Filter", JOptionPane.ERROR_MESSAGE);
				return;
			} else if (!cTemp.canWrite()) {
				JOptionPane.showMessageDialog (this, "NLD-Filter Control hat nicht die notwendigen Rechte um in den Pfad\n" +
						"für temporäre Dateien zu schreiben!", "Filter", JOptionPane.ERROR_MESSAGE);
				return;
			} else {
				// Turned into an absolute path ending in the platform separator, e.g. "/tmp"
				// becomes "/tmp/".
				sTempPath = cTemp.getAbsolutePath() + System.getProperty("file.separator");
			}
		}

		FilterConfiguration cNewConfiguration;
		try {
			// If building the configuration throws, the click ends here without showing a dialog
			// of its own.
			cNewConfiguration = cFilterProps.generateFilterConfiguration();
		} catch (Exception e) {
			return;
		}
		// The match ignores case, so any filter type containing "anisotrop" in any capitalisation
		// is rejected.
		if (cNewConfiguration.sFilterType.toLowerCase().contains("anisotrop")) {
			JOptionPane.showMessageDialog (this, "Diese Funktionalität wird für anisotrope Filter nicht unterstützt!", "Gradienten", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The mapping is stored for gradient, which switches on it at every later click. Any data
		// type not listed here, grey data included, becomes 3.
		if (cNewConfiguration.sDataType.equals("RGBindependent")) {
			iPreSmoothDataModel = 0;
		} else if (cNewConfiguration.sDataType.equals("RGBaverageGradient")) {
			iPreSmoothDataModel = 1;
		} else if (cNewConfiguration.sDataType.equals("RGBnormGradients")) {
			iPreSmoothDataModel = 2;
		} else {
			iPreSmoothDataModel = 3;
		}

		// Several pictures are treated as one 3D stack, which the configured filter must support.
		// A single picture is filtered as 2D.
		if (cPicture.size() > 1) {
			if (!cFilterProps.get3Dpossible()) {
				JOptionPane.showMessageDialog (this, "Der von den eingegebenen Eigenschaften erzeugte Filter unterstützt keine 3D-Daten!", "Filter", JOptionPane.ERROR_MESSAGE);
				return;
			}
			cNewConfiguration.setDimension(true);
		} else {
			cNewConfiguration.setDimension(false);
		}

		// WindowFilter receives this new empty list. The size test just after the constructor
		// returns shows whether it was filled.
		cPreSmooth = new LinkedList<Picture>();
		new WindowFilter (jWindowMain, sFilterPath, sTempPath, jCommFormat.getSelectedIndex(),
						jCommMedium.getSelectedIndex(), cPicture, cNewConfiguration, cPreSmooth);

		// The run counts as successful only with exactly one smoothed picture per input picture. A
		// partial or empty result is discarded and the button stays enabled for another try.
		if (cPreSmooth.size() == cPicture.size()) {
			bPresmoothAvailable = true;
			jCalculate.setEnabled(false);
			// The grid step comes from the height of the first smoothed picture. For example,
			// height 101 gives 1/100 = 0.01. Every gradient method uses this one step for x, y and
			// the slice direction alike.
			dSpaceStep = 1.0 / (cPreSmooth.get(0).getHeight() - 1.0);
		} else {
			cPreSmooth = null;
			bPresmoothAvailable = false;
		}
	}

	// <editor-fold defaultstate="collapsed" desc="Event-Listener">
	/* EventListener für die Benutzerschnittstelle. */
	@Override
	public void actionPerformed(ActionEvent evt) {
		// "CalculatePreSmooth" comes from the button and "ClickIgnore" is skipped. Any other
		// command is taken as "x,y" pixel coordinates, but only after smoothing has succeeded.
		if ("CalculatePreSmooth".equals(evt.getActionCommand())) {
			buttonClick_CalculatePreSmooth();
		} else if (!"ClickIgnore".equals(evt.getActionCommand()) && bPresmoothAvailable) {
			// A command that does not split into two integers throws during parsing, and the event
			// is dropped in the catch.
			String[] sParts = evt.getActionCommand().split(",");
			int x=0, y=0;
			try {
				x = Integer.parseInt(sParts[0]);
				y = Integer.parseInt(sParts[1]);
			} catch (Exception e) {
				return;
			}
			// The crop is always taken from the smoothed version of the selected picture, never
			// from the original.
			BufferedImage cBuffer = cPreSmooth.get(iSelectedIndex).getImage();
			BufferedImage cNew = new BufferedImage (60, 60, cBuffer.getType());
			// Only TYPE_INT_RGB is read as three samples per pixel. Every other image type is read
			// as a single sample, which fits the grey case.
			int nChannels = 1;
			if (cBuffer.getType() == BufferedImage.TYPE_INT_RGB) {
				nChannels = 3;
			}
			// getPixel fills and returns this same buffer, so one array serves the whole
			// 3600-pixel loop.
			int[] iNewPixel = new int[nChannels];
			for (int i=0; i<60; i++) {
				for (int j=0; j<60; j++) {
					// Crop pixel (i, j) shows image pixel (x-30+i, y-30+j), which places the
					// clicked pixel at (30, 30). For a click at x = 10, columns i = 0 to 19 lie
					// left of the image and get 255 in every channel.
					if (x-30+i < 0 || y-30+j < 0 || x-30+i >= cBuffer.getWidth() || y-30+j >= cBuffer.getHeight()) {
						for (int c=0; c<nChannels; c++) {
							iNewPixel[c] = 255;
						}
					} else {
						iNewPixel = cBuffer.getRaster().getPixel(x-30+i, y-30+j, iNewPixel);
					}
					cNew.getRaster().setPixel(i, j, iNewPixel);
				}
			}
			// Four red arms of five pixels each surround (30, 30) but leave that pixel itself
			// uncovered, so its smoothed value stays visible.
			Graphics2D cG = cNew.createGraphics();
			cG.setColor(Color.red);
			cG.drawLine(25, 30, 29, 30);
			cG.drawLine(31, 30, 35, 30);
			cG.drawLine(30, 25, 30, 29);
			cG.drawLine(30, 31, 30, 35);
			jSmoothPreview.setImage(cNew);

			// The label text depends on the data model chosen when smoothing was last computed,
			// not on the current settings.
			jGradient.setText(gradient(x, y));
		}
	}
	// </editor-fold>

	/**
	 * <p>Berechnet den Gradienten an der angegebenen Koordinate.</p>
	 *
	 * @param x  Die x-Koordinate.
	 * @param y  Die y-Koordinate.
	 * @return   Die Ausgabe im Format "s=..." oder "<html>sR=...<br>sG=...<br>sB=..." als String.
	 */
	private String gradient (int x, int y) {
		// Appending to the empty string gives the same text as assigning it directly.
		String sReturn = "";
		switch(iPreSmoothDataModel) {
			case 0:
				sReturn += gradientRGBindependent(x, y);
				break;
			case 1:
				sReturn += gradientRGBaverage(x, y);
				break;
			case 2:
				sReturn += gradientRGBnormed(x, y);
				break;
			// Covers model 3 and any other value, so grey handling is the fallback.
			default:
				sReturn = gradientGrey(x, y);
		}
		return sReturn;
	}

	/**
	 * <p>Berechnet den Gradienten an der gew&auml;hlten Stelle in einem Graustufenbild.</p>
	 *
	 * @param x  Die x-Koordinate.
	 * @param y  Die y-Koordinate.
	 * @return   Eine String der Form "s=...".
	 */
	private String gradientGrey (int x, int y) {
		// One-element buffers, since the grey raster delivers a single sample per pixel.
		int[]
				iCenter = new int[1],
				iBefore = new int[1],
				iAfter = new int[1];
		// Each value ends up as a squared derivative. dzR stays 0.0 when there is only one slice,
		// so a 2D picture adds nothing in z.
		double
				dxR = 0.0, dyR = 0.0, dzR = 0.0;

		// x-Komponente:
		if (x == 0) {
			// At the left edge there is no left neighbour, so a forward difference to the right
			// neighbour over one grid step is used.
			iCenter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y, iCenter);
			iAfter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x + 1, y, iAfter);
			dxR = ((iAfter[0]/255.0) - (iCenter[0]/255.0)) / dSpaceStep;
			dxR *= dxR;
		} else if (x >= cPreSmooth.get(0).getWidth()-1) {
			// The right edge uses a backward difference, which has the opposite sign, but squaring
			// removes it. The edge is detected with the width of the first slice, so all slices
			// are taken to share one size.
			iCenter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y, iCenter);
			iBefore = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x - 1, y, iBefore);
			dxR = ((iBefore[0]/255.0) - (iCenter[0]/255.0)) / dSpaceStep;
			dxR *= dxR;
		} else {
			// Interior pixels use a central difference over two grid steps. Example: 102 at x-1
			// and 153 at x+1 with step 0.01 give (0.6 - 0.4) / 0.02 = 10, squared 100.
			iBefore = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x-1, y, iBefore);
			iAfter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x+1, y, iAfter);
			dxR = ((iAfter[0]/255.0) - (iBefore[0]/255.0)) / (2 * dSpaceStep);
			dxR *= dxR;
		}

		// y-Komponente:
		if (y == 0) {
			// The y direction follows the same edge rules as x, with the top and bottom rows
			// handled by one-sided differences.
			iCenter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y, iCenter);
			iAfter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y+1, iAfter);
			dyR = ((iAfter[0]/255.0) - (iCenter[0]/255.0)) / dSpaceStep;
			dyR *= dyR;
		} else if (y >= cPreSmooth.get(0).getHeight()-1) {
			iCenter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y, iCenter);
			iBefore = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y-1, iBefore);
			dyR = ((iBefore[0]/255.0) - (iCenter[0]/255.0)) / dSpaceStep;
			dyR *= dyR;
		} else {
			iBefore = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y-1, iBefore);
			iAfter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y+1, iAfter);
			dyR = ((iAfter[0]/255.0) - (iBefore[0]/255.0)) / (2 * dSpaceStep);
			dyR *= dyR;
		}

		// z-Komponente:
		if (cPreSmooth.size() > 1) {
			// In z, the neighbours are the pixels at the same (x, y) in the previous and next
			// slice of the list. The first and last slices use one-sided differences.
			if (iSelectedIndex == 0) {
				iCenter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y, iCenter);
				iAfter =cPreSmooth.get(iSelectedIndex+1).getImage().getRaster().getPixel(x, y, iAfter);
				dzR = ((iAfter[0]/255.0) - (iCenter[0]/255.0)) / dSpaceStep;
				dzR *= dzR;
			} else if (iSelectedIndex == cPreSmooth.size()-1) {
				iCenter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y, iCenter);
				iBefore =cPreSmooth.get(iSelectedIndex-1).getImage().getRaster().getPixel(x, y, iBefore);
				dzR = ((iBefore[0]/255.0) - (iCenter[0]/255.0)) / dSpaceStep;
				dzR *= dzR;
			} else {
				iBefore = cPreSmooth.get(iSelectedIndex-1).getImage().getRaster().getPixel(x, y, iBefore);
				iAfter =cPreSmooth.get(iSelectedIndex+1).getImage().getRaster().getPixel(x, y, iAfter);
				dzR = ((iAfter[0]/255.0) - (iBefore[0]/255.0)) / (2 * dSpaceStep);
				dzR *= dzR;
			}
		}

		// The squared components are summed without a square root, so the label shows the squared
		// gradient length. For example, 100 + 0 + 0 is displayed as "s=100.0".
		String sReturn = "s=" + (dxR + dyR + dzR);
		return sReturn;
	}

	/**
	 * <p>Berechnet die Gradienten der Farbkan&auml;le einzeln.</p>
	 *
	 * @param x  Die x-Koordinate.
	 * @param y  Die y-Koordinate.
	 * @return   Ein String der Form: "<html>sR=...<br>sG=...<br>sB=...".
	 */
	private String gradientRGBindependent (int x, int y) {
		// One text per channel, in raster sample order 0, 1, 2, printed as R, G, B.
		String[] sReturn = new String[3];
		int[]
				iCenter = new int[3],
				iBefore = new int[3],
				iAfter = new int[3];
		double
				dxR = 0.0, dyR = 0.0, dzR = 0.0;

		// Each pass reads the pixels again and overwrites dxR, dyR and dzR rather than adding to
		// them. Sample index i then selects the channel, so the channels never mix.
		for(int i=0; i<3; i++) {
			// x-Komponente:
			if (x == 0) {
				iCenter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y, iCenter);
				iAfter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x + 1, y, iAfter);
				dxR = ((iAfter[i]/255.0) - (iCenter[i]/255.0)) / dSpaceStep;
				dxR *= dxR;
			} else if (x >= cPreSmooth.get(0).getWidth()-1) {
				iCenter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y, iCenter);
				iBefore = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x - 1, y, iBefore);
				dxR = ((iBefore[i]/255.0) - (iCenter[i]/255.0)) / dSpaceStep;
				dxR *= dxR;
			} else {
				iBefore = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x-1, y, iBefore);
				iAfter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x+1, y, iAfter);
				dxR = ((iAfter[i]/255.0) - (iBefore[i]/255.0)) / (2 * dSpaceStep);
				dxR *= dxR;
			}

			// y-Komponente:
			if (y == 0) {
				iCenter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y, iCenter);
				iAfter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y+1, iAfter);
				dyR = ((iAfter[i]/255.0) - (iCenter[i]/255.0)) / dSpaceStep;
				dyR *= dyR;
			} else if (y >= cPreSmooth.get(0).getHeight()-1) {
				iCenter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y, iCenter);
				iBefore = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y-1, iBefore);
				dyR = ((iBefore[i]/255.0) - (iCenter[i]/255.0)) / dSpaceStep;
				dyR *= dyR;
			} else {
				iBefore = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y-1, iBefore);
				iAfter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y+1, iAfter);
				dyR = ((iAfter[i]/255.0) - (iBefore[i]/255.0)) / (2 * dSpaceStep);
				dyR *= dyR;
			}

			// z-Komponente:
			if (cPreSmooth.size() > 1) {
				if (iSelectedIndex == 0) {
					iCenter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y, iCenter);
					iAfter =cPreSmooth.get(iSelectedIndex+1).getImage().getRaster().getPixel(x, y, iAfter);
					dzR = ((iAfter[i]/255.0) - (iCenter[i]/255.0)) / dSpaceStep;
					dzR *= dzR;
				} else if (iSelectedIndex == cPreSmooth.size()-1) {
					iCenter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y, iCenter);
					iBefore =cPreSmooth.get(iSelectedIndex-1).getImage().getRaster().getPixel(x, y, iBefore);
					dzR = ((iBefore[i]/255.0) - (iCenter[i]/255.0)) / dSpaceStep;
					dzR *= dzR;
				} else {
					iBefore = cPreSmooth.get(iSelectedIndex-1).getImage().getRaster().getPixel(x, y, iBefore);
					iAfter =cPreSmooth.get(iSelectedIndex+1).getImage().getRaster().getPixel(x, y, iAfter);
					dzR = ((iAfter[i]/255.0) - (iBefore[i]/255.0)) / (2 * dSpaceStep);
					dzR *= dzR;
				}
			}

			// The three squared components of this channel are summed, again without a square
			// root.
			sReturn[i] = "" + (dxR + dyR + dzR);
		}
		// The html prefix and the <br> tags let the JLabel show the three channel values on
		// separate lines.
		String sTotal = "<html>sR=" + sReturn[0] + "<br>sG=" + sReturn[1] + "<br>sB=" + sReturn[2];
		return sTotal;
	}

	/**
	 * <p>Berechnet den Gradienten der gemittelten Farbwerte.</p>
	 *
	 * @param x  Die x-Koordinate.
	 * @param y  Die y-Koordinate.
	 * @return   Ein String der Form "s=...".
	 */
	private String gradientRGBaverage (int x, int y) {
		// The channels are averaged first and then differenced, giving one gradient of the mean
		// colour.
		int[]
				iCenter = new int[3],
				iBefore = new int[3],
				iAfter = new int[3];
		double
				dxR = 0.0, dyR = 0.0, dzR = 0.0;

		// x-Komponente:
		if (x == 0) {
			iCenter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y, iCenter);
			iAfter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x + 1, y, iAfter);
			// Example: a neighbour of (51, 102, 153) averages to (0.2 + 0.4 + 0.6) / 3 = 0.4. A
			// centre of (51, 51, 51) averages to 0.2. With step 0.01 this gives (0.4 - 0.2) / 0.01
			// = 20, squared 400.
			dxR = (average(iAfter[0]/255.0, iAfter[1]/255.0, iAfter[2]/255.0) - average(iCenter[0]/255.0, iCenter[1]/255.0, iCenter[2]/255.0)) / dSpaceStep;
			dxR *= dxR;
		} else if (x >= cPreSmooth.get(0).getWidth()-1) {
			iCenter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y, iCenter);
			iBefore = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x - 1, y, iBefore);
			dxR = (average(iBefore[0]/255.0, iBefore[1]/255.0, iBefore[2]/255.0) - average(iCenter[0]/255.0, iCenter[1]/255.0, iCenter[2]/255.0)) / dSpaceStep;
			dxR *= dxR;
		} else {
			iBefore = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x-1, y, iBefore);
			iAfter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x+1, y, iAfter);
			dxR = (average(iAfter[0]/255.0, iAfter[1]/255.0, iAfter[2]/255.0) - average(iBefore[0]/255.0, iBefore[1]/255.0, iBefore[2]/255.0)) / (2 * dSpaceStep);
			dxR *= dxR;
		}

		// y-Komponente:
		if (y == 0) {
			iCenter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y, iCenter);
			iAfter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y+1, iAfter);
			dyR = (average(iAfter[0]/255.0, iAfter[1]/255.0, iAfter[2]/255.0) - average(iCenter[0]/255.0, iCenter[1]/255.0, iCenter[2]/255.0)) / dSpaceStep;
			dyR *= dyR;
		} else if (y >= cPreSmooth.get(0).getHeight()-1) {
			// The bottom edge reuses the backward-difference rule on the averaged values. Squaring
			// again hides the reversed sign.
			iCenter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y, iCenter);
			iBefore = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y-1, iBefore);
			dyR = (average(iBefore[0]/255.0, iBefore[1]/255.0, iBefore[2]/255.0) - average(iCenter[0]/255.0, iCenter[1]/255.0, iCenter[2]/255.0)) / dSpaceStep;
			dyR *= dyR;
		} else {
			iBefore = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y-1, iBefore);
			iAfter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y+1, iAfter);
			dyR = (average(iAfter[0]/255.0, iAfter[1]/255.0, iAfter[2]/255.0) - average(iBefore[0]/255.0, iBefore[1]/255.0, iBefore[2]/255.0)) / (2 * dSpaceStep);
			dyR *= dyR;
		}

		// z-Komponente:
		if (cPreSmooth.size() > 1) {
			// The z component averages the same pixel in the neighbouring slices, and it is only
			// computed for more than one slice.
			if (iSelectedIndex == 0) {
				iCenter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y, iCenter);
				iAfter =cPreSmooth.get(iSelectedIndex+1).getImage().getRaster().getPixel(x, y, iAfter);
				dzR = (average(iAfter[0]/255.0, iAfter[1]/255.0, iAfter[2]/255.0) - average(iCenter[0]/255.0, iCenter[1]/255.0, iCenter[2]/255.0)) / dSpaceStep;
				dzR *= dzR;
			} else if (iSelectedIndex == cPreSmooth.size()-1) {
				iCenter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y, iCenter);
				iBefore =cPreSmooth.get(iSelectedIndex-1).getImage().getRaster().getPixel(x, y, iBefore);
				dzR = (average(iBefore[0]/255.0, iBefore[1]/255.0, iBefore[2]/255.0) - average(iCenter[0]/255.0, iCenter[1]/255.0, iCenter[2]/255.0)) / dSpaceStep;
				dzR *= dzR;
			} else {
				iBefore = cPreSmooth.get(iSelectedIndex-1).getImage().getRaster().getPixel(x, y, iBefore);
				iAfter =cPreSmooth.get(iSelectedIndex+1).getImage().getRaster().getPixel(x, y, iAfter);
				dzR = (average(iAfter[0]/255.0, iAfter[1]/255.0, iAfter[2]/255.0) - average(iBefore[0]/255.0, iBefore[1]/255.0, iBefore[2]/255.0)) / (2 * dSpaceStep);
				dzR *= dzR;
			}
		}

		// This is the squared gradient length of the channel mean, shown in the same "s=" form as
		// the grey result.
		String sReturn = "s=" + (dxR + dyR + dzR);
		return sReturn;
	}

	/**
	 * <p>Ermittelt den Mittelwert der drei angegebenen Zahlen.</p>
	 *
	 * @param dR  Eine Zahl.
	 * @param dG  Eine Zahl.
	 * @param dB  Eine Zahl.
	 * @return    Der Mittelwert von {@code dR}, {@code dG} und {@code dB}.
	 */
	private double average (double dR, double dG, double dB) {
		// The three channels are weighted equally, e.g. 0.2, 0.4 and 0.6 give 0.4.
		double dReturn = (dR + dG + dB) / 3.0;
		return dReturn;
	}

	/**
	 * <p>Berechnet die Summe der quadrierten Gradientenkomponenten aller Farbkan&auml;le.</p>
	 *
	 * @param x  Die x-Koordinate.
	 * @param y  Die y-Koordinate.
	 * @return   Ein String der Form "s=...".
	 */
	private String gradientRGBnormed (int x, int y) {
		int[]
				iCenter = new int[3],
				iBefore = new int[3],
				iAfter = new int[3];
		// Nine squared components, three directions for each of the three channels. Every one
		// starts at 0.0 and stays there when its direction does not apply.
		double
				dxR = 0.0, dyR = 0.0, dzR = 0.0, dxG = 0.0, dyG = 0.0, dzG = 0.0, dxB = 0.0, dyB = 0.0, dzB = 0.0;

		// x-Komponente:
		if (x == 0) {
			// The left edge works as in the other methods, but the R, G and B differences all come
			// from one pair of pixel reads.
			iCenter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y, iCenter);
			iAfter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x + 1, y, iAfter);
			dxR = ((iAfter[0]/255.0) - (iCenter[0]/255.0)) / dSpaceStep;
			dxR *= dxR;
			dxG = ((iAfter[1]/255.0) - (iCenter[1]/255.0)) / dSpaceStep;
			dxG *= dxG;
			dxB = ((iAfter[2]/255.0) - (iCenter[2]/255.0)) / dSpaceStep;
			dxB *= dxB;
		} else if (x >= cPreSmooth.get(0).getWidth()-1) {
			iCenter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y, iCenter);
			iBefore = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x - 1, y, iBefore);
			dxR = ((iBefore[0]/255.0) - (iCenter[0]/255.0)) / dSpaceStep;
			dxR *= dxR;
			dxG = ((iBefore[1]/255.0) - (iCenter[1]/255.0)) / dSpaceStep;
			dxG *= dxG;
			dxB = ((iBefore[2]/255.0) - (iCenter[2]/255.0)) / dSpaceStep;
			dxB *= dxB;
		} else {
			// A central difference over two steps for each channel. For example, R going from 0 to
			// 51 with step 0.01 gives 0.2 / 0.02 = 10, squared 100.
			iBefore = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x-1, y, iBefore);
			iAfter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x+1, y, iAfter);
			dxR = ((iAfter[0]/255.0) - (iBefore[0]/255.0)) / (2 * dSpaceStep);
			dxR *= dxR;
			dxG = ((iAfter[1]/255.0) - (iBefore[1]/255.0)) / (2 * dSpaceStep);
			dxG *= dxG;
			dxB = ((iAfter[2]/255.0) - (iBefore[2]/255.0)) / (2 * dSpaceStep);
			dxB *= dxB;
		}

		// y-Komponente:
		if (y == 0) {
			iCenter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y, iCenter);
			iAfter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y+1, iAfter);
			dyR = ((iAfter[0]/255.0) - (iCenter[0]/255.0)) / dSpaceStep;
			dyR *= dyR;
			dyG = ((iAfter[1]/255.0) - (iCenter[1]/255.0)) / dSpaceStep;
			dyG *= dyG;
			dyB = ((iAfter[2]/255.0) - (iCenter[2]/255.0)) / dSpaceStep;
			dyB *= dyB;
		} else if (y >= cPreSmooth.get(0).getHeight()-1) {
			iCenter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y, iCenter);
			iBefore = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y-1, iBefore);
			dyR = ((iBefore[0]/255.0) - (iCenter[0]/255.0)) / dSpaceStep;
			dyR *= dyR;
			dyG = ((iBefore[1]/255.0) - (iCenter[1]/255.0)) / dSpaceStep;
			dyG *= dyG;
			dyB = ((iBefore[2]/255.0) - (iCenter[2]/255.0)) / dSpaceStep;
			dyB *= dyB;
		} else {
			iBefore = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y-1, iBefore);
			iAfter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y+1, iAfter);
			dyR = ((iAfter[0]/255.0) - (iBefore[0]/255.0)) / (2 * dSpaceStep);
			dyR *= dyR;
			dyG = ((iAfter[1]/255.0) - (iBefore[1]/255.0)) / (2 * dSpaceStep);
			dyG *= dyG;
			dyB = ((iAfter[2]/255.0) - (iBefore[2]/255.0)) / (2 * dSpaceStep);
			dyB *= dyB;
		}

		// z-Komponente:
		if (cPreSmooth.size() > 1) {
			// The slice direction exists only for stacks, and the first slice differences forward
			// to the second.
			if (iSelectedIndex == 0) {
				iCenter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y, iCenter);
				iAfter =cPreSmooth.get(iSelectedIndex+1).getImage().getRaster().getPixel(x, y, iAfter);
				dzR = ((iAfter[0]/255.0) - (iCenter[0]/255.0)) / dSpaceStep;
				dzR *= dzR;
				dzG = ((iAfter[1]/255.0) - (iCenter[1]/255.0)) / dSpaceStep;
				dzG *= dzG;
				dzB = ((iAfter[2]/255.0) - (iCenter[2]/255.0)) / dSpaceStep;
				dzB *= dzB;
			} else if (iSelectedIndex == cPreSmooth.size()-1) {
				iCenter = cPreSmooth.get(iSelectedIndex).getImage().getRaster().getPixel(x, y, iCenter);
				iBefore =cPreSmooth.get(iSelectedIndex-1).getImage().getRaster().getPixel(x, y, iBefore);
				dzR = ((iBefore[0]/255.0) - (iCenter[0]/255.0)) / dSpaceStep;
				dzR *= dzR;
				dzG = ((iBefore[1]/255.0) - (iCenter[1]/255.0)) / dSpaceStep;
				dzG *= dzG;
				dzB = ((iBefore[2]/255.0) - (iCenter[2]/255.0)) / dSpaceStep;
				dzB *= dzB;
			} else {
				iBefore = cPreSmooth.get(iSelectedIndex-1).getImage().getRaster().getPixel(x, y, iBefore);
				iAfter =cPreSmooth.get(iSelectedIndex+1).getImage().getRaster().getPixel(x, y, iAfter);
				dzR = ((iAfter[0]/255.0) - (iBefore[0]/255.0)) / (2 * dSpaceStep);
				dzR *= dzR;
				dzG = ((iAfter[1]/255.0) - (iBefore[1]/255.0)) / (2 * dSpaceStep);
				dzG *= dzG;
				dzB = ((iAfter[2]/255.0) - (iBefore[2]/255.0)) / (2 * dSpaceStep);
				dzB *= dzB;
			}
		}

		// All nine squares are summed, which equals the sum of the three per-channel values that
		// gradientRGBindependent shows. For example, R alone changing with 100 in x gives
		// "s=100.0".
		String sReturn = "s=" + (dxR + dyR + dzR + dxG + dyG + dzG + dxB + dyB + dzB);
		return sReturn;
	}
}
