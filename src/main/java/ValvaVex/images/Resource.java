/*
 * Supplies the interface images by loading PNG files from the classpath, next to this class. Each
 * public getter passes one fixed base name to load. The file is read and decoded again on every
 * call, and nothing is cached.
 */
package ValvaVex.images;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Liefert die Bilder der Oberfläche (Symbole und Formeln) aus den PNG-Dateien neben dieser Klasse.
 * Die Bilddateien sind einfarbige Platzhalter (siehe README).
 */
public class Resource {
	/**
	 * Lädt ein Bild aus dem Paket dieser Klasse.
	 * 
	 * @param sName Name der PNG-Datei ohne Endung
	 * @return Das Bild
	 */
	private BufferedImage load(String sName) {
		try {
			// getResource resolves the name relative to this class's package. A missing file makes
			// it return null, and ImageIO.read then throws IllegalArgumentException. ImageIO.read
			// can also return null when no reader accepts the data.
			return ImageIO.read(Resource.class.getResource(sName + ".png"));
		} catch(IOException e) {
			// Read errors are wrapped in an unchecked exception, so the getters need no throws
			// clause.
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Every getter returns a newly decoded BufferedImage, so callers may change it without
	 * affecting other callers, but each call costs a file read.
	 */
	public BufferedImage getInfo() {
		return load("Info");
	}

	public BufferedImage getColorSpace() {
		return load("ColorSpace");
	}

	public BufferedImage getCommandLine() {
		return load("CommandLine");
	}

	public BufferedImage getGotoParent() {
		return load("GotoParent");
	}

	public BufferedImage getGotoPic() {
		return load("GotoPic");
	}

	public BufferedImage getZoomIn() {
		return load("ZoomIn");
	}

	public BufferedImage getZoomOut() {
		return load("ZoomOut");
	}

	public BufferedImage getZoomOriginal() {
		return load("ZoomOriginal");
	}

	public BufferedImage getZoomOptimal() {
		return load("ZoomOptimal");
	}

	public BufferedImage getKuenzel() {
		return load("Kuenzel");
	}

	public BufferedImage getPeronaMalik() {
		return load("PeronaMalik");
	}

	public BufferedImage getCharbonnier() {
		return load("Charbonnier");
	}

	public BufferedImage getTukey() {
		return load("Tukey");
	}

	public BufferedImage getLinear() {
		return load("Linear");
	}

	public BufferedImage getFAB1() {
		return load("FAB1");
	}

	public BufferedImage getFAB2() {
		return load("FAB2");
	}

	public BufferedImage getTV1() {
		return load("TV1");
	}

	public BufferedImage getTV2() {
		return load("TV2");
	}

	public BufferedImage getBFB1() {
		return load("BFB1");
	}

	public BufferedImage getBFB2() {
		return load("BFB2");
	}

	public BufferedImage getWeickert() {
		return load("Weickert");
	}

	/**
	 * Like every getter here, the file name is this method's name without the leading "get", plus
	 * ".png".
	 */
	public BufferedImage getURGB() {
		return load("URGB");
	}

	public BufferedImage getUSigmaRGB() {
		return load("USigmaRGB");
	}

	public BufferedImage getRgbAverGradDGL() {
		return load("RgbAverGradDGL");
	}

	public BufferedImage getRgbNormGradDGL() {
		return load("RgbNormGradDGL");
	}

	public BufferedImage getRgbIndependentDGL() {
		return load("RgbIndependentDGL");
	}

	public BufferedImage getUuR() {
		return load("UuR");
	}

	public BufferedImage getUuG() {
		return load("UuG");
	}

	public BufferedImage getUuB() {
		return load("UuB");
	}

	public BufferedImage getUuRgb3() {
		return load("UuRgb3");
	}

	public BufferedImage getUSigma() {
		return load("USigma");
	}

	public BufferedImage getU() {
		return load("U");
	}

	public BufferedImage getGreyDGL() {
		return load("GreyDGL");
	}
}
