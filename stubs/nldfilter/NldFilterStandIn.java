/*
 * STAND-IN for the external nonlinear diffusion filter program that NLD-Filter Control calls
 * (the real program is not part of this repository and cannot be had). It is started through the
 * launcher "nldfilter" beside this file, reads the command line and the pixel data that NLDFilter
 * sends, does the diffusion for real and answers in the same layout and format.
 *
 *   nldfilter isotrop   TAU N SIGMA     FN [P..]          TYPE [presmooth] MODE [FILES] W H [D]
 *   nldfilter anisotrop TAU N SIGMA RHO FN1 [P..] FN2 [P..] grey [presmooth] MODE [FILES] W H [D]
 *
 * TYPE: RGBaverageGradient, RGBnormGradients, RGBindependent (three channels) or grey.
 * MODE: binaryfile, asciifile (FILES: vectorimg.in, or vectorimgR.in vectorimgG.in vectorimgB.in;
 * answers in filter.out, or filterR.out filterG.out filterB.out, in the working directory),
 * binarystdinout, asciistdinout (all values on stdin, colour planar, answer on stdout).
 * Values lie in [0,1], row-major, slice after slice; binary: little-endian doubles, ASCII: one
 * value per line.
 *
 * The stand-in's own choices: grid spacing h = 1/(H-1) in x, y and z, mirrored boundaries, an
 * explicit scheme, a Gaussian of standard deviation SIGMA (RHO for the structure tensor) in those
 * units, results clamped to [0,1], and these diffusivities of s^2 = |grad u_sigma|^2:
 *   linear 1;  peronamalik 1/(1+s^2/l^2);  charbonnier 1/sqrt(1+s^2/l^2);
 *   tukey (1-s^2/l^2)^2 for s<l, else 0;  weickert 1-exp(-3.31488 l^8/s^8) (1 at s=0);
 *   tv 1/max(s,l);  bfb 1/max(s^2,l^2);  lerchner exp(-s^2/l^2);
 *   fab 2/(1+s^2/l1^2) - 1/(1+s^2/l2^2).
 * With "presmooth" only the Gaussian-smoothed data is written. The anisotropic filter (diffusion
 * tensor from the structure tensor: FN1 across edges, FN2 along them, both at the largest
 * eigenvalue) works on 2D grey data only. Unknown words or a wrong count of values end the
 * program with a message on stderr and exit code 1, without writing results.
 */

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NldFilterStandIn {
	private static final List<String> TYPES = Arrays.asList("RGBaverageGradient", "RGBnormGradients", "RGBindependent", "grey");
	private static final List<String> MODES = Arrays.asList("binaryfile", "asciifile", "binarystdinout", "asciistdinout");

	private String[] aArgs;
	private int iPos = 0;
	private int iWidth, iHeight, iDepth;
	private double dH;

	public static void main(String[] aArgs) {
		try {
			new NldFilterStandIn(aArgs).run();
		} catch (Exception e) {
			System.err.println("nldfilter: " + e.getMessage());
			System.exit(1);
		}
	}

	private NldFilterStandIn(String[] aArgs) {
		this.aArgs = aArgs;
	}

	private String next() {
		if (iPos >= aArgs.length)
			throw new IllegalArgumentException("too few arguments");
		return aArgs[iPos++];
	}

	private double number() {
		String s = next();
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("not a number: " + s);
		}
	}

	private int whole() {
		String s = next();
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("not a whole number: " + s);
		}
	}

	/** A diffusivity function with its parameters, read from the command line. */
	private class Diffusivity {
		String sName;
		double dL1, dL2;

		Diffusivity() {
			sName = next();
			switch (sName) {
			case "linear":
				break;
			case "fab":
				dL1 = number();
				dL2 = number();
				break;
			case "lerchner": case "peronamalik": case "charbonnier": case "tukey": case "tv": case "bfb": case "weickert":
				dL1 = number();
				break;
			default:
				throw new IllegalArgumentException("unknown diffusivity: " + sName);
			}
		}

		double g(double s2) {
			double l2 = dL1 * dL1;
			switch (sName) {
			case "peronamalik": return 1 / (1 + s2 / l2);
			case "charbonnier": return 1 / Math.sqrt(1 + s2 / l2);
			case "tukey": return s2 < l2 ? (1 - s2 / l2) * (1 - s2 / l2) : 0;
			case "weickert": return s2 == 0 ? 1 : 1 - Math.exp(-3.31488 * l2 * l2 * l2 * l2 / (s2 * s2 * s2 * s2));
			case "tv": return 1 / Math.max(Math.max(Math.sqrt(s2), dL1), 1e-10);
			case "bfb": return 1 / Math.max(Math.max(s2, l2), 1e-20);
			case "lerchner": return Math.exp(-s2 / l2);
			case "fab": return 2 / (1 + s2 / l2) - 1 / (1 + s2 / (dL2 * dL2));
			default: return 1;
			}
		}

		/** Replaces every s^2 in the array by g(s^2) and returns the array. */
		double[] g(double[] aS2) {
			for (int i = 0; i < aS2.length; i++)
				aS2[i] = g(aS2[i]);
			return aS2;
		}
	}

	private void run() throws Exception {
		String sKind = next();
		if (!sKind.equals("isotrop") && !sKind.equals("anisotrop"))
			throw new IllegalArgumentException("unknown filter: " + sKind);
		boolean bIsotropic = sKind.equals("isotrop");
		double dTau = number();
		int iSteps = whole();
		double dSigma = number();
		double dRho = bIsotropic ? 0 : number();
		Diffusivity cG1 = new Diffusivity();
		Diffusivity cG2 = bIsotropic ? null : new Diffusivity();
		String sType = next();
		if (!TYPES.contains(sType) || (!bIsotropic && !sType.equals("grey")))
			throw new IllegalArgumentException("unknown data type: " + sType);
		boolean bPresmooth = iPos < aArgs.length && aArgs[iPos].equals("presmooth");
		if (bPresmooth)
			iPos++;
		String sMode = next();
		if (!MODES.contains(sMode))
			throw new IllegalArgumentException("unknown mode: " + sMode);
		int iChannels = sType.equals("grey") ? 1 : 3;
		String[] aFiles = new String[sMode.endsWith("file") ? iChannels : 0];
		for (int i = 0; i < aFiles.length; i++)
			aFiles[i] = next();
		iWidth = whole();
		iHeight = whole();
		boolean bDepthGiven = iPos < aArgs.length;
		iDepth = bDepthGiven ? whole() : 1;
		if (iPos < aArgs.length)
			throw new IllegalArgumentException("unknown word: " + aArgs[iPos]);
		if (iWidth < 1 || iHeight < 1 || iDepth < 1 || iSteps < 0)
			throw new IllegalArgumentException("invalid size or iteration count");
		if (!bIsotropic && bDepthGiven)
			throw new IllegalArgumentException("the anisotropic filter supports 2D data only");
		dH = iHeight > 1 ? 1.0 / (iHeight - 1) : 1.0;

		boolean bBinary = sMode.startsWith("binary");
		double[][] aU = aFiles.length > 0 ? readFiles(aFiles, bBinary) : readStream(iChannels, bBinary);

		if (bPresmooth) {
			for (int c = 0; c < iChannels; c++)
				aU[c] = gauss(aU[c], dSigma);
		} else {
			for (int i = 0; i < iSteps; i++) {
				if (bIsotropic)
					isotropicStep(aU, sType, cG1, dTau, dSigma);
				else
					aU[0] = anisotropicStep(aU[0], cG1, cG2, dTau, dSigma, dRho);
			}
		}
		for (double[] aChannel : aU)
			for (int i = 0; i < aChannel.length; i++)
				aChannel[i] = Double.isNaN(aChannel[i]) ? 0 : Math.max(0, Math.min(1, aChannel[i]));

		if (aFiles.length > 0) {
			String[] aOut = iChannels == 1 ? new String[] { "filter.out" } : new String[] { "filterR.out", "filterG.out", "filterB.out" };
			for (int c = 0; c < iChannels; c++)
				try (OutputStream cOut = new BufferedOutputStream(new FileOutputStream(aOut[c]), 1 << 16)) {
					write(cOut, aU[c], bBinary);
				}
		} else {
			OutputStream cOut = new BufferedOutputStream(System.out, 1 << 16);
			for (double[] aChannel : aU)
				write(cOut, aChannel, bBinary);
			cOut.flush();
		}
	}

	private int count() {
		return iWidth * iHeight * iDepth;
	}

	private double[][] readFiles(String[] aFiles, boolean bBinary) throws Exception {
		double[][] aU = new double[aFiles.length][];
		for (int c = 0; c < aFiles.length; c++) {
			if (bBinary) {
				byte[] aBytes = Files.readAllBytes(Paths.get(aFiles[c]));
				if (aBytes.length != count() * 8)
					throw new IllegalArgumentException(aFiles[c] + ": expected " + count() + " values, found " + aBytes.length / 8.0);
				aU[c] = new double[count()];
				ByteBuffer.wrap(aBytes).order(ByteOrder.LITTLE_ENDIAN).asDoubleBuffer().get(aU[c]);
			} else {
				List<String> cLines = new ArrayList<String>();
				for (String sLine : Files.readAllLines(Paths.get(aFiles[c]), StandardCharsets.US_ASCII))
					if (!sLine.trim().isEmpty())
						cLines.add(sLine);
				if (cLines.size() != count())
					throw new IllegalArgumentException(aFiles[c] + ": expected " + count() + " values, found " + cLines.size());
				aU[c] = new double[count()];
				for (int i = 0; i < count(); i++)
					aU[c][i] = parse(cLines.get(i));
			}
		}
		return aU;
	}

	/** Reads exactly the expected number of values from stdin; the sender does not close it. */
	private double[][] readStream(int iChannels, boolean bBinary) throws Exception {
		double[][] aU = new double[iChannels][count()];
		if (bBinary) {
			DataInputStream cIn = new DataInputStream(new java.io.BufferedInputStream(System.in, 1 << 16));
			byte[] aBytes = new byte[count() * 8];
			for (int c = 0; c < iChannels; c++) {
				try {
					cIn.readFully(aBytes);
				} catch (EOFException e) {
					throw new IllegalArgumentException("standard input: too few values");
				}
				ByteBuffer.wrap(aBytes).order(ByteOrder.LITTLE_ENDIAN).asDoubleBuffer().get(aU[c]);
			}
		} else {
			BufferedReader cIn = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.US_ASCII));
			for (int c = 0; c < iChannels; c++)
				for (int i = 0; i < count(); i++) {
					String sLine = cIn.readLine();
					if (sLine == null)
						throw new IllegalArgumentException("standard input: too few values");
					aU[c][i] = parse(sLine);
				}
		}
		return aU;
	}

	private static double parse(String sLine) {
		try {
			return Double.parseDouble(sLine.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("not a number: " + sLine);
		}
	}

	private static void write(OutputStream cOut, double[] aValues, boolean bBinary) throws Exception {
		if (bBinary) {
			ByteBuffer cBuffer = ByteBuffer.allocate(aValues.length * 8).order(ByteOrder.LITTLE_ENDIAN);
			cBuffer.asDoubleBuffer().put(aValues);
			cOut.write(cBuffer.array());
		} else {
			StringBuilder sText = new StringBuilder();
			for (double d : aValues)
				sText.append(d).append('\n');
			cOut.write(sText.toString().getBytes(StandardCharsets.US_ASCII));
		}
	}

	/** Mirrors an index into 0..n-1. */
	private static int mirror(int i, int n) {
		while (i < 0 || i >= n)
			i = i < 0 ? -i - 1 : 2 * n - i - 1;
		return i;
	}

	private int index(int x, int y, int z) {
		return (mirror(z, iDepth) * iHeight + mirror(y, iHeight)) * iWidth + mirror(x, iWidth);
	}

	/** Gaussian convolution with standard deviation dSigma (in grid units h), axis by axis. */
	private double[] gauss(double[] aU, double dSigma) {
		double dPixels = dSigma / dH;
		int iRadius = (int) Math.ceil(3 * dPixels);
		if (iRadius < 1)
			return aU.clone();
		double[] aKernel = new double[2 * iRadius + 1];
		double dSum = 0;
		for (int k = -iRadius; k <= iRadius; k++)
			dSum += aKernel[k + iRadius] = Math.exp(-k * k / (2 * dPixels * dPixels));
		for (int k = 0; k < aKernel.length; k++)
			aKernel[k] /= dSum;
		double[] aResult = aU;
		int[][] aSteps = { { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 } };
		for (int[] aStep : aSteps) {
			if (aStep[2] == 1 && iDepth == 1)
				continue;
			double[] aNext = new double[aU.length];
			for (int z = 0; z < iDepth; z++)
				for (int y = 0; y < iHeight; y++)
					for (int x = 0; x < iWidth; x++) {
						double d = 0;
						for (int k = -iRadius; k <= iRadius; k++)
							d += aKernel[k + iRadius] * aResult[index(x + k * aStep[0], y + k * aStep[1], z + k * aStep[2])];
						aNext[index(x, y, z)] = d;
					}
			aResult = aNext;
		}
		return aResult;
	}

	/** Squared gradient |grad u|^2 by central differences. */
	private double[] gradient2(double[] aU) {
		double[] aS2 = new double[aU.length];
		for (int z = 0; z < iDepth; z++)
			for (int y = 0; y < iHeight; y++)
				for (int x = 0; x < iWidth; x++) {
					double dx = (aU[index(x + 1, y, z)] - aU[index(x - 1, y, z)]) / (2 * dH);
					double dy = (aU[index(x, y + 1, z)] - aU[index(x, y - 1, z)]) / (2 * dH);
					double dz = (aU[index(x, y, z + 1)] - aU[index(x, y, z - 1)]) / (2 * dH);
					aS2[index(x, y, z)] = dx * dx + dy * dy + dz * dz;
				}
		return aS2;
	}

	/** One explicit step u += tau * div(g grad u) for every channel; TYPE decides the argument of g, and channels that share it share g. */
	private void isotropicStep(double[][] aU, String sType, Diffusivity cG, double dTau, double dSigma) {
		double[][] aG = new double[aU.length][];
		if (sType.equals("RGBaverageGradient")) {
			double[] aMean = new double[count()];
			for (double[] aChannel : aU)
				for (int i = 0; i < aMean.length; i++)
					aMean[i] += aChannel[i] / aU.length;
			Arrays.fill(aG, cG.g(gradient2(gauss(aMean, dSigma))));
		} else if (sType.equals("RGBnormGradients")) {
			double[] aSum = new double[count()];
			for (double[] aChannel : aU) {
				double[] aOne = gradient2(gauss(aChannel, dSigma));
				for (int i = 0; i < aSum.length; i++)
					aSum[i] += aOne[i];
			}
			Arrays.fill(aG, cG.g(aSum));
		} else {
			for (int c = 0; c < aU.length; c++)
				aG[c] = cG.g(gradient2(gauss(aU[c], dSigma)));
		}
		int[][] aNeighbours = { { 1, 0, 0 }, { -1, 0, 0 }, { 0, 1, 0 }, { 0, -1, 0 }, { 0, 0, 1 }, { 0, 0, -1 } };
		for (int c = 0; c < aU.length; c++) {
			double[] aNext = new double[count()];
			for (int z = 0; z < iDepth; z++)
				for (int y = 0; y < iHeight; y++)
					for (int x = 0; x < iWidth; x++) {
						int i = index(x, y, z);
						double dFlow = 0;
						for (int[] n : aNeighbours) {
							int j = index(x + n[0], y + n[1], z + n[2]);
							dFlow += (aG[c][i] + aG[c][j]) / 2 * (aU[c][j] - aU[c][i]);
						}
						aNext[i] = aU[c][i] + dTau * dFlow / (dH * dH);
					}
			aU[c] = aNext;
		}
	}

	/** One explicit step u += tau * div(D grad u) with the diffusion tensor D from the structure tensor (2D). */
	private double[] anisotropicStep(double[] aU, Diffusivity cG1, Diffusivity cG2, double dTau, double dSigma, double dRho) {
		int n = count();
		double[] aSmooth = gauss(aU, dSigma);
		double[] aJ11 = new double[n], aJ12 = new double[n], aJ22 = new double[n];
		for (int y = 0; y < iHeight; y++)
			for (int x = 0; x < iWidth; x++) {
				double dx = (aSmooth[index(x + 1, y, 0)] - aSmooth[index(x - 1, y, 0)]) / (2 * dH);
				double dy = (aSmooth[index(x, y + 1, 0)] - aSmooth[index(x, y - 1, 0)]) / (2 * dH);
				int i = index(x, y, 0);
				aJ11[i] = dx * dx;
				aJ12[i] = dx * dy;
				aJ22[i] = dy * dy;
			}
		aJ11 = gauss(aJ11, dRho);
		aJ12 = gauss(aJ12, dRho);
		aJ22 = gauss(aJ22, dRho);
		double[] aA = new double[n], aB = new double[n], aC = new double[n];
		for (int i = 0; i < n; i++) {
			double dHalf = (aJ11[i] - aJ22[i]) / 2;
			double dMu1 = (aJ11[i] + aJ22[i]) / 2 + Math.sqrt(dHalf * dHalf + aJ12[i] * aJ12[i]);
			double v1x = aJ12[i], v1y = dMu1 - aJ11[i];
			double dNorm = Math.sqrt(v1x * v1x + v1y * v1y);
			if (dNorm < 1e-12) {
				v1x = aJ11[i] >= aJ22[i] ? 1 : 0;
				v1y = 1 - v1x;
			} else {
				v1x /= dNorm;
				v1y /= dNorm;
			}
			double dL1 = cG1.g(dMu1), dL2 = cG2.g(dMu1);
			aA[i] = dL1 * v1x * v1x + dL2 * v1y * v1y;
			aB[i] = (dL1 - dL2) * v1x * v1y;
			aC[i] = dL1 * v1y * v1y + dL2 * v1x * v1x;
		}
		double[] aNext = new double[n];
		for (int y = 0; y < iHeight; y++)
			for (int x = 0; x < iWidth; x++) {
				int i = index(x, y, 0), xp = index(x + 1, y, 0), xm = index(x - 1, y, 0), yp = index(x, y + 1, 0), ym = index(x, y - 1, 0);
				double dFlow = (aA[i] + aA[xp]) / 2 * (aU[xp] - aU[i]) - (aA[i] + aA[xm]) / 2 * (aU[i] - aU[xm])
						+ (aC[i] + aC[yp]) / 2 * (aU[yp] - aU[i]) - (aC[i] + aC[ym]) / 2 * (aU[i] - aU[ym])
						+ (aB[xp] * (aU[index(x + 1, y + 1, 0)] - aU[index(x + 1, y - 1, 0)]) - aB[xm] * (aU[index(x - 1, y + 1, 0)] - aU[index(x - 1, y - 1, 0)])) / 4
						+ (aB[yp] * (aU[index(x + 1, y + 1, 0)] - aU[index(x - 1, y + 1, 0)]) - aB[ym] * (aU[index(x + 1, y - 1, 0)] - aU[index(x - 1, y - 1, 0)])) / 4;
				aNext[i] = aU[i] + dTau * dFlow / (dH * dH);
			}
		return aNext;
	}
}
