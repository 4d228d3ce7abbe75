/*
 * Runs NLDFilter.callFilter and call3DFilter against Gui.PROGRAM, or against short shell scripts
 * written into the temporary folder, and checks what they leave in the output list. Most tests
 * loop over format 0..1 and medium 0..1, so each assertion holds for all four combinations.
 * Results are judged by pixel type, plane count, sampled pixels and the variance drop measured
 * with Gui.variance. Picture.bUseCompression is a shared static flag, turned off once before all
 * tests; the one test that turns it on restores it in a finally block. The failure tests check
 * that an early-ending or failing program gives an exception, not a hang or a stale picture.
 */
package ValvaVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ValvaVex.windows.ResultFilter;

import java.awt.image.BufferedImage;
import java.io.EOFException;
import java.io.File;
import java.util.LinkedList;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** NLDFilter with the filter program stand-in, in all four communication modes (format x medium). */
public class NLDFilterTest {
	/**
	 * Option prefix that the tests extend with the data type name; the trailing space keeps the
	 * appended name a separate word, and the command line in the result must start with prefix
	 * plus type.
	 */
	private static final String PERONA_MALIK = "isotrop 1.0E-4 10 1.0E-4 peronamalik 7.5 ";

	/**
	 * JUnit creates a fresh folder before each test and deletes it afterwards, so files such as a
	 * leftover filter.out never leak between tests.
	 */
	@Rule
	public TemporaryFolder cTemp = new TemporaryFolder();

	@BeforeClass
	public static void storeUncompressed() {
		// Static, so it affects every Picture created in any test of this class until it is set
		// again.
		Picture.bUseCompression = false;
	}

	private String directory() {
		// Absolute path of this test's temporary folder, always ending in the platform separator.
		return cTemp.getRoot().getAbsolutePath() + File.separator;
	}

	/**
	 * Builds iPlanes 32x32 pictures with mean 100 and an empty file name; plane z uses seed z, so
	 * planes differ but are the same on every run. Colour planes get band means 100, 120 and 140.
	 */
	private static LinkedList<Picture> stack(int iPlanes, boolean bGrey, double dNoise) {
		LinkedList<Picture> cStack = new LinkedList<Picture>();
		for(int z = 0; z < iPlanes; z++)
			cStack.add(new Picture(Gui.image(32, 32, bGrey, 100, dNoise, z), "", bGrey));
		return cStack;
	}

	@Test
	public void noisyGreyPictureLosesVarianceInEveryMode() throws Exception {
		// Noise deviation 40 gives an input variance of about 40² = 1600, little reduced by
		// clipping to 0..255 around a mean of 100.
		BufferedImage cInput = stack(1, true, 40).get(0).getImage();
		for(int iFormat = 0; iFormat < 2; iFormat++)
			for(int iMedium = 0; iMedium < 2; iMedium++) {
				// A fresh list each round, so the size check sees only this run's output.
				LinkedList<Picture> cOutput = new LinkedList<Picture>();
				ResultFilter cResult = NLDFilter.callFilter(false, new FilterProcess(), "grey_rgb", PERONA_MALIK + "grey ", Gui.PROGRAM, directory(),
						iFormat, iMedium, cInput, cOutput);
				assertEquals(1, cOutput.size());
				assertEquals(BufferedImage.TYPE_BYTE_GRAY, cOutput.get(0).getType());
				// The filter must at least halve the variance, so with about 1600 in, the output
				// must stay below about 800.
				assertTrue(Gui.variance(cOutput.get(0).getImage(), 0) < Gui.variance(cInput, 0) / 2);
				// The command line is the failure message, so a mismatch shows what was actually
				// sent.
				assertTrue(cResult.sCommandLine, cResult.sCommandLine.startsWith(PERONA_MALIK + "grey "));
			}
	}

	@Test
	public void constantColourPictureStaysConstantInEveryMode() throws Exception {
		// Noise 0 makes every pixel identical, so diffusion has nothing to smooth and the picture
		// must come back unchanged.
		BufferedImage cInput = stack(1, false, 0).get(0).getImage();
		for(int iFormat = 0; iFormat < 2; iFormat++)
			for(int iMedium = 0; iMedium < 2; iMedium++) {
				LinkedList<Picture> cOutput = new LinkedList<Picture>();
				NLDFilter.callFilter(false, new FilterProcess(), "RGBnormGradients", PERONA_MALIK + "RGBnormGradients ", Gui.PROGRAM, directory(),
						iFormat, iMedium, cInput, cOutput);
				BufferedImage cImage = cOutput.get(0).getImage();
				assertEquals(BufferedImage.TYPE_INT_RGB, cImage.getType());
				// Samples the diagonal at x = 0, 7, 14, 21 and 28.
				for(int x = 0; x < 32; x += 7)
					assertEquals(cInput.getRGB(x, x), cImage.getRGB(x, x));
			}
	}

	@Test
	public void stacksGiveOnePlanePerPlaneInEveryMode() throws Exception {
		for(boolean bGrey : new boolean[] { true, false }) {
			// Three noisy planes, grey in the first round and colour in the second.
			LinkedList<Picture> cInput = stack(3, bGrey, 40);
			for(int iFormat = 0; iFormat < 2; iFormat++)
				for(int iMedium = 0; iMedium < 2; iMedium++) {
					LinkedList<Picture> cOutput = new LinkedList<Picture>();
					ResultFilter cResult = NLDFilter.call3DFilter(false, new FilterProcess(), bGrey ? "grey_rgb" : "RGBindependent",
							PERONA_MALIK + (bGrey ? "grey " : "RGBindependent "), Gui.PROGRAM, directory(), iFormat, iMedium, cInput, cOutput);
					// The stack size is appended as width, height and plane count.
					assertTrue(cResult.sCommandLine.endsWith("32 32 3"));
					assertEquals(3, cOutput.size());
					// Every band of every plane must lose at least half its variance: 1 band for
					// grey, 3 for colour.
					for(int z = 0; z < 3; z++)
						for(int c = 0; c < (bGrey ? 1 : 3); c++)
							assertTrue(Gui.variance(cOutput.get(z).getImage(), c) < Gui.variance(cInput.get(z).getImage(), c) / 2);
				}
		}
	}

	@Test
	public void presmoothingIsSmootherAndStoredExactly() throws Exception {
		// Compression is switched on only here; the finally block resets it so later tests keep
		// the class-wide setting.
		Picture.bUseCompression = true;
		try {
			LinkedList<Picture> cOutput = new LinkedList<Picture>();
			BufferedImage cInput = stack(1, true, 40).get(0).getImage();
			// Presmoothing flag true, linear diffusion, format 0 and medium 1.
			NLDFilter.callFilter(true, new FilterProcess(), "grey_rgb", "isotrop 1.0E-5 10 0.05 linear grey ", Gui.PROGRAM, directory(), 0, 1, cInput, cOutput);
			BufferedImage cSmooth = cOutput.get(0).getImage();
			// The stricter bound, a quarter instead of a half, is what this test expects for this
			// presmoothing run.
			assertTrue(Gui.variance(cSmooth, 0) < Gui.variance(cInput, 0) / 4);
			// With compression on, two calls to getImage must still return the identical object.
			assertTrue(cSmooth == cOutput.get(0).getImage());
		} finally {
			Picture.bUseCompression = false;
		}
	}

	/**
	 * The timeout turns a hang into a failure instead of blocking the whole run.
	 */
	@Test(timeout = 30000)
	public void programEndingEarlyFailsInsteadOfHanging() throws Exception {
		// The script writes nothing, waits a second and exits with status 3.
		File cProgram = Gui.program(cTemp.newFile(), "sleep 1\nexit 3\n");
		for(int iFormat = 0; iFormat < 2; iFormat++)
			try {
				// Medium 1 in both formats; whichever exception the format produces is accepted.
				NLDFilter.callFilter(false, new FilterProcess(), "RGBaverageGradient", PERONA_MALIK + "RGBaverageGradient ", cProgram.getPath(), directory(),
						iFormat, 1, stack(1, false, 0).get(0).getImage(), new LinkedList<Picture>());
				fail("no exception");
			} catch(NumberFormatException | EOFException e) {
				// the empty value or the missing bytes at the end of the stream
			}
	}

	/**
	 * If a short read were taken as the whole result, the call would fail or hang, and the timeout
	 * catches the hang.
	 */
	@Test(timeout = 30000)
	public void binaryResultsArrivingInPiecesAreReadWhole() throws Exception {
		// sends the received values back, the first three bytes a second before the rest
		File cProgram = Gui.program(cTemp.newFile(), "head -c 3\nsleep 1\nhead -c 8189\n");
		BufferedImage cInput = stack(1, true, 40).get(0).getImage();
		LinkedList<Picture> cOutput = new LinkedList<Picture>();
		// The script copies 3 + 8189 = 8192 bytes of its input back unchanged, so the output must
		// equal the input.
		NLDFilter.callFilter(false, new FilterProcess(), "grey_rgb", PERONA_MALIK + "grey ", cProgram.getPath(), directory(), 0, 1, cInput, cOutput);
		// Every diagonal pixel must match, which fails if the first 3 bytes or the later bytes are
		// lost.
		for(int x = 0; x < 32; x++)
			assertEquals(cInput.getRGB(x, x), cOutput.get(0).getImage().getRGB(x, x));
	}

	@Test
	public void programFailingInFileModeGivesNoPictureNotAnOldOne() throws Exception {
		LinkedList<Picture> cOutput = new LinkedList<Picture>();
		File cProgram = Gui.program(cTemp.newFile(), "exit 3\n");
		// A filter.out already exists before the run, so a result read from it would be stale.
		cTemp.newFile("filter.out");
		try {
			// Format 0 and medium 0 with a program that exits without writing anything.
			NLDFilter.callFilter(false, new FilterProcess(), "grey_rgb", PERONA_MALIK + "grey ", cProgram.getPath(), directory(), 0, 0,
					stack(1, true, 0).get(0).getImage(), cOutput);
			fail("no exception");
		} catch(java.io.FileNotFoundException e) {
			// After the exception no picture may have been added, not even one read from the old
			// file.
			assertTrue(cOutput.isEmpty());
		}
	}
}
