package ValvaVex.windows;

import ValvaVex.FilterConfiguration;
import ValvaVex.FilterProcess;
import ValvaVex.IntermediatePicture;
import ValvaVex.NLDFilter;
import ValvaVex.Picture;
import ValvaVex.controls.CtlFileManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Modaler Dialog, der das Filterprogramm über {@link NLDFilter} aufruft, den Fortschritt anzeigt und einen Abbruch
 * erlaubt.
 * 
 * Eine Filterung kann in Abschnitten zu je k Iterationen erfolgen; jeder Abschnitt arbeitet auf dem Ergebnis des
 * vorigen und liefert ein Zwischenergebnis. Das Ergebnis wird dem {@link CtlFileManager} als Kind des angewählten
 * Bildes hinzugefügt. Für die Vorglättung ({@link ValvaVex.controls.CtlGradients}) wird das geglättete Bild
 * stattdessen an eine übergebene Liste angehängt.
 */
public class WindowFilter extends JDialog implements ActionListener, Runnable {
	private static final long serialVersionUID = 7526471155622776147L;

	private CtlFileManager cFileManager;
	private int iMinimumZ;
	private int iMaximumZ;
	private String sProgram;
	private String sTempFolder;
	private int iCommFormat;
	private int iCommMedium;
	private LinkedList<Picture> cPicture;
	private FilterConfiguration cConfiguration;
	/** Liste für das Ergebnis der Vorglättung, null bei einer normalen Filterung */
	private LinkedList<Picture> cPreSmooth;

	private FilterProcess cProcess = new FilterProcess();
	/** Anzahl der Iterationen je Aufruf des Filterprogramms */
	private int iInterval;
	private boolean bRunning = false;
	private volatile boolean bCancelled = false;

	private JTextField jInterval;
	private JButton jStart;
	private JProgressBar jProgress;

	/**
	 * Dialog zum Filtern eines Bildes; der Filter wird mit "Starten" aufgerufen.
	 * 
	 * @param jFrame Das Hauptfenster
	 * @param cFileManager Verwaltung, die das Ergebnis aufnimmt
	 * @param iMinimumZ Minimum des Z-Bereichs
	 * @param iMaximumZ Maximum des Z-Bereichs
	 * @param sProgram Pfad zum Filterprogramm
	 * @param sTempFolder Pfad für temporäre Dateien
	 * @param iCommFormat 0: binär, 1: ASCII
	 * @param iCommMedium 0: temporäre Dateien, 1: Standard Ein-/Ausgabe
	 * @param cPicture Die zu filternden Ebenen
	 * @param cConfiguration Die Filtereinstellungen
	 */
	public WindowFilter(JFrame jFrame, CtlFileManager cFileManager, int iMinimumZ, int iMaximumZ, String sProgram, String sTempFolder,
			int iCommFormat, int iCommMedium, LinkedList<Picture> cPicture, FilterConfiguration cConfiguration) {
		super(jFrame, "Filter", true);
		this.cFileManager = cFileManager;
		this.iMinimumZ = iMinimumZ;
		this.iMaximumZ = iMaximumZ;
		init(sProgram, sTempFolder, iCommFormat, iCommMedium, cPicture, cConfiguration);

		JPanel jInfo = new JPanel(new GridLayout(3, 1));
		jInfo.add(new JLabel("Filter: " + cConfiguration.sFilterType));
		jInfo.add(new JLabel("Iterationen: " + cConfiguration.getIterations()));
		JPanel jIntervalPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		jIntervalPanel.add(new JLabel("Zwischenergebnisse alle "));
		jInterval = new JTextField("" + cConfiguration.getIterations(), 5);
		jIntervalPanel.add(jInterval);
		jIntervalPanel.add(new JLabel(" Iterationen"));
		jInfo.add(jIntervalPanel);
		getContentPane().add(jInfo, BorderLayout.PAGE_START);

		jStart = new JButton("Starten");
		jStart.setActionCommand("Start");
		jStart.addActionListener(this);
		showDialog(jFrame);
	}

	/**
	 * Dialog zur Berechnung der Vorglättung; die Berechnung beginnt sofort. Nur bei Erfolg wird das geglättete Bild
	 * (eine Ebene je Eingabeebene) an cPreSmooth angehängt.
	 * 
	 * @param jFrame Das Hauptfenster
	 * @param sProgram Pfad zum Filterprogramm
	 * @param sTempFolder Pfad für temporäre Dateien
	 * @param iCommFormat 0: binär, 1: ASCII
	 * @param iCommMedium 0: temporäre Dateien, 1: Standard Ein-/Ausgabe
	 * @param cPicture Die zu glättenden Ebenen
	 * @param cConfiguration Die Filtereinstellungen
	 * @param cPreSmooth Liste, an die das Ergebnis angehängt wird
	 */
	public WindowFilter(JFrame jFrame, String sProgram, String sTempFolder, int iCommFormat, int iCommMedium,
			LinkedList<Picture> cPicture, FilterConfiguration cConfiguration, LinkedList<Picture> cPreSmooth) {
		super(jFrame, "Vorglättung", true);
		this.cPreSmooth = cPreSmooth;
		init(sProgram, sTempFolder, iCommFormat, iCommMedium, cPicture, cConfiguration);

		getContentPane().add(new JLabel("Die Vorglättung wird berechnet..."), BorderLayout.PAGE_START);
		// startet, sobald der modale Dialog angezeigt wird
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				start();
			}
		});
		showDialog(jFrame);
	}

	private void init(String sProgram, String sTempFolder, int iCommFormat, int iCommMedium, LinkedList<Picture> cPicture, FilterConfiguration cConfiguration) {
		this.sProgram = sProgram;
		this.sTempFolder = sTempFolder;
		this.iCommFormat = iCommFormat;
		this.iCommMedium = iCommMedium;
		this.cPicture = cPicture;
		this.cConfiguration = cConfiguration;
		iInterval = cConfiguration.getIterations();
	}

	/**
	 * Fügt Fortschrittsanzeige und Knöpfe hinzu und zeigt den Dialog an. Kehrt erst zurück, wenn der Dialog
	 * geschlossen ist.
	 */
	private void showDialog(JFrame jFrame) {
		JPanel jMain = (JPanel) getContentPane();
		jMain.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		jProgress = new JProgressBar(0, cConfiguration.getIterations());
		jProgress.setStringPainted(true);
		jProgress.setString("");
		jMain.add(jProgress, BorderLayout.CENTER);

		JPanel jButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		if(jStart != null)
			jButtons.add(jStart);
		JButton jCancel = new JButton("Abbrechen");
		jCancel.setActionCommand("Cancel");
		jCancel.addActionListener(this);
		jButtons.add(jCancel);
		jMain.add(jButtons, BorderLayout.PAGE_END);

		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});

		pack();
		setLocationRelativeTo(jFrame);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if("Start".equals(e.getActionCommand())) {
			int iIterations = cConfiguration.getIterations();
			try {
				iInterval = Integer.parseInt(jInterval.getText().trim());
				if(iInterval < 1 || iInterval > iIterations)
					throw new Exception();
			} catch(Exception ex) {
				JOptionPane.showMessageDialog(this, "Bitte geben Sie für die Zwischenergebnisse eine ganze Zahl von 1 bis " + iIterations + " ein!",
						"Filter", JOptionPane.WARNING_MESSAGE);
				return;
			}
			jInterval.setEnabled(false);
			jStart.setEnabled(false);
			start();
		} else if("Cancel".equals(e.getActionCommand())) {
			cancel();
		}
	}

	private void start() {
		bRunning = true;
		jProgress.setIndeterminate(cPreSmooth != null);
		jProgress.setString("0 von " + cConfiguration.getIterations() + " Iterationen");
		new Thread(this).start();
	}

	/**
	 * Bricht eine laufende Filterung ab (ohne Ergebnis und ohne Fehlermeldung) und schließt den Dialog.
	 */
	private void cancel() {
		if(bRunning) {
			bCancelled = true;
			Process pProcess = cProcess.pFilterProcess;
			if(pProcess != null)
				pProcess.destroy();
		}
		dispose();
	}

	/**
	 * Führt die Filterung in Abschnitten zu je iInterval Iterationen aus (läuft in einem eigenen Thread).
	 */
	public void run() {
		long lStart = System.currentTimeMillis();
		int iIterations = cConfiguration.getIterations();
		final LinkedList<IntermediatePicture> cSteps = new LinkedList<IntermediatePicture>();
		ResultFilter cResult = null;
		String sError = null;
		try {
			LinkedList<Picture> cInput = cPicture;
			int iDone = 0;
			while(iDone < iIterations && !bCancelled) {
				int iCount = Math.min(iInterval, iIterations - iDone);
				LinkedList<Picture> cOutput = new LinkedList<Picture>();
				String sOptions = cConfiguration.getOptions(iCount);
				if(cConfiguration.is3D())
					cResult = NLDFilter.call3DFilter(cPreSmooth != null, cProcess, cConfiguration.sDataType, sOptions, sProgram, sTempFolder,
							iCommFormat, iCommMedium, cInput, cOutput);
				else
					cResult = NLDFilter.callFilter(cPreSmooth != null, cProcess, cConfiguration.sDataType, sOptions, sProgram, sTempFolder,
							iCommFormat, iCommMedium, cInput.get(0).getImage(), cOutput);
				cResult.lMsNeeded = System.currentTimeMillis() - lStart;
				iDone += iCount;
				cSteps.add(new IntermediatePicture(cOutput, "" + iDone, iMinimumZ, iMaximumZ, 0));
				cInput = cOutput;

				final int iProgress = iDone;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						jProgress.setValue(iProgress);
						jProgress.setString(iProgress + " von " + cConfiguration.getIterations() + " Iterationen");
					}
				});
				// die Vorglättung benötigt nur einen Aufruf
				if(cPreSmooth != null)
					break;
			}
		} catch(Exception e) {
			sError = "Beim Filtern ist ein Fehler aufgetreten:\n" + e.getMessage();
		}

		final ResultFilter cFinalResult = cResult;
		final String sFinalError = sError;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				finish(cSteps, cFinalResult, sFinalError);
			}
		});
	}

	/**
	 * Übernimmt das Ergebnis, falls nicht abgebrochen wurde, und schließt den Dialog (im Event-Thread).
	 */
	private void finish(LinkedList<IntermediatePicture> cSteps, ResultFilter cResult, String sError) {
		if(bCancelled)
			return;
		dispose();
		if(sError != null) {
			JOptionPane.showMessageDialog(getOwner(), sError, "Filter", JOptionPane.ERROR_MESSAGE);
		} else if(cPreSmooth != null) {
			cPreSmooth.addAll(cSteps.getFirst().cPicture);
		} else if(cSteps.size() == 1) {
			cFileManager.addImage(cSteps.getFirst().cPicture, iMinimumZ, iMaximumZ, cConfiguration, cResult, true);
		} else {
			cFileManager.addImage(cSteps, cConfiguration, cResult, true);
		}
	}
}
