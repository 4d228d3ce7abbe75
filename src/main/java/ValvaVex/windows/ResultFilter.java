package ValvaVex.windows;

/**
 * Technische Angaben zu einem Filteraufruf; von NLDFilter und {@link WindowFilter} gefüllt und in den technischen
 * Filterdetails der Verwaltung angezeigt.
 */
public class ResultFilter {
	/** Kommandozeile des Filteraufrufs (ohne Programmpfad) */
	public String sCommandLine;
	public String sCommunicationMedium;
	public String sCommunicationFormat;
	/** An den Filter gesendete Datenmenge in MB */
	public String sSendDataSize;
	/** Vom Filter empfangene Datenmenge in MB */
	public String sReceivedDataSize;
	/** Dauer der Filterung in Millisekunden */
	public long lMsNeeded;
}
