/*
 * Shows a CtlFilterProperties alone in a frame, changes its private combo boxes and text fields by
 * name on the event thread, and reads back the FilterConfiguration it generates. Accepted settings
 * are checked against the exact option strings passed to the filter program; refused settings are
 * checked through the warning dialog and the exception that follows it. All windows are disposed
 * after each test.
 */
package ValvaVex.controls;

import static ValvaVex.Gui.answer;
import static ValvaVex.Gui.edt;
import static ValvaVex.Gui.get;
import static ValvaVex.Gui.later;
import static ValvaVex.Gui.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ValvaVex.FilterConfiguration;
import ValvaVex.Gui;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Filter settings: the configuration handed to the filter program and the refused values. */
public class CtlFilterPropertiesTest {
	private CtlFilterProperties cProps;

	@Before
	public void show() throws Exception {
		cProps = Gui.show(() -> new CtlFilterProperties());
	}

	@After
	public void close() throws Exception {
		Gui.closeAll();
	}

	private void select(String sCombo, int iIndex) throws Exception {
		// Sets the combo box held in the named private field.
		edt(() -> ((JComboBox<?>) get(cProps, sCombo)).setSelectedIndex(iIndex));
	}

	private void type(String sField, String sText) throws Exception {
		// Replaces the text of the named private text field.
		edt(() -> ((JTextField) get(cProps, sField)).setText(sText));
	}

	/** Generates the configuration as the filter call does and answers the warning it may show. */
	private String refused() throws Exception {
		AtomicReference<Object> cOutcome = new AtomicReference<Object>();
		// Started with later because the warning is modal and would block the test thread; the
		// outcome is either the configuration or the exception.
		later(() -> {
			try {
				cOutcome.set(cProps.generateFilterConfiguration());
			} catch(Exception e) {
				cOutcome.set(e);
			}
		});
		// Closes the warning, keeping its text for the caller.
		String sMessage = answer(null, 0);
		waitUntil(() -> cOutcome.get() != null);
		// Only a thrown exception counts as refused; a returned configuration fails here.
		assertTrue(cOutcome.get() instanceof Exception);
		return sMessage;
	}

	@Test
	public void configurationsForIsotropicAndAnisotropicFilters() throws Exception {
		// Default settings yield an isotropic run of 10 iterations.
		FilterConfiguration cIso = edt(() -> cProps.generateFilterConfiguration());
		assertTrue(cIso.bIsotropic);
		assertEquals("RGBaverageGradient", cIso.sDataType);
		assertEquals("isotrop 5.0E-8 10 1.0E-4 lerchner 7.5 RGBaverageGradient ", cIso.getOptions(10));
		assertEquals("10", cIso.sIterationCount);

		AtomicReference<Object> c3DOnChange = new AtomicReference<Object>();
		// Records get3Dpossible at the moment the listener fires, not afterwards.
		edt(() -> cProps.addActionListener(e -> c3DOnChange.set(cProps.get3Dpossible())));
		// Category 1 gives the anisotropic filter, which must report 3D as unavailable as soon as
		// it is chosen.
		select("jFilterCategory", 1);
		assertEquals(false, c3DOnChange.get());
		type("jRho", "0.002");
		FilterConfiguration cAniso = edt(() -> cProps.generateFilterConfiguration());
		assertFalse(cAniso.bIsotropic);
		assertFalse(cProps.get3Dpossible());
		assertEquals("grey_rgb", cAniso.sDataType);
		assertEquals("anisotrop 5.0E-8 3 1.0E-4 0.002 lerchner 7.5 linear grey ", cAniso.getOptions(3));
	}

	@Test
	public void invalidValuesAreRefused() throws Exception {
		// A non-numeric time step must be refused with a message naming that field; it is then set
		// back to a valid value so the next check fails only on the lambda rule.
		type("jTimeStep", "schnell");
		assertTrue(refused().contains("Zeitschrittweite"));
		type("jTimeStep", "1e-5");

		select("jDiffIso", 5);
		// Equal values break the strict rule Lambda1 < Lambda2.
		type("jLambda1Iso", "8");
		type("jLambda2Iso", "8");
		assertTrue(refused().contains("Lambda1 < Lambda2"));
	}

	@Test
	public void infoIconOpensItsExplanation() throws Exception {
		// The icon is clicked directly; the tooltip window is found by a phrase of its label.
		CtlImagePanel cInfo = get(cProps, "cDiffIsoToolTip");
		Gui.clickOn(cInfo);
		Gui.waitForTip("Jonas Lerchner");
	}
}
