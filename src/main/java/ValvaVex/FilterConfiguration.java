package ValvaVex;

/**
 * Die Einstellungen eines Filters, erzeugt von {@link ValvaVex.controls.CtlFilterProperties#generateFilterConfiguration()}.
 * 
 * Die Texte dienen der Anzeige; die Optionen für das Filterprogramm setzen sich aus Teil 1 (Filtertyp und
 * Zeitschrittweite), der Anzahl an Iterationen und Teil 2 (übrige Parameter und Datentyp) zusammen.
 */
public class FilterConfiguration {
	public boolean bIsotropic;
	public String sFilterType;
	/** RGBaverageGradient, RGBnormGradients, RGBindependent, grey_r, grey_g, grey_b oder grey_rgb */
	public String sDataType;
	public String sTimeStep;
	public String sIterationCount;
	public String sSigma;
	public String sRho;
	public String sIsotropicDiffusion;
	public String sAnisotropicContrastDiff;
	public String sAnisotropicNormalDiff;

	private String sCommandLinePart1 = "";
	private String sCommandLinePart2 = "";
	private int iIterations;
	private boolean b3D;

	public void setCommandLinePart1(String sCommandLinePart1) {
		this.sCommandLinePart1 = sCommandLinePart1;
	}

	public void setCommandLinePart2(String sCommandLinePart2) {
		this.sCommandLinePart2 = sCommandLinePart2;
	}

	public void setIterations(int iIterations) {
		this.iIterations = iIterations;
		sIterationCount = "" + iIterations;
	}

	public int getIterations() {
		return iIterations;
	}

	/** @param b3D true, falls 3D-Daten gefiltert werden */
	public void setDimension(boolean b3D) {
		this.b3D = b3D;
	}

	public boolean is3D() {
		return b3D;
	}

	/**
	 * Gibt die Optionen für das Filterprogramm zurück, z.B. "isotrop 5.0E-8 10 1.0E-4 lerchner 7.5 grey ".
	 * 
	 * @param iIterations Anzahl der Iterationen dieses Aufrufs
	 * @return Die Optionen, mit einem Leerzeichen am Ende
	 */
	public String getOptions(int iIterations) {
		return sCommandLinePart1 + " " + iIterations + " " + sCommandLinePart2;
	}
}
