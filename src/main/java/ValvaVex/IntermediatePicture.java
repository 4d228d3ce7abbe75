package ValvaVex;

import java.util.LinkedList;

/**
 * Ein Zwischenergebnis einer Filterung: die Ebenen nach einer bestimmten Anzahl an Iterationen samt ihrem
 * Z-Bereich und der angewählten Ebene.
 */
public class IntermediatePicture {
	/** Die Ebenen, Index 0 ist die Ebene mit Z = iMinimumZ */
	public LinkedList<Picture> cPicture;
	/** Anzahl der bis zu diesem Ergebnis ausgeführten Iterationen */
	public String sIterationsDone;
	public int iMinimumZ;
	public int iMaximumZ;
	public int iSelectedZ;

	public IntermediatePicture(LinkedList<Picture> cPicture, String sIterationsDone, int iMinimumZ, int iMaximumZ, int iSelectedZ) {
		this.cPicture = cPicture;
		this.sIterationsDone = sIterationsDone;
		this.iMinimumZ = iMinimumZ;
		this.iMaximumZ = iMaximumZ;
		this.iSelectedZ = iSelectedZ;
	}
}
