package ValvaVex;

import static org.junit.Assert.fail;

import ValvaVex.windows.WindowToolTip;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Test helper: drives real Swing windows as a user would, answering modal dialogs from the test thread. */
public class Gui {
	/** The filter program stand-in, set by the build. */
	public static final String PROGRAM = System.getProperty("nldfilter.program", new File("stubs/nldfilter/nldfilter").getAbsolutePath());

	public static <T> T edt(Callable<T> cCall) throws Exception {
		AtomicReference<T> cResult = new AtomicReference<T>();
		AtomicReference<Exception> cError = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				cResult.set(cCall.call());
			} catch(Exception e) {
				cError.set(e);
			}
		});
		if(cError.get() != null)
			throw cError.get();
		return cResult.get();
	}

	public static void edt(Runnable cRun) throws Exception {
		SwingUtilities.invokeAndWait(cRun);
	}

	/** Shows the created component alone in a 600x500 frame. */
	public static <T extends Component> T show(Callable<T> cCreate) throws Exception {
		return edt(() -> {
			T c = cCreate.call();
			JFrame jFrame = new JFrame();
			jFrame.add(c);
			jFrame.setSize(600, 500);
			jFrame.setVisible(true);
			return c;
		});
	}

	public static void closeAll() throws Exception {
		edt(() -> {
			for(Window w : Window.getWindows())
				w.dispose();
		});
	}

	/** Starts an action that opens a modal dialog, without waiting for it. */
	public static void later(Runnable cRun) {
		SwingUtilities.invokeLater(cRun);
	}

	public static void waitUntil(Callable<Boolean> cCondition) throws Exception {
		long lEnd = System.currentTimeMillis() + 60000;
		while(!edt(cCondition)) {
			if(System.currentTimeMillis() > lEnd)
				fail("condition not reached in time");
			Thread.sleep(50);
		}
	}

	public static <T extends Component> T find(Container cRoot, Class<T> cType, Predicate<T> cTest) {
		for(Component c : cRoot.getComponents()) {
			if(cType.isInstance(c) && c.isVisible() && cTest.test(cType.cast(c)))
				return cType.cast(c);
			if(c instanceof Container) {
				T cFound = find((Container) c, cType, cTest);
				if(cFound != null)
					return cFound;
			}
		}
		return null;
	}

	/** Waits for a component in any showing window. */
	public static <T extends Component> T waitFor(Class<T> cType, Predicate<T> cTest) throws Exception {
		AtomicReference<T> cFound = new AtomicReference<T>();
		waitUntil(() -> {
			for(Window w : Window.getWindows())
				if(w.isShowing() && cFound.get() == null)
					cFound.set(cType.isInstance(w) && cTest.test(cType.cast(w)) ? cType.cast(w) : find(w, cType, cTest));
			return cFound.get() != null;
		});
		return cFound.get();
	}

	/**
	 * Waits until a WindowToolTip with a label containing sText was opened. It may already have closed again: without a
	 * window manager the focus may arrive late and close it.
	 */
	public static void waitForTip(String sText) throws Exception {
		waitUntil(() -> {
			for(Window w : Window.getWindows())
				if(w instanceof WindowToolTip && find(w, JLabel.class, l -> l.getText().contains(sText)) != null)
					return true;
			return false;
		});
	}

	/** Clicks on a component such as an icon (CtlImagePanel), without waiting. */
	public static void clickOn(Component c) {
		later(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false)));
	}

	public static void click(Container cRoot, String sText) throws Exception {
		AbstractButton jButton = edt(() -> find(cRoot, AbstractButton.class, b -> sText.equals(b.getText())));
		if(jButton == null)
			fail("no button " + sText);
		later(() -> jButton.doClick());
	}

	/**
	 * Answers the next message, confirm or input dialog and waits until it is closed.
	 * 
	 * @return its message
	 */
	public static String answer(Object cInput, Object cValue) throws Exception {
		JOptionPane jPane = waitFor(JOptionPane.class, p -> true);
		String sMessage = String.valueOf(jPane.getMessage());
		edt(() -> {
			if(cInput != null)
				jPane.setInputValue(cInput);
			jPane.setValue(cValue);
		});
		waitUntil(() -> !jPane.isShowing());
		return sMessage;
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(Object cObject, String sField) {
		for(Class<?> cClass = cObject.getClass(); cClass != null; cClass = cClass.getSuperclass()) {
			try {
				Field cField = cClass.getDeclaredField(sField);
				cField.setAccessible(true);
				return (T) cField.get(cObject);
			} catch(NoSuchFieldException e) {
				// in the superclass
			} catch(IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException("no field " + sField);
	}

	/** A grey (TYPE_BYTE_GRAY) or colour (TYPE_INT_RGB) picture: value plus normal noise of deviation dNoise. */
	public static BufferedImage image(int iWidth, int iHeight, boolean bGrey, int iValue, double dNoise, long lSeed) {
		Random cRandom = new Random(lSeed);
		BufferedImage cImage = new BufferedImage(iWidth, iHeight, bGrey ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB);
		int[] aPixel = new int[bGrey ? 1 : 3];
		for(int y = 0; y < iHeight; y++)
			for(int x = 0; x < iWidth; x++) {
				for(int c = 0; c < aPixel.length; c++)
					aPixel[c] = Math.max(0, Math.min(255, (int) Math.round(iValue + c * 20 + dNoise * cRandom.nextGaussian())));
				cImage.getRaster().setPixel(x, y, aPixel);
			}
		return cImage;
	}

	public static File png(File cDir, String sName, BufferedImage cImage) throws Exception {
		File cFile = new File(cDir, sName);
		ImageIO.write(cImage, "png", cFile);
		return cFile;
	}

	/** Writes a shell script into cFile and makes it executable, as a filter program. */
	public static File program(File cFile, String sScript) throws Exception {
		Files.write(cFile.toPath(), ("#!/bin/sh\n" + sScript).getBytes());
		cFile.setExecutable(true);
		return cFile;
	}

	/** Variance of band iBand over all pixels. */
	public static double variance(BufferedImage cImage, int iBand) {
		double dSum = 0, dSquares = 0;
		int n = cImage.getWidth() * cImage.getHeight();
		for(int y = 0; y < cImage.getHeight(); y++)
			for(int x = 0; x < cImage.getWidth(); x++) {
				double d = cImage.getRaster().getSample(x, y, iBand);
				dSum += d;
				dSquares += d * d;
			}
		return dSquares / n - (dSum / n) * (dSum / n);
	}
}
