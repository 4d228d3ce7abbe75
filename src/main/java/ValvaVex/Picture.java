package ValvaVex;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Eine Ebene eines (2D- oder 3D-)Bildes.
 * 
 * Das Bild wird entweder unkomprimiert oder, falls gewünscht, mit Hilfe von {@link ImageIO} im PNG- oder
 * JPEG-Format kodiert im Hauptspeicher gehalten. {@link #getImage()} gibt das Bild stets im Typ zurück, mit dem es
 * übergeben wurde (TYPE_BYTE_GRAY oder TYPE_INT_RGB).
 */
public class Picture {
	/** Legt fest, ob neue Bilder komprimiert gespeichert werden (wird von WindowMain gesetzt) */
	public static boolean bUseCompression = true;
	/** Format der Kompression: "png" oder "jpg" (wird von WindowMain gesetzt) */
	public static String sCompressionFormat = "png";

	/** Dateiname der Ebene, "" falls die Ebene keinen Dateinamen hat */
	public String sFileName;
	/** Gibt an, ob es sich um ein Graustufenbild handelt */
	public boolean bGreyImage;

	/** Gibt an, ob dieses Bild komprimiert gespeichert ist */
	private boolean bCompressed;
	/** Format, in dem dieses Bild komprimiert gespeichert ist */
	private String sFormat;
	/** Das unkomprimierte Bild, null falls komprimiert */
	private BufferedImage cImage;
	/** Das kodierte Bild, null falls unkomprimiert */
	private byte[] aEncodedData;
	private int iType;
	private int iWidth;
	private int iHeight;

	/**
	 * Legt ein Bild mit den aktuellen statischen Speichereinstellungen an.
	 * 
	 * @param cImage Das Bild
	 * @param sFileName Dateiname
	 * @param bGreyImage Graustufenbild?
	 */
	public Picture(BufferedImage cImage, String sFileName, boolean bGreyImage) {
		this(cImage, sFileName, bGreyImage, bUseCompression, sCompressionFormat);
	}

	/**
	 * Legt ein Bild mit eigenen Speichereinstellungen an.
	 * 
	 * @param cImage Das Bild
	 * @param sFileName Dateiname
	 * @param bGreyImage Graustufenbild?
	 * @param bUseCompression Soll das Bild komprimiert werden?
	 * @param sCompressionFormat Format der Kompression ("png" oder "jpg")
	 */
	public Picture(BufferedImage cImage, String sFileName, boolean bGreyImage, boolean bUseCompression, String sCompressionFormat) {
		this.sFileName = sFileName;
		this.bGreyImage = bGreyImage;
		this.bCompressed = bUseCompression;
		this.sFormat = sCompressionFormat;
		setImage(cImage);
	}

	/** Kopierkonstruktor für {@link #getFlatCopy()} */
	private Picture(Picture cSource) {
		sFileName = cSource.sFileName;
		bGreyImage = cSource.bGreyImage;
		bCompressed = cSource.bCompressed;
		sFormat = cSource.sFormat;
		cImage = cSource.cImage;
		aEncodedData = cSource.aEncodedData;
		iType = cSource.iType;
		iWidth = cSource.iWidth;
		iHeight = cSource.iHeight;
	}

	/**
	 * Gibt das Bild zurück (bei Kompression frisch dekodiert).
	 * 
	 * @return Das Bild im Typ, in dem es übergeben wurde
	 */
	public BufferedImage getImage() {
		if(!bCompressed)
			return cImage;

		BufferedImage cDecoded;
		try {
			cDecoded = ImageIO.read(new ByteArrayInputStream(aEncodedData));
		} catch(IOException e) {
			throw new UncheckedIOException(e);
		}
		if(cDecoded.getType() == iType)
			return cDecoded;
		BufferedImage cConverted = new BufferedImage(iWidth, iHeight, iType);
		cConverted.getGraphics().drawImage(cDecoded, 0, 0, null);
		return cConverted;
	}

	/**
	 * Ersetzt das Bild und speichert es mit den Einstellungen dieses Bildes.
	 * 
	 * @param cImage Das neue Bild
	 */
	public void setImage(BufferedImage cImage) {
		iType = cImage.getType();
		iWidth = cImage.getWidth();
		iHeight = cImage.getHeight();
		if(bCompressed) {
			ByteArrayOutputStream cStream = new ByteArrayOutputStream();
			try {
				if(!ImageIO.write(cImage, sFormat, cStream))
					throw new IllegalArgumentException("Das Bild konnte nicht im Format " + sFormat + " kodiert werden!");
			} catch(IOException e) {
				throw new UncheckedIOException(e);
			}
			aEncodedData = cStream.toByteArray();
			this.cImage = null;
		} else {
			aEncodedData = null;
			this.cImage = cImage;
		}
	}

	/**
	 * Kodiert das Bild mit den aktuellen statischen Speichereinstellungen neu.
	 * 
	 * @throws Exception Falls nicht genügend Hauptspeicher vorhanden ist (die Meldung enthält dann "heap")
	 */
	public void reencode() throws Exception {
		try {
			BufferedImage cCurrent = getImage();
			bCompressed = bUseCompression;
			sFormat = sCompressionFormat;
			setImage(cCurrent);
		} catch(OutOfMemoryError e) {
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Erzeugt ein neues Bild, das die gespeicherten Daten mit diesem teilt. Name und Farbraum der Kopie können
	 * geändert werden, ohne dieses Bild zu verändern.
	 * 
	 * @return Die flache Kopie
	 */
	public Picture getFlatCopy() {
		return new Picture(this);
	}

	public int getWidth() {
		return iWidth;
	}

	public int getHeight() {
		return iHeight;
	}

	public int getType() {
		return iType;
	}
}
