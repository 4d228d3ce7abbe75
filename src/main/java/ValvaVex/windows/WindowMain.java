package ValvaVex.windows;

import ValvaVex.FilterConfiguration;
import ValvaVex.Picture;
import ValvaVex.controls.CtlFileManager;
import ValvaVex.controls.CtlFilterProperties;
import ValvaVex.controls.CtlImagePanel;
import ValvaVex.controls.CtlImageView;
import ValvaVex.extern.SpringUtilities;
import ValvaVex.extern.UnescapeURI;
import ValvaVex.images.Resource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedList;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** 
 * Das Hauptfenster der Programms.
 * 
 * Diese Klasse baut die komplette GUI des Programms auf und verarbeitet alle Eingaben des Benutzers. Abgesehen von allgemeinen
 * Aufgaben, die sie selbst ausführt (Bilder öffnen) übernimmt sie vor allem die Koordination mit den Kontrollen
 * {@link CtlFileManager} (Verwaltung geöffneter Bilder), {@link CtlFilterProperties} (Einstellung der Filterparameter) und
 * {@link CtlImageView} (Darstellung von Bildern). Die Erstellung des tatsächlichen Filterprozesses wird an {@link WindowFilter}
 * delegiert.
 *
 */
public class WindowMain extends JFrame implements ActionListener, ChangeListener {
	/** Serial Version ID für die Serialisierungsklasse */
	private static final long serialVersionUID = 7526471155622776147L;
	
	/** Gibt an, ob das Programm unter Windows läuft. */
	private boolean bRunningInWindows;

	/** Enthält eine Instanz der Kontrolle {@link CtlImageView}, die zur Darstellung von Bildern verwendet wird */
	private CtlImageView cImageView;
	/** Enthält eine Instanz der Kontrolle {@link CtlFilterProperties}, welche die Eigenschaften der verwendeten Filter speichert */
	private CtlFilterProperties cFilterProps;
	/** Enthält eine Instanz der Kontrolle {@link CtlFileManager}, welche alle geöffneten Bilder verwaltet */
	private CtlFileManager cFileManager;
	
	/** Enthält das Textfeld, dass den Pfad zum Filterprogramm enthält */
	private JTextField jPropFilterPath;
	/** Enthält das Textfeld, dass den Pfad für temporäre Dateien enthält */
	private JTextField jPropTempPath;
	/** Enthält die Eigenschaftsliste für das Kommunikationsformat */
	private JComboBox jCommFormat;
	/** Enthält die Eigenschaftsliste für das Austauschmedium */
	private JComboBox jCommMedium;
	/** Zeigt den maximal verfügbaren Speicher an. */
	private JLabel jTotalMemory;
	/** Zeigt den freien Speicher an. */
	private JLabel jFreeMemory;
	/** Enthält den Knopf, der das Tooltip von jTotalMemory anzeigt. */
	private CtlImagePanel cTotalMemoryToolTip;
	/** Enthält den Knopf, der das Tooltip von jFormat anzeigt. */
	private CtlImagePanel cFormatToolTip;
	/** Enthält die Eigenschaftsliste für die Speichermethode */
	private JComboBox jFormat;

	/** Legt fest, ob ein Bild geladen wurde oder noch nicht. */
	private boolean bImageOpen = false;
	
	/** Enthält eine Liste von Kommunikationsformaten mit dem Filterprogramm. Die Reihenfolge entspricht der Zuordnung der Indizes für die Eigenschaftsliste */
	private String[] saCommFormats = { "Binär", "ASCII (Matlab-kompatibel)" };
	/** Enthält eine Liste von Medien, zum Datenaustausch mit dem Filterprogramm. Die Reihenfolge entspricht der Zuordnung der Indizes für die Eigenschaftsliste */
	private String[] saCommMedia = { "Temporäre Dateien", "Standard Ein-/Ausgabe (Hauptspeicher)" };

	/** Enthält eine Instanz des Datei-Öffnen/Speichern-Dialogs */
	private JFileChooser fc;
	
	/**
	 * Wird von actionPerformed aufgerufen, falls der Benutzer den Knopf "Bild öffnen" gedrückt hat.
	 * 
	 * Lässt den Benutzer mehere Bilder angeben, öffnet diese, konvertiert das Bild bei Bedarf, zeigt bei
	 * Bedarf Meldungen und geht dann weiter. Stellt schließlich die so geöffneten Bilder in die {@link CtlFileManager}-Liste.
	 */
	private void buttonClicked_OpenImage()
	{
		try {
			fc.setMultiSelectionEnabled(true);

			if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				File sf[] = fc.getSelectedFiles();
				BufferedImage ld[] = new BufferedImage[sf.length];
				String errLoading = "";
				boolean greySpace = false;
				boolean displayConvertOptions = true;
				int conversionMode = 0;
			
				for (int i=0; i < sf.length; i++) {
					ld[i] = ImageIO.read(sf[i]);
					
					if(ld[i] == null) {
						errLoading += "   " + sf[i].getName() + "\n";
						continue;
					} else {
						int colorModel = ld[i].getType();
						// Every readable file is first drawn into a TYPE_INT_RGB copy. The
						// conversions below always read from this three-band copy, never from the
						// original raster.
						BufferedImage single = new BufferedImage(ld[i].getWidth(), ld[i].getHeight(), BufferedImage.TYPE_INT_RGB);
						single.getGraphics().drawImage(ld[i], 0, 0, null);
						
						// The first file sets the reference colour space for the whole selection.
						// If it could not be read, this branch never runs for it and the reference
						// stays RGB (false).
						if(i == 0)
							greySpace = (colorModel == BufferedImage.TYPE_BYTE_GRAY);
						
						// A file counts as greyscale only when its type is exactly TYPE_BYTE_GRAY.
						// Any other type, including other grey types, is handled as RGB and
						// compared against the first file's colour space.
						if(greySpace != (colorModel == BufferedImage.TYPE_BYTE_GRAY)) {
							if(!displayConvertOptions) {
								// man muss konvertieren, das soll nach dem anwählen etwaiger speziell-vorhandener Optionen für diese Datei geschehen (s. ganz hinten in der Schleife)
							} else {
								// soll denn überhaupt konvertiert werden
								int x;
								if(greySpace) {
									String[] options = {"(R+G+B) / 3", "R-Ebene", "G-Ebene", "B-Ebene"};
									String ret = (String)JOptionPane.showInputDialog(this, 
																		"Die Datei " + sf[i].getName() + " verwendet einen RGB-Farbraum. Das geladene Bild verwendet jedoch einen\n" +
																		"Graustufen-Raum. Soll der Farbraum nach Graustufen konvertiert werden und wenn ja, wie?" ,
																		"Farbraum konvertieren", JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
									// Cancelling the choice aborts the whole open, so no picture
									// from this selection is added.
									if(ret == null) {
										fc.setMultiSelectionEnabled(false);
										return;
									}
									
									if(ret.equals(options[0])) conversionMode = 0;
									else if(ret.equals(options[1])) conversionMode = 1;
									else if(ret.equals(options[2])) conversionMode = 2;
									else if(ret.equals(options[3])) conversionMode = 3;
									
									// Answering Yes (0) turns prompting off. Later mismatching
									// files are then converted silently with the conversionMode
									// chosen here. Any other answer, including closing the dialog,
									// keeps prompting.
									displayConvertOptions = (JOptionPane.showConfirmDialog(this, "Sollen alle weiteren problematischen Dateien ohne Rückfrage genauso konvertiert " +
																		 				"werden?", "Farbraum konvertieren", JOptionPane.YES_NO_OPTION) != 0);
								} else {
									x = JOptionPane.showConfirmDialog(this, 
													 				"Die Datei " + sf[i].getName() + " verwendet einen Graustufen-Farbraum. Das geladene Bild verwendet jedoch einen\n" +
													 				"RGB-Raum. Soll der Farbraum nach RGB konvertiert werden?", 
													 				"Farbraum konvertieren", JOptionPane.YES_NO_OPTION);
									// Only the No answer (1) aborts the whole open without adding
									// any picture. Any other result, including closing the dialog,
									// goes on to convert.
									if(x == 1) {
										fc.setMultiSelectionEnabled(false);
										return;
									} else
										displayConvertOptions = (JOptionPane.showConfirmDialog(this, "Sollen alle weiteren problematischen Dateien ohne Rückfrage konvertiert " +
																			 				"werden?", "Farbraum konvertieren", JOptionPane.YES_NO_OPTION) != 0);
								}
								
							}
							
							// konvertieren
							if(greySpace) {
								// The grey target replaces ld[i]. Its pixels are filled only from
								// the RGB copy single, not from the old ld[i].
								ld[i] = new BufferedImage(ld[i].getWidth(), ld[i].getHeight(), BufferedImage.TYPE_BYTE_GRAY);
								// Here y runs over the columns (width) and x over the rows
								// (height), matching the getPixel(y, x) and setPixel(y, x) calls.
								for(int y = 0; y < ld[i].getWidth(); y++)
									for(int x = 0; x < ld[i].getHeight(); x++) {
										int pixel1[] = null, pixel2[] = new int[1];
										// Passing null lets the raster allocate the array. For the
										// TYPE_INT_RGB copy it holds three samples in R, G, B
										// order, which the cases below index as 0, 1, 2.
										pixel1 = single.getRaster().getPixel(y, x, pixel1);
										
										switch(conversionMode) {
										// Integer average truncates. For example (10 + 20 + 31) /
										// 3 = 61 / 3 = 20.
										case 0: pixel2[0] = (pixel1[0] + pixel1[1] + pixel1[2]) / 3; break;
										case 1: pixel2[0] = (pixel1[0]); break;
										case 2: pixel2[0] = (pixel1[1]); break;
										case 3: pixel2[0] = (pixel1[2]); break;
										}

										ld[i].getRaster().setPixel(y, x, pixel2);
									}
							} else {
								// Grey input for an RGB series simply takes the RGB copy. The grey
								// value lands in all three channels through drawImage.
								ld[i] = single;
							}
						} else {
							// rgb zu rgb oder grey zu grey
							if(!greySpace)
								ld[i] = single;
						}
					}
				}
				
				// If even one file failed to load, only a warning appears and none of the selected
				// files are added, not even the readable ones.
				if(!errLoading.equals("")) {
					JOptionPane.showMessageDialog(this, "Die folgenden Dateien konnten nicht geöffnet werden:\n" + errLoading + 
						"Das Format wurde nicht erkannt.", "Öffnen", JOptionPane.WARNING_MESSAGE);
				} else {
					// ld[0] is non-null here, because any null entry would have produced an error
					// entry above.
					int dimX = ld[0].getWidth();
					int dimY = ld[0].getHeight();
					String errDim2 = "";
					
					// All slices of a 3D image must match the first slice's width and height
					// exactly. A single mismatch rejects the whole selection.
					for(int i=0; i < ld.length; i++) {
						if(ld[i].getWidth() != dimX || ld[i].getHeight() != dimY)
							errDim2 += "   " + sf[i].getName() + "\n";
					}
					
					if(!(errDim2.equals(""))) {
						JOptionPane.showMessageDialog(this, "Die folgenen Bilder haben nicht die richtigen Abmessungen:\n" + errDim2 + 
								"Alle Bilder eines 3D-Bildes müssen die gleichen Abmessungen aufweisen!", "Öffnen", JOptionPane.WARNING_MESSAGE);
						// Multi-selection is switched off again here, before this early return.
						fc.setMultiSelectionEnabled(false);
						return;
					}
					
				 	// Pictures are added in selection order. Each one carries the reference colour
				 	// flag of the first file, which is the space the others were converted to.
				 	LinkedList<Picture> pics = new LinkedList<Picture>();
					for(int i=0; i < ld.length; i++)
						pics.add(new Picture(ld[i], sf[i].getName(), greySpace));
					cFileManager.addImage(pics);
				}
				
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Es ist ein unbekannter Fehler aufgetreten:\n" + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
		
		fc.setMultiSelectionEnabled(false);
	}
	
	/**
	 * Wird von actionPerformed aufgerufen, falls der Benutzer den Knopf "Filter aufrufen" gedrückt hat. Prüft
	 * dann alle relevanten geladenen Daten, kreiert aus diesen ein {@link FilterConfiguration}-Objekt. Stellt
	 * schließlich einen {@link WindowFilter} her, welcher den eigentlichen Filterprozess überwacht.
	 */
	private void buttonClicked_FilterImage()
	{
		if(!bImageOpen) {
			JOptionPane.showMessageDialog(this, "Bitte wählen Sie zunächst ein Bild, das gefiltert werden soll!", "Filter", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		// The indices follow saCommFormats and saCommMedia: medium 1 is standard I/O and format 0
		// is binary. On Windows this combination is refused before any other check.
		if(bRunningInWindows && jCommMedium.getSelectedIndex() == 1 && jCommFormat.getSelectedIndex() == 0) {
			JOptionPane.showMessageDialog(this, "Fehler in der Filterkommunikation: Unter Windows-Betriebssystemen können\nkeine Binärdaten über die Standard Ein-/Ausgabe kommuniziert werden!", "Filter", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		String tempFolder = jPropTempPath.getText();
		String fparam = jPropFilterPath.getText();
		
		// URI-kodierte Pfade dekodieren, falls sie so nicht existieren
		if(fparam.indexOf("%") >= 0 && !(new File(fparam).exists()))
			fparam = UnescapeURI.unescape(fparam);
		if(tempFolder.indexOf("%") >= 0 && !(new File(tempFolder).exists()))
			tempFolder = UnescapeURI.unescape(tempFolder);
		// A temp folder is required only for medium 0 (temporary files). This check runs after
		// decoding, so an escaped path that decodes to empty is also caught.
		if(jCommMedium.getSelectedIndex() == 0 && tempFolder.equals("")) {
			JOptionPane.showMessageDialog(this, "Bitte geben Sie einen Pfad für temporäre Dateien ein!", "Filter", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		if(fparam.equals("")) {
			JOptionPane.showMessageDialog(this, "Bitte geben Sie den Pfad zum Filterprogramm ein!", "Filter", JOptionPane.WARNING_MESSAGE);
			return;
		}

		// The checks run in the order exists, isFile, canExecute, so the user gets the most
		// specific message.
		File f = new File(fparam);
		
		if(!f.exists()) {
			JOptionPane.showMessageDialog(this, "Die in den Einstellungen angegebene Datei mit dem Filterprogramm\nkonnte nicht gefunden werden!", "Filter", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		if(!f.isFile()) {
			JOptionPane.showMessageDialog(this, "Die in den Einstellungen angegebene Datei mit dem Filterprogramm\nist keine Datei!", "Filter", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		if(!f.canExecute()) {
			JOptionPane.showMessageDialog(this, "Die in den Einstellungen angegebene Datei mit dem Filterprogramm\nkann nicht ausgeführt werden. Entweder enthält sie kein ausführbares\n" +
					"Programm oder NLD-Filter Control hat nicht die erforderlichen Rechte am\n" +
					"System um die Datei auszuführen.", "Filter", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		if(jCommMedium.getSelectedIndex() == 0) {
			f = new File(tempFolder);
			if(!f.exists()) {
				JOptionPane.showMessageDialog(this, "Der in den Einstellungen angegebene Pfad für temporäre Dateien\nkonnte nicht gefunden werden!", "Filter", JOptionPane.ERROR_MESSAGE);
				return;
			}
			if(!f.isDirectory()) {
				JOptionPane.showMessageDialog(this, "Der in den Einstellungen angegebene Pfad für temporäre Dateien\nist kein Ordner!", "Filter", JOptionPane.ERROR_MESSAGE);
				return;
			}
			if(!f.canWrite()) {
				JOptionPane.showMessageDialog(this, "NLD-Filter Control hat nicht die notwendigen Rechte um in den Pfad\n" +
					"für temporäre Dateien zu schreiben!", "Filter", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			// The temp path is made absolute and ends with the platform separator, so file names
			// can be appended to it directly. This happens only for medium 0. Otherwise the text
			// is passed on as entered or decoded.
			tempFolder = f.getAbsolutePath();
			tempFolder += System.getProperty("file.separator");
		}
		
		// This local fc is the filter configuration and hides the JFileChooser field fc for the
		// rest of the method.
		FilterConfiguration fc;
		try {
			fc = cFilterProps.generateFilterConfiguration();
		} catch(Exception e) {
			// If the configuration cannot be built, the method returns here without showing a
			// message of its own.
			return;
		}
		
		// More than one Z layer means 3D data, and the filter must support 3D. For example, min 0
		// and max 4 gives 5 layers, while min 0 and max 0 is treated as 2D.
		if(cFileManager.getSelectedZMaximum() - cFileManager.getSelectedZMinimum() > 0) {
			// 3D-Daten, der Filter muss 3D unterstützen
			if(!cFilterProps.get3Dpossible()) {
				JOptionPane.showMessageDialog(this, "Der von den eingegebenen Eigenschaften erzeugte Filter unterstützt " +
					"keine 3D-Daten!", "Filter", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			// 3D filterung, dimension setzen
			fc.setDimension(true);
		} else {
			// keine 3D filterung, dimension setzen
			fc.setDimension(false);
		}
		
		
		// filterfenster erzeugen
		new WindowFilter(this, cFileManager, cFileManager.getSelectedZMinimum(), cFileManager.getSelectedZMaximum(), fparam, tempFolder,
					 jCommFormat.getSelectedIndex(), jCommMedium.getSelectedIndex(), cFileManager.getSelectedImage(), fc);
	}
	
	/**
	 * Wird von actionPerformed aufgerufen, falls der Benutzer mit Hilfe des Z-Sliders ein neues Bild innerhalb der
	 * 3-Dimensionalen Daten angewählt hat.
	 */
	private void buttonClicked_3dChangeSlider()
	{
		// Nothing happens when the slider already stands on the selected layer, which avoids
		// reloading the same image.
		if(cFileManager.getSelectedZSelected() == cImageView.get3DControl().getSliderPosition())
			return;
		
		cFileManager.setSelectedZSelected(cImageView.get3DControl().getSliderPosition());
		// A layer may have no file name. In that case the info text shows only the z value.
		if(cFileManager.getSelectedZFileName(cFileManager.getSelectedZSelected()) != null)
			cImageView.get3DControl().setSliderInfo("z=" + cImageView.get3DControl().getSliderPosition() + ": " + cFileManager.getSelectedZFileName(cFileManager.getSelectedZSelected()));
		else
			cImageView.get3DControl().setSliderInfo("z=" + cImageView.get3DControl().getSliderPosition());
		cImageView.setImage(cFileManager.getSelectedZImage(cFileManager.getSelectedZSelected()));
		cImageView.repaint();
		
		cImageView.jGradControl.setImage(cFileManager.getSelectedImage(), cFileManager.getSelectedZSelected() - cFileManager.getSelectedZMinimum());
	}
	
	/**
	 * Wird von actionePerformed aufgerufen, falls der Benutzer den Knopf "Z-Anordnung" gedrückt hat.
	 * Zeigt ein {@link WindowEditImage} Fenster an und stellt bei Bedarf die Änderungen für diese Bilder-Serie ein.
	 */
	private void buttonClicked_3dEdit()
	{
		if(bImageOpen) {
			// WindowEditImage writes its outcome into r. The new series, Z range and selected
			// layer are applied only when bConfirm is set.
			ResultEditImage r = new ResultEditImage();
			new WindowEditImage(this, fc, cFileManager.getSelectedImage(), cFileManager.getSelectedZMinimum(), cFileManager.getSelectedZMaximum(), 
						 cFileManager.getSelectedZSelected(), r);
			if(r.bConfirm) {
				cFileManager.setSelectedImage(r.cNewPicture, r.iMinimumZ, r.iMaximumZ);
				cFileManager.setSelectedZSelected(r.iSelectedZ);
				
				// The slider range is set before its position, so the position is placed within
				// the new range.
				cImageView.get3DControl().setSliderSize(cFileManager.getSelectedZMinimum(), cFileManager.getSelectedZMaximum());
				cImageView.get3DControl().setSliderPosition(r.iSelectedZ);
				cImageView.get3DControl().setSliderInfo("z=" + cImageView.get3DControl().getSliderPosition() + ": " + cFileManager.getSelectedZFileName(cFileManager.getSelectedZSelected()));
				cImageView.setImage(cFileManager.getSelectedZImage(cFileManager.getSelectedZSelected()));
				cImageView.jGradControl.setImage(cFileManager.getSelectedImage(), cFileManager.getSelectedZSelected()-cFileManager.getSelectedZMinimum());
			}
				
		} else {
			JOptionPane.showMessageDialog(this, "Bitte öffnen Sie zunächst ein Bild", "Z-Anordnung", JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	/**
	 * Wird von actionPerformed aufgerufen, falls der Benutzer den Info-Knopf neben "Maximal vorhanden" gedrückt
	 * hat. Zeigt dann den entsprechenden Hilfetext an.
	 */
	private void buttonClicked_TotalMemoryToolTip()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		panel.setBackground(Color.WHITE);
		
		JLabel tile = new JLabel();
		tile.setText("<html>Wenn die Java Virtual Machine gestartet wurde (d.h. diese Anwendung läuft)<br>" +
				 "kann der maximal verfügbare Speicher nicht mehr verändert werden. Um<br>" +
				 "diesen Wert zu verändern muss die gewünschte Größe beim Programmstart<br>" +
				 "übergeben werden. Sollen dem Programm beispielsweise 512 MB Speicher zur<br>" +
				 "Verfügung stehen, so muss es von einer Konsole mit dem Befehl<br><br>" +
				 "<b>java -Xmx512m -jar FilterControl.jar</b><br><br>gestartet werden.</html>");
		tile.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.add(tile);

		new WindowToolTip(cTotalMemoryToolTip, panel);
	}
	
	/**
	 * Wird von actionPerformed aufgerufen, falls der Benutzer den Knopf mit dem Info-Symbol neben "Speicherformat" gedrückt hat.
	 * Zeigt dann den entsprechenden Hilfetext an.
	 */
	private void buttonClicked_FormatToolTip()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		panel.setBackground(Color.WHITE);
		
		JLabel tile = new JLabel();
		tile.setText("<html>Hier kann das Format ausgewählt werden, mit dem die grafische Oberfläche im Hauptspeicher die<br>" +
					 "Bilddaten kodiert. Es stehen folgende Optionen bereit:<br><br>" +
					 "<b>Unkomprimiert:</b><br>" +
					 "Die Daten werden nicht komprimiert, das Programm läuft mit maximaler Geschwindigkeit, es wird aber<br>" +
					 "sehr viel Speicher benötigt.<br><br>" +
					 "<b>Verlustfreie Komprimierung (PNG):</b><br>" + 
					 "Die Daten werden im Hauptspeicher mit dem PNG-Format komprimiert. Diese Kompression ist verlustfrei,<br>" +
					 "reduziert die Menge an benötigtem Hauptspeicher, verlangsamt aber das Programm ggf. spürbar.<br><br>" +
					 "<b>Verlustbehaftete Komprimierung (JPEG):</b><br>" + 
					 "Es wird das JPEG-Format verwendet um die Daten im Hauptspeicher zu kodieren. Diese Wahl benötigt<br>" +
					 "die geringste Menge an Hauptspeicher und arbeitet schneller als die verlustfreie Komprimierung. Da<br>" +
					 "aber Bildqualität verloren geht eignet sie sich nur zu Testzwecken.<br><br>" +
					 "Bemerkung: Wird die Auswahl geändert, so werden alle Daten im Hauptspeicher neu kodiert was einige<br>" +
					 "Zeit in Anspruch nehmen kann. Außerdem kann es sein, dass für eine bestimmte Wahl nicht<br>" +
					 "genügend Hauptspeicher verfügbar ist.</html>");
		tile.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.add(tile);

		new WindowToolTip(cFormatToolTip, panel);
	}
	
	/**
	 * Wird von actionPerformed aufgerufen, wenn dem Benutzer ein neues Bild in {@link CtlImageView} angezeigt werden soll.
	 * Setzt bImageOpen entsprechend und stellt alle anderen relevanten Daten ein, sowie unter Umständen die Anzahl der Schichten in der
	 * Z-Richtung. Die Liste enthaltener {@link Picture}-Objekte muss mit dem {@link CtlFileManager} schon verwaltet worden
	 * sein.
	 */
	private void loadPicture()
	{
		// An empty layer 0 is treated as "no image selected": the view, slider, grey flag and
		// bImageOpen are all reset.
		if(cFileManager.getSelectedZImage(0) == null) {
			cImageView.jGradControl.setImage(null, 0);
			cFilterProps.setGreySpace(false);
			bImageOpen = false;
			cImageView.setImage(null);
			cImageView.repaint();
			cImageView.get3DControl().setSliderSize(0,0);
			cImageView.get3DControl().setSliderPosition(0);
			cImageView.get3DControl().setSliderInfo("");
		} else {
			int cz = cFileManager.getSelectedZSelected();
			cImageView.get3DControl().setSliderSize(cFileManager.getSelectedZMinimum(), cFileManager.getSelectedZMaximum());
			cImageView.get3DControl().setSliderPosition(cz);
			cImageView.get3DControl().setSliderInfo("z=" + cz + ": " + cFileManager.getSelectedZFileName(cFileManager.getSelectedZSelected()));
			bImageOpen = true;
			cImageView.setImage(cFileManager.getSelectedZImage(cFileManager.getSelectedZSelected()));
			cImageView.repaint();
			// The filter properties take the grey flag from the first picture in the list. The
			// open routine gives every picture of a series the same flag.
			cFilterProps.setGreySpace(cFileManager.getSelectedImage().get(0).bGreyImage);
			cImageView.jGradControl.setImage(cFileManager.getSelectedImage(), cFileManager.getSelectedZSelected() - cFileManager.getSelectedZMinimum());
		}
	}

	/**
	 * Wird von actionPerformed aufgerufen, sobald der Benutzer ein neues Format für den Hauptspeicher eingestellt hat.
	 * Kodiert alle bereits im Speicher befindlichen Bilder auf das neue Format um.
	 */
	private void changeMemoryFormat()
	{
		// altes format merken, um es bei einem fehlschlag wiederherzustellen
		boolean oldUseCompression = Picture.bUseCompression;
		// The previous static format is saved so the pictures can be re-encoded back to it if the
		// new format fails.
		String oldCompressionFormat = Picture.sCompressionFormat;
		
		System.out.println("change");
		switch(jFormat.getSelectedIndex()) {
		case 0:
			Picture.bUseCompression = false;
			
			if(Picture.bUseCompression != false)
				return;
			
			Picture.bUseCompression = false;
			break;
		case 1:
			// wenn schon png => nix tun
			if (Picture.bUseCompression && Picture.sCompressionFormat.equals("png"))
				return;

			Picture.bUseCompression = true;
			Picture.sCompressionFormat = "png";
			break;
		case 2:
			// wenn schon jpg => nix tun
			if (Picture.bUseCompression && Picture.sCompressionFormat.equals("jpg"))
				return;
			
			Picture.bUseCompression = true;
			Picture.sCompressionFormat = "jpg";
			break;
		}
		
		System.out.println("try to reencode");
		try {
			// Every stored picture is re-encoded using the static Picture settings that were just
			// set.
			cFileManager.reencodePictures();
		} catch(Exception e) {
			JOptionPane.showMessageDialog(this, "Das neue Format für die internen Daten konnte nicht übernommen werden, da nicht genügend\n" +
					"Hauptspeicher verfügbar ist. Das alte wird wiederhergestellt.", "Umkodieren", JOptionPane.ERROR_MESSAGE);
			// The old settings are restored before the second re-encode, because reencodePictures
			// reads the static fields.
			Picture.bUseCompression = oldUseCompression;
			Picture.sCompressionFormat = oldCompressionFormat;
			try {
				cFileManager.reencodePictures();
			} catch(Exception e2) {
				JOptionPane.showMessageDialog(this, "Wiederherstellung fehlgeschlagen, das Programm muss beendet werden!", "Wiederherstellen", JOptionPane.ERROR_MESSAGE);
				// If re-encoding back to the old format also fails, the program ends with status
				// -1.
				System.exit(-1);
			}
		}
	}
	
	/** 
	 * Konstruktor für {@link WindowMain}
	 * 
	 * Baut den Buildframe auf, zeigt das Fenster an. Baut sowohl die Controls für die Bilderanzeigen als auch für den Einstellungsbereich
	 * auf (über {@link WindowMain#buildFilterGui(JPanel)} und {@link WindowMain#buildPrefGui(JPanel, String, String)}).
	 * 
	 * @param path Pfad zum Filterprogramm
	 * @param tempFolder Pfad für temporäre Dateien
	 * @param systemWindows Gibt an, ob die Java-Umgebung auf Windows läuft
	 */
	public WindowMain(String path, String tempFolder, boolean systemWindows)
	{
		super("NLD-Filter Control");
		
		setSize(800, 620);
		// The window starts maximised. The 800 by 620 size set above applies when it is restored.
		setExtendedState(MAXIMIZED_BOTH);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setLayout(new BorderLayout());
		
		// The memory labels stay null until buildPrefGui creates them. stateChanged checks for
		// null, because adding the first tab can already fire it.
		jTotalMemory = null;
		jFreeMemory = null;
		bRunningInWindows = systemWindows;
		
		// The chooser must exist before buildFilterGui, which passes it to CtlFileManager.
		fc = new JFileChooser();
		
		JTabbedPane tabs = new JTabbedPane();
		// Every tab switch calls stateChanged, which runs garbage collection and refreshes the
		// memory labels.
		tabs.addChangeListener(this);
		
		JPanel stAnalyse = new JPanel();
		JPanel stPrefs = new JPanel();
		
		tabs.addTab("Filter", null, stAnalyse, null);
		tabs.addTab("Einstellungen", null, stPrefs, null);

		tabs.setBounds(0, 0, 800, 570);
		getContentPane().add(tabs, BorderLayout.CENTER);
		
		
		
		// These defaults must be set before buildPrefGui, because the initial selection of jFormat
		// is derived from them.
		Picture.bUseCompression = true;
		Picture.sCompressionFormat = "png";
		
		
		buildFilterGui(stAnalyse);
		buildPrefGui(stPrefs, path, tempFolder);
		
		// This needs controls from both builders, so it must stay after buildFilterGui and
		// buildPrefGui.
		cImageView.jGradControl.setFilterPropControls(jPropFilterPath, jPropTempPath, jCommFormat, jCommMedium, systemWindows, cFilterProps, this);
		setVisible(true);
	}
	
	/** 
	 * Baut die GUI für den Analysebereich auf. Das übergebene Panel erhält dabei ein {@link BorderLayout}.
	 * 
	 * @param p Objekt auf das der GUI-Inhalt platziert wird
	 */
	public void buildFilterGui(JPanel p)
	{
		// layout setzen
		p.setLayout(new BorderLayout());
		
		// dieses panel enthält den bildbereich, links-erweiterbar
		JPanel jImageBounds = new JPanel();
		
		// dieses panel enthält den parameter- und option bereich, rechts-fest
		JPanel jControlBounds = new JPanel();
		
		jImageBounds.setLayout(new BorderLayout());
		jControlBounds.setLayout(new BorderLayout());
		
		// trennelemente herstellen, hinzufügen
		JSplitPane jFilterSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, jImageBounds, jControlBounds);
		p.add(jFilterSplit, BorderLayout.CENTER);
		jFilterSplit.setOneTouchExpandable(true);
		jFilterSplit.setBorder(null); // kein rand
		// All extra width goes to the image side, so the control side keeps its size.
		jFilterSplit.setResizeWeight(1.0); // zusätzlicher platz geht an die linke komponente
		
		
		/*** bildbereich befüllen ***/
		
		// ein control zum anzeigen von bitmaps herstellen
		cImageView = new CtlImageView();
		cImageView.get3DControl().addActionListener(this);
		
		// Anzeigen, erweiterbar
		jImageBounds.add(cImageView, BorderLayout.CENTER);
		
		
		
		/*** kontrollbereich befüllen ***/
		
		// eigenschafts-control erzeugen
		cFilterProps = new CtlFilterProperties();
		// Property changes arrive under this command, and actionPerformed then refreshes the
		// gradient control.
		cFilterProps.setActionCommand("PreSmoothingChange");
		cFilterProps.addActionListener(this);
		
		// einstellungen, nicht erweiterbar
		jControlBounds.add(cFilterProps, BorderLayout.PAGE_START);
		
		// management-group erzeugen
		JPanel jFileManagerPanel = new JPanel();
		jFileManagerPanel.setBorder(BorderFactory.createTitledBorder("Verwaltung"));
		
		// verwaltung, erweiterbar
		jControlBounds.add(jFileManagerPanel, BorderLayout.CENTER);
		
		/*** manage panel befüllen ***/
		jFileManagerPanel.setLayout(new BorderLayout());
		
		// control file manager erzeugen
		cFileManager = new CtlFileManager(fc);
		
		// manager, obermittig, variabel
		jFileManagerPanel.add(cFileManager, BorderLayout.CENTER);
		cFileManager.addActionListener(this);
		
		// knöpfchen panel erzeugen
		JPanel jManageButtons = new JPanel();
		jManageButtons.setLayout(new FlowLayout());
		
		// knäpfchen, knöpfchen panel im management panel, oben fest
		JButton jRead2DFile = new JButton("Bild öffnen");
		jRead2DFile.setActionCommand("2dOpenImage");
		jRead2DFile.addActionListener(this);
		jManageButtons.add(jRead2DFile);
		
		JButton jFilterImage = new JButton("Filter aufrufen");
		jFilterImage.setActionCommand("2dFilterImage");
		jFilterImage.addActionListener(this);
		jManageButtons.add(jFilterImage);
		
		jFileManagerPanel.add(jManageButtons, BorderLayout.PAGE_START);
	}
	
	/** 
	 * Baut die GUI für den Einstellungbereich auf. Das übergebene Panel erhält dabei ein
	 * {@link BorderLayout}. Außerdem werden initiale Pfade zum Filterprogramm und zum temp
	 * Verzeichnis mitegegeben.
	 * 
	 * @param p Objekt auf das der GUI-Inhalt platziert wird
	 * @param path Pfad zum Filterprogramm, wird in den Eigenschaftstextbox geschrieben
	 * @param tempFolder Pfad zum Temp-Ordner, wird in den Eigenschaftstextbox geschrieben
	 */
	public void buildPrefGui(JPanel p, String path, String tempFolder)
	{
		// layout des panels setzen
		p.setLayout(new BorderLayout());
		
		// erzeuge panel für eigenschaften
		JPanel cPaths = new JPanel();
		cPaths.setBorder(BorderFactory.createTitledBorder("Pfade"));
		
		// füge eigenschaften panel ein
		p.add(cPaths, BorderLayout.PAGE_START);
		
		// layout des pfad-panels setzen
		cPaths.setLayout(new SpringLayout());
		
		// erzeuge text-label für pfadvorspann
		JLabel lTitle = new JLabel();
		lTitle.setText("Pfad zum Filterprogramm:");
		cPaths.add(lTitle);
		
		// erzeuge text-feld für pfadeintrag
		jPropFilterPath = new JTextField();
		jPropFilterPath.setText(path);
		cPaths.add(jPropFilterPath);
		
		// erzeuge text-label für temp folder path vorspann
		JLabel lTempFolder = new JLabel();
		lTempFolder.setText("Pfad für temporäre Dateien:");
		cPaths.add(lTempFolder);
		
		// erzeuge text-feld für temp folder pfadeintrag
		jPropTempPath = new JTextField();
		jPropTempPath.setText(tempFolder);
		cPaths.add(jPropTempPath);
				
		// kommunikationsformat
		JLabel lCommFormat = new JLabel();
		lCommFormat.setText("Datenformat (Kommunikation mit Filterprogramm):");
		cPaths.add(lCommFormat);
				
		// Index 0 is binary and 1 is ASCII. The selected index is passed to WindowFilter and
		// tested in buttonClicked_FilterImage.
		jCommFormat = new JComboBox(saCommFormats);
		cPaths.add(jCommFormat);
		
		// kommunikationsmedium
		JLabel lCommMedium = new JLabel();
		lCommMedium.setText("Austauschmedium (Kommunikation mit Filterprogramm):");
		cPaths.add(lCommMedium);
				
		jCommMedium = new JComboBox(saCommMedia);
		cPaths.add(jCommMedium);
		
		// Both platforms default to binary format. Windows uses temporary files because binary
		// over standard I/O is refused there.
		if(bRunningInWindows) {
			jCommFormat.setSelectedIndex(0);
			jCommMedium.setSelectedIndex(0);
		} else {
			jCommFormat.setSelectedIndex(0);
			jCommMedium.setSelectedIndex(1);
		}
		
		
		// liste kompakt machen
		SpringUtilities.makeCompactGrid(cPaths, 4, 2, 
                6, 6,        //initX, initY
                6, 6);       //xPad, yPad
		
		// erzeuge panel für jvm und sys info
		JPanel cJVMInf = new JPanel();
		cJVMInf.setLayout(new BorderLayout());
			
		// erzeuge panel zum einfügen der jvm info 
		JPanel cJVMInf_1 = new JPanel();
		cJVMInf_1.setLayout(new SpringLayout());
		cJVMInf_1.setBorder(BorderFactory.createTitledBorder("Speicher (Java Virtual Machine)"));

		// füge panel hinzu, erweiterbar
		cJVMInf.add(cJVMInf_1, BorderLayout.PAGE_START);
		
		// label: freier speicher (info)
		JLabel lFreeC = new JLabel();
		lFreeC.setText("Verfügbar::");
		cJVMInf_1.add(lFreeC);
		
		// label: freier speicher (wert)
		jFreeMemory = new JLabel();
		// Initial text only. stateChanged overwrites it with the measured value.
		jFreeMemory.setText("100 MB");
		cJVMInf_1.add(jFreeMemory);
		
		// label: verfügbar (info)
		JLabel lTotal = new JLabel();
		lTotal.setText("Maximal vorhanden:");
		cJVMInf_1.add(lTotal);
		
		// panel mit maximal verfügbar + info button
		JPanel cMaxWrapper = new JPanel();
		cMaxWrapper.setLayout(new BorderLayout());
		
		// label: verfügbar (wert)
		jTotalMemory = new JLabel();
		jTotalMemory.setText("200 MB");
		cMaxWrapper.add(jTotalMemory, BorderLayout.WEST);
			
		// panel mit info button
		JPanel cInfoButton = new JPanel();
		cInfoButton.setLayout(new BorderLayout());
		cInfoButton.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		
		// pane in maxwrapper einfügen
		cMaxWrapper.add(cInfoButton, BorderLayout.CENTER);
		
		// resource objekt erzeugen um das info-bild anzufordern
		Resource r = new Resource();
		
		// info button einfügen 
		cTotalMemoryToolTip = new CtlImagePanel(r.getInfo());
		cTotalMemoryToolTip.addActionListener(this);
		cTotalMemoryToolTip.setActionCommand("TotalMemoryToolTip");
		cInfoButton.add(cTotalMemoryToolTip, BorderLayout.WEST);

		// maxwrapper ebenfalls hinzufügen
		cJVMInf_1.add(cMaxWrapper);
		
		
		// image-memory-format
		JLabel lMemFormat = new JLabel();
		lMemFormat.setText("Internes Speicherformat: ");
		cJVMInf_1.add(lMemFormat);
		
		// panel mit format-selektor und info- knopf
		JPanel format_pan = new JPanel();
		format_pan.setLayout(new BorderLayout());
		
		// format-selektor selbst
		String[] dFormat = new String[3];
		dFormat[0] = "Unkomprimiert";
		dFormat[1] = "Verlustfreie Kompression (PNG)";
		dFormat[2] = "Verlustbehaftete Kompression (JPEG)";
		jFormat = new JComboBox(dFormat);
		// The selection is set before the action listener is registered (line 805), so starting up
		// does not trigger changeMemoryFormat and a re-encode.
		if(Picture.bUseCompression == false)
			jFormat.setSelectedIndex(0);
		else
			if(Picture.sCompressionFormat.equals("png"))
				jFormat.setSelectedIndex(1);
			else
				jFormat.setSelectedIndex(2);
	
		format_pan.add(jFormat, BorderLayout.WEST);
		jFormat.setActionCommand("ChgMemoryFormat");
		jFormat.addActionListener(this);
		
		// info-button selbst
		JPanel format_tip = new JPanel();
		format_tip.setLayout(new BorderLayout());
		format_tip.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		format_pan.add(format_tip, BorderLayout.CENTER);
		
		// info button einfügen 
		cFormatToolTip = new CtlImagePanel(r.getInfo());
		cFormatToolTip.addActionListener(this);
		cFormatToolTip.setActionCommand("FormatToolTip");
		format_tip.add(cFormatToolTip, BorderLayout.WEST);
		
		// panel mit format-selektor und info- knopf einfügen
		cJVMInf_1.add(format_pan);
		
		// 3 rows times 2 columns must match the six components added to cJVMInf_1.
		SpringUtilities.makeCompactGrid(cJVMInf_1, 3, 2, 
		        6, 6,        //initX, initY
		        6, 6);       //xPad, yPad
		
		// füge info panel hinzu
		p.add(cJVMInf, BorderLayout.CENTER);
		
		// erzeuge panel für info
		JPanel cInf = new JPanel();
		cInf.setLayout(new SpringLayout());
		cInf.setBorder(BorderFactory.createTitledBorder("Info"));
		
		// füge info panel hinzu
		p.add(cInf, BorderLayout.PAGE_END);
				
		// titeltext einfügen
		JLabel lInfTitle = new JLabel();
		lInfTitle.setText("Nichtlinearer Diffusionsfilter und grafische Oberfläche NLD-Filter Control");
		cInf.add(lInfTitle);
		
		// leerzeile
		JLabel lBlank;
		lBlank = new JLabel();
		lBlank.setText("  ");
		cInf.add(lBlank);
		
		// autorinfo
		JLabel lAuthor = new JLabel();
		lAuthor.setText("Geschrieben von Max Mustermann, 2010");
		cInf.add(lAuthor);
		
		// gruppeninfo
		JLabel lGroup = new JLabel();
		lGroup.setText("Fortgeschrittenenpraktikum in der AG Numerik / Wavelet-Analysis der Philipps Universität Marburg");
		cInf.add(lGroup);
		
		// themensteller
		JLabel lModule = new JLabel();
		lModule.setText("Themensteller: Prof. Erika Beispiel");
		cInf.add(lModule);
		
		// betreuung
		JLabel lExternal = new JLabel();
		lExternal.setText("Betreuung: Dipl. Math. Hans Muster");
		cInf.add(lExternal);
		
		// 6 rows in 1 column, one row for each label added to cInf.
		SpringUtilities.makeCompactGrid(cInf,
										6, 1,
										6, 6,
										6, 6);
	}
	
	/**
	 * Nimmt Befehle der verschiedenen Kontroll elemente die {@link WindowMain} als ActionListener hat entgegen.
	 * Reagiert angmessen auf diese Befehle.
	 * 
	 * @see ValvaVex.windows.WindowMain#buttonClicked_OpenImage()
	 * @see ValvaVex.windows.WindowMain#buttonClicked_FilterImage()
	 * @see ValvaVex.windows.WindowMain#buttonClicked_3dChangeSlider()
	 * @see ValvaVex.windows.WindowMain#buttonClicked_3dEdit()
	 * @see ValvaVex.windows.WindowMain#buttonClicked_TotalMemoryToolTip()
	 * @see ValvaVex.windows.WindowMain#buttonClicked_FormatToolTip()
	 * @see ValvaVex.windows.WindowMain#loadPicture()
	 * @see ValvaVex.windows.WindowMain#changeMemoryFormat()
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// Commands are matched by their exact strings. Unknown commands are ignored.
		if("2dOpenImage".equals(event.getActionCommand())) {
			buttonClicked_OpenImage();
		} else if("2dFilterImage".equals(event.getActionCommand())) {
			buttonClicked_FilterImage();
		} else if("FileManagerLoadPic".equals(event.getActionCommand())) {
			loadPicture();
		} else if("3DChangeSlider".equals(event.getActionCommand())) {
			buttonClicked_3dChangeSlider();
		} else if("3DEdit".equals(event.getActionCommand())) {
			buttonClicked_3dEdit();
		} else if("TotalMemoryToolTip".equals(event.getActionCommand())) {
			buttonClicked_TotalMemoryToolTip();
		} else if("FormatToolTip".equals(event.getActionCommand())) {
			buttonClicked_FormatToolTip();
		} else if("ChgMemoryFormat".equals(event.getActionCommand())) {
			changeMemoryFormat();
		} else if("PreSmoothingChange".equals(event.getActionCommand())) {
			cImageView.jGradControl.setImage(cFileManager.getSelectedImage(), cFileManager.getSelectedZSelected() - cFileManager.getSelectedZMinimum());
		}
	}

	/**
	 * Nimmt Befehle der verschiedenen Kontrollelemente mit denen {@link WindowMain} als
	 * ChangeEventListener registriert ist entgegen. Reagiert angmessen auf diese Befehle,
	 * i.e. versucht den freien Speicher per Garbage Collection zu maximieren und aktualisiert
	 * dann die Anzeige des freien und maximal verfügbaren Speichers.
	 */
	@Override
	public void stateChanged(ChangeEvent event) {
		// Garbage collection runs first, so the free value reflects memory after reclaiming unused
		// objects.
		Runtime.getRuntime().gc();
		if(jTotalMemory != null) {
			// maxMemory reports Long.MAX_VALUE when the JVM has no heap limit.
			if(Runtime.getRuntime().maxMemory() == Long.MAX_VALUE)
				jTotalMemory.setText("Unbegrenzt");
			else
				jTotalMemory.setText((Runtime.getRuntime().maxMemory() / 1024 / 1024 ) + " MB");
		}
		
		if(jFreeMemory != null)
			jFreeMemory.setText((Runtime.getRuntime().freeMemory() / 1024 / 1024 ) + " MB");
	}
}
