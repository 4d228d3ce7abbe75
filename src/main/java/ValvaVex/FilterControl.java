package ValvaVex;

import ValvaVex.windows.WindowMain;

import javax.swing.SwingUtilities;

/**
 * Startklasse von NLD-Filter Control.
 * 
 * Aufruf: <code>java -jar FilterControl.jar [Pfad zum Filterprogramm [Pfad für temporäre Dateien]]</code>
 */
public class FilterControl {
	/**
	 * Öffnet das Hauptfenster {@link WindowMain}.
	 * 
	 * @param args Pfad zum Filterprogramm (Standard: leer), Pfad für temporäre Dateien (Standard: java.io.tmpdir)
	 */
	public static void main(String[] args) {
		final String sPath = (args.length > 0) ? args[0] : "";
		final String sTempFolder = (args.length > 1) ? args[1] : System.getProperty("java.io.tmpdir");
		final boolean bRunningInWindows = System.getProperty("os.name").toLowerCase().startsWith("windows");

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new WindowMain(sPath, sTempFolder, bRunningInWindows);
			}
		});
	}
}
