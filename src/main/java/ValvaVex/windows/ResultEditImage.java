package ValvaVex.windows;

import ValvaVex.Picture;

import java.util.LinkedList;

/**
 * Ergebnis von {@link WindowEditImage}: die bearbeitete Bilderserie und ihr Z-Bereich. Gültig nur, falls bConfirm
 * gesetzt ist.
 */
public class ResultEditImage {
	/** true, falls der Benutzer mit Ok bestätigt hat */
	public boolean bConfirm;
	public LinkedList<Picture> cNewPicture;
	public int iMinimumZ;
	public int iMaximumZ;
	public int iSelectedZ;
}
