package ValvaVex;

/**
 * Hält den gestarteten Prozess des Filterprogramms, damit ein laufender Filtervorgang abgebrochen werden kann.
 */
public class FilterProcess {
	/** Der von {@link NLDFilter} gestartete Prozess, null solange keiner gestartet wurde */
	public Process pFilterProcess;
}
