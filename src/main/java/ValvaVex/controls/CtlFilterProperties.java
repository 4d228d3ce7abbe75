/*
 * Builds a Swing form for choosing a diffusion filter and turns the user's choices into a
 * FilterConfiguration. The form covers the filter category (isotropic or anisotropic), the image
 * data type, the time step, the iteration count, sigma, rho, and one or two diffusivity functions
 * with their lambda values. The user's input is kept in plain fields so the form can be thrown
 * away and rebuilt. Each combo change that alters which rows exist runs saveGuiToLocalData, then
 * generateGUI, then revalidate. generateFilterConfiguration saves the form once more, checks every
 * number, and stops with a warning dialog and an exception at the first bad value; otherwise it
 * fills the configuration and two command-line fragments. A single registered ActionListener is
 * told about data-type changes, category changes and every edit of the sigma field, and the info
 * buttons open WindowToolTip popups built from Resource images.
 */
package ValvaVex.controls;

import ValvaVex.FilterConfiguration;
import ValvaVex.extern.SpringUtilities;
import ValvaVex.images.Resource;
import ValvaVex.windows.WindowToolTip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The panel listens to its own combo boxes and info buttons (ActionListener) and to the sigma
 * field's document (DocumentListener). Its only child is jMainPanel, which sits in the centre of
 * the BorderLayout set by the constructor.
 */
public class  CtlFilterProperties extends JPanel implements ActionListener, DocumentListener {
	private static final long serialVersionUID = 7526471155622776147L;

	//*************
	//* Variablen *
	//*************

	private boolean bConfigGreyColorSpace;
	/**
	 * The grey flag above and these three indices decide which form layout generateGUI builds.
	 * iFilterCategory indexes saFilterCategories (0 or 1). iFilterTypeIso indexes saFilterTypeIso
	 * (0 to 6) and iFilterTypeAniso indexes saFilterTypeAniso (0 to 3). The two type indices are
	 * kept separately, so switching category and back restores the earlier choice.
	 */
	private int     iFilterCategory;
	private int     iFilterTypeIso;
	private int     iFilterTypeAniso;

	/**
	 * Raw text of the numeric fields, copied from the widgets by saveGuiToLocalData. The text is
	 * parsed and checked only in generateFilterConfiguration, so invalid text survives every
	 * rebuild and is shown again as typed.
	 */
	private String sStepWidth;
	private String sIterationsCount;
	private String sSigma;
	private String sRho;

	/**
	 * Index into saDiffFunctions (0 to 8) for the isotropic function. sLambda2Iso is only shown
	 * and read while this index is 5. sLambda1Iso backs the one shared lambda field, so its text
	 * carries over when the user switches between functions.
	 */
	private int    iDiffFctnIso;
	private String sLambda1Iso;
	private String sLambda2Iso;

	/**
	 * First anisotropic function, labelled with the contrast direction, and its lambda texts. It
	 * uses the same 0 to 8 indexing and the same index-5 rule for the second lambda as the
	 * isotropic set.
	 */
	private int    iDiffFctn1Aniso;
	private String sLambda1Aniso1;
	private String sLambda2Aniso1;

	/**
	 * Second anisotropic function, labelled with the normal direction, and its lambda texts. The
	 * isotropic branch of saveGuiToLocalData never touches these, so they keep their values while
	 * the isotropic layout is shown.
	 */
	private int    iDiffFctn2Aniso;
	private String sLambda1Aniso2;
	private String sLambda2Aniso2;

	/**
	 * Position 0 is isotropic and position 1 is anisotropic; every check of iFilterCategory in
	 * this class relies on that order.
	 */
	private String[] saFilterCategories = new String[] { "Isotrop", "Anisotrop" };
	/**
	 * The position of each entry is the code mapped to a data-type name in
	 * generateFilterConfiguration: 0 to 2 are the RGB modes and 3 to 6 are the grey modes.
	 * Reordering entries changes that mapping and the info-tooltip text without any error.
	 */
	private String[] saFilterTypeIso = new String[]{ "RGB (mittlerer Gradient)",  // RGBaverageGradient
		                                             "RGB (normierte Gradienten)", // RGBnormGradients
	                                                 "RGB (unabhängig)",           // RGBindependent
			                                         "Grau (R-Kanal)",             // grey_r
	                                                 "Grau (G-Kanal)",             // grey_g
	                                                 "Grau (B-Kanal)",             // grey_b
	                                                 "Grau ((R+G+B)/3)" };         // grey_rgb
	/**
	 * Only grey modes exist for the anisotropic filter. Positions 0 to 3 map to grey_r, grey_g,
	 * grey_b and grey_rgb in generateFilterConfiguration.
	 */
	private String[] saFilterTypeAniso =  new String[]{ "Grau (R-Kanal)",
		                                                "Grau (G-Kanal)",
	                                                    "Grau (B-Kanal)",
	                                                    "Grau ((R+G+B)/3)" };     // grey_rgb
	/**
	 * Nine entries, indices 0 to 8, shared by all three function combos. The index is the code
	 * used by every switch over a diffusivity function in this class (row layout, saving, tooltip,
	 * validation and command token), so all of those switches must change together.
	 */
	private String[] saDiffFunctions =  new String[]{ "Jonas Lerchner",
                                                      "Perona, Malik",
                                                      "Charbonnier",
                                                      "Tukey (Black et al.)",
                                                      "Linear (Iijima)", 
                                                      "FAB (Smolka, Gilboa)",
                                                      "TV (Andreu et al.)",
                                                      "BFB (Keeling et al.)",
                                                      "Weickert" };

	/**
	 * The form currently shown. The widget fields below are reassigned on every rebuild. A field
	 * for a row that the current layout lacks still holds its last widget or null (for example,
	 * jRho before the anisotropic layout has ever been built), which is why saveGuiToLocalData
	 * reads only widgets of the layout it knows is built.
	 */
	private JPanel      jMainPanel;
	private JComboBox   jFilterCategory;
	private JComboBox   jFilterType;
	private JTextField  jTimeStep;
	private JTextField  jIterationCount;
	private JTextField  jSigma;
	private JTextField  jRho;

	private JComboBox   jDiffIso;
	private JTextField  jLambda1Iso;
	private JTextField  jLambda2Iso;

	private JComboBox   jDiffAniso1;
	private JTextField  jLambda1Aniso1;
	private JTextField  jLambda2Aniso1;
	
	private JComboBox   jDiffAniso2;
	private JTextField  jLambda1Aniso2;
	private JTextField  jLambda2Aniso2;
	
	/**
	 * The info buttons are kept as fields because the tooltip methods use them as anchor
	 * components for WindowToolTip. The isotropic one is also the anchor for the data-type and
	 * grey-space tooltips.
	 */
	private CtlImagePanel cDiffIsoToolTip;
	private CtlImagePanel cDiffAniso1ToolTip;
	private CtlImagePanel cDiffAniso2ToolTip;

	/**
	 * Only one external listener is held. sActionCommand is the command of every event this panel
	 * sends to it, and the flag guards against calling a listener that was never set.
	 */
	private ActionListener cActionListener;
	private String sActionCommand;

	private boolean bActionListenerSet = false;

	//**************
	//* Konstruktor*
	//**************

	public CtlFilterProperties() {
		super();

		// Defaults for the first build: RGB data, isotropic category, and the average-of-channels
		// grey mode for the anisotropic case.
		bConfigGreyColorSpace = false;
		iFilterCategory = 0;     // 0:Isotrop, 1:Anisotrop
		iFilterTypeIso = 0;      // 0:RGBMean, 1:RGB normGradient, 2:RGBIndependent, 3:Grau (R-Kanal), 4:Grau (G-Kanal), 5:Grau (B-Kanal), 6:Grau ((R+G+B)/3)
		iFilterTypeAniso = 3;    // 3:Grau ((R+G+B)/3)

		// Defaults are stored as text because the fields hold text. Parsed later, "5e-8" becomes
		// 5.0E-8 and "1e-4" becomes 1.0E-4. The default lambdas 7.5 and 7.6 already satisfy the
		// Lambda1 < Lambda2 rule enforced for index 5.
		sStepWidth = "5e-8";
		sIterationsCount = "10";
		sSigma = "1e-4";
		sRho = "5e-4";

		iDiffFctnIso = 0;   // 1:Perona-Malik, 2:Charbonnier, 3:Tukey, 4:Linear, 5:FAB, 6:TV, 7:BFB, 8:Weickert
		sLambda1Iso = "7.5";
		sLambda2Iso = "7.6";

		iDiffFctn1Aniso = 0;   // 1:Perona-Malik, 2:Charbonnier, 3:Tukey, 4:Linear, 5:FAB, 6:TV, 7:BFB, 8:Weickert
		sLambda1Aniso1 = "7.5";
		sLambda2Aniso1 = "7.6";

		// Index 4 is the linear entry, which gets no lambda row. The default anisotropic form
		// therefore shows a lambda row only under the first function, 9 rows in all.
		iDiffFctn2Aniso = 4;   // 1:Perona-Malik, 2:Charbonnier, 3:Tukey, 4:Linear, 5:FAB, 6:TV, 7:BFB, 8:Weickert
		sLambda1Aniso2 = "7.5";
		sLambda2Aniso2 = "7.6";


		// Starts as null so the first generateGUI call has no old panel to remove.
		jMainPanel = null;

		// The layout must be set before generateGUI, because generateGUI adds jMainPanel at
		// BorderLayout.CENTER.
		setLayout(new BorderLayout());
		generateGUI();
	}

	//******************
	//* Methoden       *
	//******************

	private void generateGUI() {
		// Counts label/component pairs for makeCompactGrid. Each label added must be followed by
		// exactly one component and one increment, or the grid no longer matches the children.
		// With the defaults (isotropic, RGB, function 0), the rows are category, data type, step,
		// iterations, sigma, function and lambda: 7 in total.
		int iRows = 0;
		
		// A fresh panel is built on every call and swapped in at the end; the old widgets are not
		// reused.
		JPanel jFilterProperties = new JPanel();
		jFilterProperties.setBorder(BorderFactory.createTitledBorder("Filtereinstellungen"));
		jFilterProperties.setLayout(new SpringLayout());

		JLabel jLabelCategory = new JLabel();
		jLabelCategory.setText("Filtertyp:");
		jFilterProperties.add(jLabelCategory);

		// The selection is set before this panel is added as listener. Restoring the stored index
		// during a rebuild therefore does not fire ChgFilterCategory and start another rebuild.
		jFilterCategory = new JComboBox(saFilterCategories);
		jFilterCategory.setSelectedIndex(iFilterCategory);
		jFilterCategory.setActionCommand("ChgFilterCategory");
		jFilterCategory.addActionListener(this);
		jFilterProperties.add(jFilterCategory);
		iRows++;

		JLabel jLabelDataType = new JLabel();
		jLabelDataType.setText("Datentyp:");
		jFilterProperties.add(jLabelDataType);

		// The data-type row has four forms. Outside grey mode it is a combo, with an info button
		// only when isotropic. In grey mode it is a fixed label, again with an info button only
		// when isotropic. In grey mode jFilterType is not rebuilt and keeps its previous widget.
		if (bConfigGreyColorSpace == false) {
			if (iFilterCategory == 0) {
				JPanel jIsoDatatypePanel = new JPanel();
				jIsoDatatypePanel.setLayout(new BorderLayout());

				// As with the category combo, setSelectedIndex runs before addActionListener, so
				// restoring iFilterTypeIso does not send a ChgDataType event to the external
				// listener.
				jFilterType = new JComboBox(saFilterTypeIso);
				jFilterType.setSelectedIndex(iFilterTypeIso);
				jFilterType.setActionCommand("ChgDataType");
				jFilterType.addActionListener(this);
				jIsoDatatypePanel.add(jFilterType, BorderLayout.CENTER);
				
				// The info button shows the image from getInfo. Its IsoTypeToolTip command makes
				// actionPerformed open showTooltipIsoType.
				Resource rBitmaps = new Resource();
				CtlImagePanel jDatatypeToolTip = new CtlImagePanel(rBitmaps.getInfo());
				jDatatypeToolTip.addActionListener(this);
				jDatatypeToolTip.setActionCommand("IsoTypeToolTip");
				jIsoDatatypePanel.add(jDatatypeToolTip, BorderLayout.EAST);

				jFilterProperties.add(jIsoDatatypePanel);
			} else {
				jFilterType = new JComboBox(saFilterTypeAniso);
				jFilterType.setSelectedIndex(iFilterTypeAniso);
				jFilterType.setActionCommand("ChgDataType");
				jFilterType.addActionListener(this);
				jFilterProperties.add(jFilterType);
			}
		} else { // (Greyspace == true)
			if (iFilterCategory == 0) {
				JPanel jIsoDatatypePanel = new JPanel();
				jIsoDatatypePanel.setLayout(new BorderLayout());

				JLabel jDatatypeLabel = new JLabel();
				jDatatypeLabel.setText("Graustufenbild");
				jIsoDatatypePanel.add(jDatatypeLabel, BorderLayout.CENTER);

				// Same info button, but its GreyspaceToolTip command leads to showTooltipGreyspace
				// instead.
				Resource rBitmaps = new Resource();
				CtlImagePanel jDatatypeToolTip = new CtlImagePanel(rBitmaps.getInfo());
				jDatatypeToolTip.addActionListener(this);
				jDatatypeToolTip.setActionCommand("GreyspaceToolTip");
				jIsoDatatypePanel.add(jDatatypeToolTip, BorderLayout.EAST);

				jFilterProperties.add(jIsoDatatypePanel);
			} else {
				JLabel jDatatypeLabel = new JLabel();
				jDatatypeLabel.setText("Graustufenbild");
				jFilterProperties.add(jDatatypeLabel);
			}
		}
		// One increment covers the data-type row whichever of the four branches built it.
		iRows++;

		JLabel jLabelStepWidth = new JLabel();
		jLabelStepWidth.setText("Zeitschrittbreite:");
		jFilterProperties.add(jLabelStepWidth);

		// The time step and iteration fields have no document listener, so typing in them notifies
		// nobody. Their text is only picked up by the next save.
		jTimeStep = new JTextField();
		jTimeStep.setText(sStepWidth);
		jFilterProperties.add(jTimeStep);
		iRows++;

		JLabel jLabelIterations = new JLabel();
		jLabelIterations.setText("Anzahl Iterationen:");
		jFilterProperties.add(jLabelIterations);

		jIterationCount = new JTextField();
		jIterationCount.setText(sIterationsCount);
		jFilterProperties.add(jIterationCount);
		iRows++;

		JLabel jLabelSigma = new JLabel();
		jLabelSigma.setText("Sigma (Vorglättung):");
		jFilterProperties.add(jLabelSigma);

		jSigma = new JTextField();
		jSigma.setText(sSigma);
		// The listener is attached after setText, so filling the field during a rebuild sends no
		// notification. After that, each edit of sigma forwards an event through insertUpdate or
		// removeUpdate.
		jSigma.getDocument().addDocumentListener(this);
		jFilterProperties.add(jSigma);
		iRows++;

		// Rho exists only in the anisotropic layout. Its text is kept in sRho and restored from
		// there when that layout is built again.
		if (iFilterCategory == 1) {
			JLabel jLabelRho = new JLabel();
			jLabelRho.setText("Rho (Strukturparameter):");
			jFilterProperties.add(jLabelRho);

			jRho = new JTextField();
			jRho.setText(sRho);
			jFilterProperties.add(jRho);
			iRows++;
		}


		// The isotropic function row puts the combo in the centre and an info button on the east
		// side, inside a nested panel, so the grid still sees one component for the row.
		if (iFilterCategory == 0) {
			JLabel jLabelDiffIso = new JLabel();
			jLabelDiffIso.setText("Diffusivitätsfunktion:");
			jFilterProperties.add(jLabelDiffIso);
		    JPanel jDiffIsoPanel = new JPanel();
		    jDiffIsoPanel.setLayout(new BorderLayout());

		    jDiffIso = new JComboBox(saDiffFunctions);
		    // The index is set before the listener is attached, for the same reason as the
		    // category combo: restoring it must not trigger ChangeIsotropicDiffFctn.
		    jDiffIso.setSelectedIndex(iDiffFctnIso);
		    jDiffIso.setActionCommand("ChangeIsotropicDiffFctn");
		    jDiffIso.addActionListener(this);
		    jDiffIsoPanel.add(jDiffIso, BorderLayout.CENTER);
		    
			Resource rBitmaps = new Resource();
		    cDiffIsoToolTip = new CtlImagePanel(rBitmaps.getInfo());
		    cDiffIsoToolTip.addActionListener(this);
		    cDiffIsoToolTip.setActionCommand("DiffIsoToolTip");
		    jDiffIsoPanel.add(cDiffIsoToolTip, BorderLayout.EAST);
			jFilterProperties.add(jDiffIsoPanel);
			iRows++;

			// Lambda rows depend on the chosen function. Index 5 adds two rows; 6 and 7 add one
			// row labelled as a cut-off point; 0 to 3 and 8 add one plain lambda row; 4 matches no
			// case and adds none. Every variant reuses the text in sLambda1Iso, so a value typed
			// for TV shows up again after switching to index 2.
			switch (iDiffFctnIso) {
			    case 5: // FAB
					JLabel jLabelLambda1_2 = new JLabel();
					jLabelLambda1_2.setText("       Lambda1:");
					jFilterProperties.add(jLabelLambda1_2);

					jLambda1Iso = new JTextField();
					jLambda1Iso.setText(sLambda1Iso);
					jFilterProperties.add(jLambda1Iso);
					iRows++;

					JLabel jLabelLambda2_2 = new JLabel();
					jLabelLambda2_2.setText("       Lambda2:");
					jFilterProperties.add(jLabelLambda2_2);

					jLambda2Iso = new JTextField();
					jLambda2Iso.setText(sLambda2Iso);
					jFilterProperties.add(jLambda2Iso);
					iRows++;
					break;
			    case 6: // TV
			    case 7: // BFB
				    JLabel jLabelLambdaTV = new JLabel();
				    jLabelLambdaTV.setText("    Abschneidestelle:");
				    jFilterProperties.add(jLabelLambdaTV);
	
				    jLambda1Iso = new JTextField();
				    jLambda1Iso.setText(sLambda1Iso);
				    jFilterProperties.add(jLambda1Iso);
				    iRows++;
				    break;
			    case 0:
			    case 1: // Perona-Malik
			    case 2: // Charbonnier
			    case 3: // Tukey
			    case 8: // Weickert
					JLabel jLabelLambda_1 = new JLabel();
					jLabelLambda_1.setText("       Lambda:");
					jFilterProperties.add(jLabelLambda_1);
	
					jLambda1Iso = new JTextField();
					jLambda1Iso.setText(sLambda1Iso);
					jFilterProperties.add(jLambda1Iso);
					iRows++;
	
					break;
			    default:
					break;
			}
			
		}

		// The anisotropic layout adds two function blocks, first the contrast direction and then
		// the normal direction. Each block has its own combo, info button and lambda rows, built
		// from the same 0 to 8 rules as the isotropic block.
		if (iFilterCategory == 1) {
			JLabel jLabelDiffAniso1 = new JLabel();
			jLabelDiffAniso1.setText("Kontrastrichtung (Diff.f.):");
			jFilterProperties.add(jLabelDiffAniso1);
		    JPanel jDiffAniso1Panel = new JPanel();
		    jDiffAniso1Panel.setLayout(new BorderLayout());

		    jDiffAniso1 = new JComboBox(saDiffFunctions);
		    jDiffAniso1.setSelectedIndex(iDiffFctn1Aniso);
		    jDiffAniso1.setActionCommand("ChangeAnisotropicDiffFctn1");
		    jDiffAniso1.addActionListener(this);
		    jDiffAniso1Panel.add(jDiffAniso1, BorderLayout.CENTER);
		    
			Resource rBitmaps = new Resource();
		    cDiffAniso1ToolTip = new CtlImagePanel(rBitmaps.getInfo());
		    cDiffAniso1ToolTip.addActionListener(this);
		    cDiffAniso1ToolTip.setActionCommand("DiffAniso1ToolTip");
		    jDiffAniso1Panel.add(cDiffAniso1ToolTip, BorderLayout.EAST);
			jFilterProperties.add(jDiffAniso1Panel);
			iRows++;

			// Rows for the first anisotropic function: two for index 5, one for 6, 7, 0 to 3 and
			// 8, none for 4. These rows are read back only by the matching switch in
			// saveGuiToLocalData.
			switch (iDiffFctn1Aniso) {
		        case 5: // FAB
					JLabel jLabelLambda1_4 = new JLabel();
					jLabelLambda1_4.setText("       Lambda1:");
					jFilterProperties.add(jLabelLambda1_4);

					jLambda1Aniso1 = new JTextField();
					jLambda1Aniso1.setText(sLambda1Aniso1);
					jFilterProperties.add(jLambda1Aniso1);
					iRows++;

					JLabel jLabelLambda2_4 = new JLabel();
					jLabelLambda2_4.setText("       Lambda2:");
					jFilterProperties.add(jLabelLambda2_4);

					jLambda2Aniso1 = new JTextField();
					jLambda2Aniso1.setText(sLambda2Aniso1);
					jFilterProperties.add(jLambda2Aniso1);
					iRows++;
					break;
			    case 6: // TV
			    case 7: // BFB
			    	JLabel jLabelLambdaBFB = new JLabel();
				    jLabelLambdaBFB.setText("    Abschneidestelle:");
					jFilterProperties.add(jLabelLambdaBFB);
	
					jLambda1Aniso1 = new JTextField();
					jLambda1Aniso1.setText(sLambda1Aniso1);
					jFilterProperties.add(jLambda1Aniso1);
					iRows++;
					break;
		        case 0:
		        case 1: // Perona-Malik
		        case 2: // Charbonnier
		        case 3: // Tukey
		        case 8: // Weickert
					JLabel jLabelLambda_3 = new JLabel();
					jLabelLambda_3.setText("       Lambda:");
					jFilterProperties.add(jLabelLambda_3);
	
					jLambda1Aniso1 = new JTextField();
					jLambda1Aniso1.setText(sLambda1Aniso1);
					jFilterProperties.add(jLambda1Aniso1);
					iRows++;
	
					break;
			    default:
					break;
			}
			
			// A second, separate Resource instance supplies the second info button's image. The
			// button's DiffAniso2ToolTip command opens the tooltip for iDiffFctn2Aniso.
			JLabel jLabelDiffAniso2 = new JLabel();
			jLabelDiffAniso2.setText("Normalenrichtung (Diff.f.):");
			jFilterProperties.add(jLabelDiffAniso2);
		    JPanel jDiffAniso2Panel = new JPanel();
		    jDiffAniso2Panel.setLayout(new BorderLayout());

		    jDiffAniso2 = new JComboBox(saDiffFunctions);
		    jDiffAniso2.setSelectedIndex(iDiffFctn2Aniso);
		    jDiffAniso2.setActionCommand("ChangeAnisotropicDiffFctn2");
		    jDiffAniso2.addActionListener(this);
		    jDiffAniso2Panel.add(jDiffAniso2, BorderLayout.CENTER);
		    
			Resource rBitmaps2 = new Resource();
		    cDiffAniso2ToolTip = new CtlImagePanel(rBitmaps2.getInfo());
		    cDiffAniso2ToolTip.addActionListener(this);
		    cDiffAniso2ToolTip.setActionCommand("DiffAniso2ToolTip");
		    jDiffAniso2Panel.add(cDiffAniso2ToolTip, BorderLayout.EAST);
			jFilterProperties.add(jDiffAniso2Panel);
			iRows++;

			// Same row rules for the second function. With both functions at index 5, the
			// anisotropic form reaches its largest size: category, type, step, iterations, sigma,
			// rho, then function plus two lambdas twice, 12 rows in all.
			switch (iDiffFctn2Aniso) {
		        case 5: // FAB
					JLabel jLabelLambda1_3 = new JLabel();
					jLabelLambda1_3.setText("       Lambda1:");
					jFilterProperties.add(jLabelLambda1_3);

					jLambda1Aniso2 = new JTextField();
					jLambda1Aniso2.setText(sLambda1Aniso2);
					jFilterProperties.add(jLambda1Aniso2);
					iRows++;

					JLabel jLabelLambda2_3 = new JLabel();
					jLabelLambda2_3.setText("       Lambda2:");
					jFilterProperties.add(jLabelLambda2_3);

					jLambda2Aniso2 = new JTextField();
					jLambda2Aniso2.setText(sLambda2Aniso2);
					jFilterProperties.add(jLambda2Aniso2);
					iRows++;
					break;
			    case 6: // TV
			    case 7: // BFB
					JLabel jLabelLambdaBFB2 = new JLabel();
					jLabelLambdaBFB2.setText("    Abschneidestelle:");
					jFilterProperties.add(jLabelLambdaBFB2);

					jLambda1Aniso2 = new JTextField();
					jLambda1Aniso2.setText(sLambda1Aniso2);
					jFilterProperties.add(jLambda1Aniso2);
					iRows++;
					break;
		        case 0:
		        case 1: // Perona-Malik
		        case 2: // Charbonnier
		        case 3: // Tukey
		        case 8: // Weickert
	    			JLabel jLabelLambda_2 = new JLabel();
					jLabelLambda_2.setText("       Lambda:");
					jFilterProperties.add(jLabelLambda_2);
	
					jLambda1Aniso2 = new JTextField();
					jLambda1Aniso2.setText(sLambda1Aniso2);
					jFilterProperties.add(jLambda1Aniso2);
					iRows++;
		    
					break;
			    default:
					break;
			}

		}

		// Lays the children out as iRows rows by 2 columns, in the order they were added (label,
		// then component). The last four arguments are the grid's start offsets and gaps, all 6
		// pixels.
		SpringUtilities.makeCompactGrid(jFilterProperties, iRows, 2, 6, 6, 6, 6);

		// The previous form is removed before the new one is added, so the panel never holds two
		// forms at once.
		if (jMainPanel != null) {
			remove(jMainPanel);
			jMainPanel = null;
		}
		jMainPanel = jFilterProperties;

		// generateGUI does not revalidate. Callers that rebuild a panel already on screen
		// (actionPerformed, setGreySpace) call revalidate straight after it.
		add(jMainPanel, BorderLayout.CENTER);
	}

	/**
	 * Builds the explanation popup for one diffusivity function. iDiffFctn uses the
	 * saDiffFunctions indexing, and jComponent is the button the popup is placed relative to. An
	 * index outside 0 to 8 falls to the default case and shows an empty white panel; the combos
	 * only produce 0 to 8.
	 */
	private void showTooltip(JComponent jComponent, int iDiffFctn) {
		JPanel jInfoPanel = new JPanel();
		jInfoPanel.setLayout(new BorderLayout());
		jInfoPanel.setBorder(BorderFactory.createEmptyBorder(15,15,15,15));
		jInfoPanel.setBackground(Color.WHITE);
		
		Resource rBitmaps = new Resource();

		// Each case puts a caption at the top and the function's image in the centre. Cases 5, 6
		// and 7 also add a lower white panel with a second caption and a second image.
		switch (iDiffFctn) { // 1:Perona-Malik, 2:Charbonnier, 3:Tukey, 4:Linear, 5:FAB, 6:TV, 7:BFB, 8:Weickert
		case 0:
			JLabel jKuenzelGcc = new JLabel();
			jKuenzelGcc.setText("Diffusivitätsfunktion von Jonas Lerchner (Diplomarbeit):");
			jInfoPanel.add(jKuenzelGcc, BorderLayout.PAGE_START);
			
	    	// Image panels get a white background to match the info panel, so the image area does
	    	// not show the default panel colour.
	    	CtlImagePanel jKuenzelImagePanel = new CtlImagePanel(rBitmaps.getKuenzel());
	    	jKuenzelImagePanel.setBackground(Color.WHITE);
	    	jInfoPanel.add(jKuenzelImagePanel, BorderLayout.CENTER);
			break;
		case 1: // Perona-Malik
			JLabel jInfoPM = new JLabel();
			jInfoPM.setText("Diffusivitätsfunktion von Perona und Malik (1990):");
			jInfoPanel.add(jInfoPM, BorderLayout.PAGE_START);
			
	    	CtlImagePanel jPeronaMalikImagePanel = new CtlImagePanel(rBitmaps.getPeronaMalik());
	    	jPeronaMalikImagePanel.setBackground(Color.WHITE);
	    	jInfoPanel.add(jPeronaMalikImagePanel, BorderLayout.CENTER);
			break;
		case 2: // Charbonnier
			JLabel jInfoCharb = new JLabel();
			jInfoCharb.setText("Diffusivitätsfunktion von Charbonnier et. al. (1994):");
			jInfoPanel.add(jInfoCharb, BorderLayout.PAGE_START);
			
	    	CtlImagePanel jCharbonnierImagePanel = new CtlImagePanel(rBitmaps.getCharbonnier());
	    	jCharbonnierImagePanel.setBackground(Color.WHITE);
	    	jInfoPanel.add(jCharbonnierImagePanel, BorderLayout.CENTER);
			break;
		case 3: // Tukey
			JLabel jTukeyInfo = new JLabel();
			jTukeyInfo.setText("Diffusivitätsfunktion Tukey von Black et. al. (1998):");
			jInfoPanel.add(jTukeyInfo, BorderLayout.PAGE_START);
			
	    	CtlImagePanel jTukeyImagePanel = new CtlImagePanel(rBitmaps.getTukey());
	    	jTukeyImagePanel.setBackground(Color.WHITE);
	    	jInfoPanel.add(jTukeyImagePanel, BorderLayout.CENTER);
			break;
		case 4: // Linear
			JLabel jLinearInfo = new JLabel();
			jLinearInfo.setText("Lineare Diffusivitätsfunktion von Iijima (1962):");
			jInfoPanel.add(jLinearInfo, BorderLayout.PAGE_START);
			
	    	CtlImagePanel jLinearImagePanel = new CtlImagePanel(rBitmaps.getLinear());
	    	jLinearImagePanel.setBackground(Color.WHITE);
	    	jInfoPanel.add(jLinearImagePanel, BorderLayout.CENTER);
			break;
		// Two images from getFAB1 and getFAB2: the function at the centre and, under a
		// precondition caption, the second image in the lower section.
		case 5: // FAB
			JLabel jFABInfo = new JLabel();
			jFABInfo.setText("Diffusivitätsfunktion FAB von Gilboa, Smolka et. al. (2002):");
			jInfoPanel.add(jFABInfo, BorderLayout.PAGE_START);
			
	    	CtlImagePanel jFABImagePanel = new CtlImagePanel(rBitmaps.getFAB1());
	    	jFABImagePanel.setBackground(Color.WHITE);
	    	jInfoPanel.add(jFABImagePanel, BorderLayout.CENTER);

	    	JPanel jFABInfoPanel = new JPanel();
	    	jFABInfoPanel.setLayout(new BorderLayout());
	    	jFABInfoPanel.setBackground(Color.WHITE);
	    	jInfoPanel.add(jFABInfoPanel, BorderLayout.PAGE_END);

	    	JLabel jFABLabel = new JLabel();
	    	jFABLabel.setText("Vorraussetzung:");
	    	jFABInfoPanel.add(jFABLabel, BorderLayout.PAGE_START);
	    	
	    	CtlImagePanel jFABImagePanel2 = new CtlImagePanel(rBitmaps.getFAB2());
	    	jFABImagePanel2.setBackground(Color.WHITE);
	    	jFABInfoPanel.add(jFABImagePanel2, BorderLayout.CENTER);
			break;
		// The lower text says the cut-off only takes effect once lambda is greater than 0. This
		// matches generateFilterConfiguration, which accepts any parsable cut-off value for cases
		// 6 and 7 without a range check.
		case 6: // TV
			JLabel jTVInfo = new JLabel();
			jTVInfo.setText("Diffusivitätsfunktion TV von Andreu et. al. (2001):");
			jInfoPanel.add(jTVInfo, BorderLayout.PAGE_START);
			
	    	CtlImagePanel jTVImagePanel = new CtlImagePanel(rBitmaps.getTV1());
	    	jTVImagePanel.setBackground(Color.WHITE);
	    	jInfoPanel.add(jTVImagePanel, BorderLayout.CENTER);
	    	
	    	JPanel jTVInfoPanel = new JPanel();
	    	jTVInfoPanel.setLayout(new BorderLayout());
	    	jTVInfoPanel.setBackground(Color.WHITE);
	    	jInfoPanel.add(jTVInfoPanel, BorderLayout.PAGE_END);

	    	JLabel jTVLabel2 = new JLabel();
	    	jTVLabel2.setText("<html>Da die Unbeschränktheit der Funktion für x um 0 Probleme bereitet<br>" +
	    			                 "wurde wie von Lukas Berndorf und Nina Hollweg vorgeschlagen, eine<br>" +
	    			                 "stetige Abschneidemöglichkeit an der Stelle Lambda implementiert<br>" +
	    			                 "(diese tritt in Kraft, sobald Lambda > 0 gewählt wird):");
	    	jTVInfoPanel.add(jTVLabel2, BorderLayout.PAGE_START);
	    	
	    	CtlImagePanel jTVImagePanel2 = new CtlImagePanel(rBitmaps.getTV2());
	    	jTVImagePanel2.setBackground(Color.WHITE);
	    	jTVInfoPanel.add(jTVImagePanel2, BorderLayout.CENTER);
			break;
		// Same layout as case 6, with the BFB images and the same cut-off explanation text.
		case 7: // BFB
			JLabel jBFBInfo = new JLabel();
			jBFBInfo.setText("Diffusivitätsfunktion BFB von Keeling und Stollberger (2002):");
			jInfoPanel.add(jBFBInfo, BorderLayout.PAGE_START);
			
	    	CtlImagePanel jBFBImagePanel = new CtlImagePanel(rBitmaps.getBFB1());
	    	jBFBImagePanel.setBackground(Color.WHITE);
	    	jInfoPanel.add(jBFBImagePanel, BorderLayout.CENTER);
	    	
	    	JPanel jBFBInfoPanel = new JPanel();
	    	jBFBInfoPanel.setLayout(new BorderLayout());
	    	jBFBInfoPanel.setBackground(Color.WHITE);
	    	jInfoPanel.add(jBFBInfoPanel, BorderLayout.PAGE_END);

	    	JLabel jBFBLabel2 = new JLabel();
	    	jBFBLabel2.setText("<html>Da die Unbeschränktheit der Funktion für x um 0 Probleme bereitet<br>" +
	    			                 "wurde wie von Lukas Berndorf und Nina Hollweg vorgeschlagen, eine<br>" +
	    			                 "stetige Abschneidemöglichkeit an der Stelle Lambda implementiert<br>" +
	    			                 "(diese tritt in Kraft, sobald Lambda > 0 gewählt wird):");
	    	jBFBInfoPanel.add(jBFBLabel2, BorderLayout.PAGE_START);
	    	
	    	CtlImagePanel jBFBImagePanel2 = new CtlImagePanel(rBitmaps.getBFB2());
	    	jBFBImagePanel2.setBackground(Color.WHITE);
	    	jBFBInfoPanel.add(jBFBImagePanel2, BorderLayout.CENTER);
			break;
		case 8: // Weickert
			JLabel jWeickertInfo = new JLabel();
			jWeickertInfo.setText("Diffusivitätsfunktion von Weickert (1998):");
			jInfoPanel.add(jWeickertInfo, BorderLayout.PAGE_START);
			
	    	CtlImagePanel jWeickertImagePanel = new CtlImagePanel(rBitmaps.getWeickert());
	    	jWeickertImagePanel.setBackground(Color.WHITE);
	    	jInfoPanel.add(jWeickertImagePanel, BorderLayout.CENTER);
			break;
		default:
			break;
		}
		
		// The popup is created from the anchor and the content panel and not stored. This panel
		// keeps no reference to it.
		new WindowToolTip(jComponent, jInfoPanel);
	}

	/**
	 * Explains the selected data type. It reads jFilterType's live selection rather than
	 * iFilterTypeIso, because a ChgDataType event does not save the index. Its button exists only
	 * in the isotropic, non-grey layout, where jFilterType is the current combo with entries 0 to
	 * 6.
	 */
	private void showTooltipIsoType() {
		JPanel jInfoPanel = new JPanel();
		// A vertical BoxLayout stacks text lines and formula images. Every child is given
		// LEFT_ALIGNMENT, because mixed alignments in a BoxLayout would shift the children against
		// each other.
		jInfoPanel.setLayout(new BoxLayout(jInfoPanel, BoxLayout.PAGE_AXIS));
		jInfoPanel.setBorder(BorderFactory.createEmptyBorder(15,15,15,15));
		jInfoPanel.setBackground(Color.WHITE);
		
		Resource rBitmaps = new Resource();

		switch (jFilterType.getSelectedIndex()) { // 0:RGBMean, 1:RGB normGradient, 2: RGBIndependent, 3:Grau (R-Kanal), 4:Grau (G-Kanal), 5:Grau (B-Kanal), 6:Grau ((R+G+B)/3)
		// The three RGB cases share their first four lines (channels and their smoothings) and
		// differ only in the equation image from Resource and the closing text.
		case 0: // RGBAverageGradient
			JLabel jInfoRgbAverageGradient = new JLabel();
			jInfoRgbAverageGradient.setText("Die drei Farbebenen des RGB-Bildes seien mit");
			jInfoRgbAverageGradient.setAlignmentX(Component.LEFT_ALIGNMENT);
			jInfoPanel.add(jInfoRgbAverageGradient);
			
	    	CtlImagePanel jURGB = new CtlImagePanel(rBitmaps.getURGB());
	    	jURGB.setBackground(Color.WHITE);
	    	jURGB.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	jInfoPanel.add(jURGB);
	    	
	    	JLabel jRgbAverageGradientLabel2 = new JLabel();
	    	jRgbAverageGradientLabel2.setText("bezeichnet und entsprechend die Gauss-Glättungen mit");
	    	jRgbAverageGradientLabel2.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	jInfoPanel.add(jRgbAverageGradientLabel2);
	    	
	    	CtlImagePanel jUSigmaRGB = new CtlImagePanel(rBitmaps.getUSigmaRGB());
	    	jUSigmaRGB.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	jUSigmaRGB.setBackground(Color.WHITE);
	    	jInfoPanel.add(jUSigmaRGB);
	    	
	    	JLabel jRgbAverageGradientLabel3 = new JLabel();
	    	jRgbAverageGradientLabel3.setText("Dem Filtervorgang des RGB-Bildes werden dann die Differentialgleichungen");
	    	jRgbAverageGradientLabel3.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	jInfoPanel.add(jRgbAverageGradientLabel3);
	    	
	    	CtlImagePanel jRgbAverageGradientDGL = new CtlImagePanel(rBitmaps.getRgbAverGradDGL());
	    	jRgbAverageGradientDGL.setBackground(Color.WHITE);
	    	jRgbAverageGradientDGL.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	jInfoPanel.add(jRgbAverageGradientDGL);
	    	
	    	JLabel jRgbAverageGradientLabel4 = new JLabel();
	    	jRgbAverageGradientLabel4.setText("<html>zugrunde gelegt, d.h. die benötigten Gradienten werden aus dem<br>arithmetischen Mittel der drei Farbebenen berechnet</html>");
	    	jRgbAverageGradientLabel4.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	jInfoPanel.add(jRgbAverageGradientLabel4);
			
			break;
		case 1: // RGB normGradient
			
		  	JLabel jInfoRgbNormGradient = new JLabel();
		  	jInfoRgbNormGradient.setText("Die drei Farbebenen des RGB-Bildes seien mit");
		  	jInfoRgbNormGradient.setAlignmentX(Component.LEFT_ALIGNMENT);
		  	jInfoPanel.add(jInfoRgbNormGradient);
			
		  	CtlImagePanel jURGBnGrad = new CtlImagePanel(rBitmaps.getURGB());
		  	jURGBnGrad.setBackground(Color.WHITE);
		  	jURGBnGrad.setAlignmentX(Component.LEFT_ALIGNMENT);
		  	jInfoPanel.add(jURGBnGrad);
		  	
		  	JLabel jRgbNormGradientLabel2 = new JLabel();
		  	jRgbNormGradientLabel2.setText("bezeichnet und entsprechend die Gauss-Glättungen mit");
		  	jRgbNormGradientLabel2.setAlignmentX(Component.LEFT_ALIGNMENT);
		  	jInfoPanel.add(jRgbNormGradientLabel2);
		  	
		  	CtlImagePanel jUSigmaRGBnGrad = new CtlImagePanel(rBitmaps.getUSigmaRGB());
		  	jUSigmaRGBnGrad.setAlignmentX(Component.LEFT_ALIGNMENT);
		  	jUSigmaRGBnGrad.setBackground(Color.WHITE);
		  	jInfoPanel.add(jUSigmaRGBnGrad);
		  	
		  	JLabel jRgbNormGradientLabel3 = new JLabel();
		  	jRgbNormGradientLabel3.setText("Dem Filtervorgang des RGB-Bildes werden dann die Differentialgleichungen");
		  	jRgbNormGradientLabel3.setAlignmentX(Component.LEFT_ALIGNMENT);
		  	jInfoPanel.add(jRgbNormGradientLabel3);
		  	
		  	CtlImagePanel jRgbNormGradientDGL = new CtlImagePanel(rBitmaps.getRgbNormGradDGL());
		  	jRgbNormGradientDGL.setBackground(Color.WHITE);
		  	jRgbNormGradientDGL.setAlignmentX(Component.LEFT_ALIGNMENT);
		  	jInfoPanel.add(jRgbNormGradientDGL);
		  	
		  	JLabel jRgbNormGradientLabel4 = new JLabel();
		  	jRgbNormGradientLabel4.setText("zugrunde gelegt.");
		  	jRgbNormGradientLabel4.setAlignmentX(Component.LEFT_ALIGNMENT);
		  	jInfoPanel.add(jRgbNormGradientLabel4);

			break;
		case 2: // RGBindependent
			
			JLabel jInfoRgbIndependent = new JLabel();
			jInfoRgbIndependent.setText("Die drei Farbebenen des RGB-Bildes seien mit");
			jInfoRgbIndependent.setAlignmentX(Component.LEFT_ALIGNMENT);
			jInfoPanel.add(jInfoRgbIndependent);
			
	    	CtlImagePanel jURGBIndep = new CtlImagePanel(rBitmaps.getURGB());
	    	jURGBIndep.setBackground(Color.WHITE);
	    	jURGBIndep.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	jInfoPanel.add(jURGBIndep);
	    	
	    	JLabel jRgbIndependentLabel2 = new JLabel();
	    	jRgbIndependentLabel2.setText("bezeichnet und entsprechend die Gauss-Glättungen mit");
	    	jRgbIndependentLabel2.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	jInfoPanel.add(jRgbIndependentLabel2);
	    	
	    	CtlImagePanel jUSigmaRGBIndep = new CtlImagePanel(rBitmaps.getUSigmaRGB());
	    	jUSigmaRGBIndep.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	jUSigmaRGBIndep.setBackground(Color.WHITE);
	    	jInfoPanel.add(jUSigmaRGBIndep);
	    	
	    	JLabel jRgbIndependentLabel3 = new JLabel();
	    	jRgbIndependentLabel3.setText("Dem Filtervorgang des RGB-Bildes werden dann die Differentialgleichungen");
	    	jRgbIndependentLabel3.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	jInfoPanel.add(jRgbIndependentLabel3);
	    	
	    	CtlImagePanel jRgbIndependentDGL = new CtlImagePanel(rBitmaps.getRgbIndependentDGL());
	    	jRgbIndependentDGL.setBackground(Color.WHITE);
	    	jRgbIndependentDGL.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	jInfoPanel.add(jRgbIndependentDGL);
	    	
	    	JLabel jRgbIndependentLabel4 = new JLabel();
	    	jRgbIndependentLabel4.setText("<html>zugrunde gelegt, d.h. die drei Farbebenen werden unabhängig voneinander<br>(als Graustufenbilder betrachtet) gefiltert.</html>");
	    	jRgbIndependentLabel4.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	jInfoPanel.add(jRgbIndependentLabel4);

			break;
		// The four grey modes share one explanation. The nested switch picks only the image that
		// shows how the grey image is formed from the channels. It covers exactly indices 3 to 6,
		// the same as the outer cases, so jGraySelect is always set before use.
		case 3: // grey_r
		case 4: // grey_g
		case 5: // grey_b
		case 6: // grey_rgb
			
	    	JLabel jInfoGrayIndependent = new JLabel();
	    	jInfoGrayIndependent.setText("Die drei Farbebenen des RGB-Bildes seien mit");
	    	jInfoGrayIndependent.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	jInfoPanel.add(jInfoGrayIndependent);
			
	    	CtlImagePanel jURGBGray = new CtlImagePanel(rBitmaps.getURGB());
	    	jURGBGray.setBackground(Color.WHITE);
	    	jURGBGray.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	jInfoPanel.add(jURGBGray);
	    	
	    	JLabel jGrayIndependentLabel2 = new JLabel();
	    	jGrayIndependentLabel2.setText("bezeichnet. Dann wird gemäß");
	    	jGrayIndependentLabel2.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	jInfoPanel.add(jGrayIndependentLabel2);
	    	
	    	CtlImagePanel jGraySelect = null;
	    	switch (jFilterType.getSelectedIndex()) { // 0:RGBMean, 1:RGB normGradient, 2: RGBIndependent, 3:Grau (R-Kanal), 4:Grau (G-Kanal), 5:Grau (B-Kanal), 6:Grau ((R+G+B)/3)
	    	case 3:
	    		jGraySelect = new CtlImagePanel(rBitmaps.getUuR());
	    		break;
	    	case 4:
	    		jGraySelect = new CtlImagePanel(rBitmaps.getUuG());
	    		break;
	    	case 5:
	    		jGraySelect = new CtlImagePanel(rBitmaps.getUuB());
	    		break;
	    	case 6:
	    		jGraySelect = new CtlImagePanel(rBitmaps.getUuRgb3()); 
	    		break;
	   		default:
	   			break;
	    	}
	    	jGraySelect.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	jGraySelect.setBackground(Color.WHITE);
	    	jInfoPanel.add(jGraySelect);
	    	
	    	JLabel jGrayIndependentLabel3 = new JLabel();
	    	jGrayIndependentLabel3.setText("ein Graubild erzeugt. Die Gauss-Glättung sei mit");
	    	jGrayIndependentLabel3.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	jInfoPanel.add(jGrayIndependentLabel3);
	    	
	    	// The grey cases switch from the per-channel smoothing image to the single-image one
	    	// (getUSigma) and the grey equation image, since only one image is filtered.
	    	CtlImagePanel jUSigmaGrayIndep = new CtlImagePanel(rBitmaps.getUSigma());
	    	jUSigmaGrayIndep.setBackground(Color.WHITE);
	    	jUSigmaGrayIndep.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	jInfoPanel.add(jUSigmaGrayIndep);
	    	
	    	JLabel jGrayIndependentLabel4 = new JLabel();
	    	jGrayIndependentLabel4.setText("bezeichnet. Dem Filtervorgang des Bildes wird dann die Differentialgleichungen");
	    	jGrayIndependentLabel4.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	jInfoPanel.add(jGrayIndependentLabel4);
	    	
	    	CtlImagePanel jGreyDGL = new CtlImagePanel(rBitmaps.getGreyDGL());
	    	jGreyDGL.setBackground(Color.WHITE);
	    	jGreyDGL.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	jInfoPanel.add(jGreyDGL);
	    	
	    	JLabel jGreyIndependentLabel5 = new JLabel();
	    	jGreyIndependentLabel5.setText("zugrunde gelegt.");
	    	jGreyIndependentLabel5.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	jInfoPanel.add(jGreyIndependentLabel5);
	    	
			break;
		default:
			break;
		}
		
		// The popup is placed relative to the isotropic function's info button, not the data-type
		// button. That button always exists here, because this tooltip is only reachable from the
		// isotropic layout.
		new WindowToolTip(cDiffIsoToolTip, jInfoPanel); // cDiffIsoToolTip is used as relative Parent-component
	}
	
	/**
	 * Fixed content for grey-space mode: the grey image, its smoothing and the grey equation. It
	 * is reachable only from the isotropic grey-mode info button, so cDiffIsoToolTip has been
	 * built by then.
	 */
	private void showTooltipGreyspace() {
		JPanel jInfoPanel = new JPanel();
		jInfoPanel.setLayout(new BoxLayout(jInfoPanel, BoxLayout.PAGE_AXIS));
		jInfoPanel.setBorder(BorderFactory.createEmptyBorder(15,15,15,15));
		jInfoPanel.setBackground(Color.WHITE);
		
		Resource rBitmaps = new Resource();
		
	    	JLabel jInfoGreyspace = new JLabel();
	    	jInfoGreyspace.setText("Das Graustufenbild sei mit");
	    	jInfoGreyspace.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	jInfoPanel.add(jInfoGreyspace);
			
	    	CtlImagePanel jU = new CtlImagePanel(rBitmaps.getU());
	    	jU.setBackground(Color.WHITE);
	    	jU.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	jInfoPanel.add(jU);
	    	
	    	JLabel jGreyspaceLabel2 = new JLabel();
	    	jGreyspaceLabel2.setText("bezeichnet und entsprechend seine Gauss-Glättung mit ");
	    	jGreyspaceLabel2.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	jInfoPanel.add(jGreyspaceLabel2);
	    	
	    	CtlImagePanel jUSigma = null;
	    	jUSigma = new CtlImagePanel(rBitmaps.getUSigma());
	    	jUSigma.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	jUSigma.setBackground(Color.WHITE);
	    	jInfoPanel.add(jUSigma);
	    	
	    	JLabel jGreyspaceLabel3 = new JLabel();
	    	jGreyspaceLabel3.setText("Dem Filtervorgang des Bildes wird dann die Differentialgleichungen");
	    	jGreyspaceLabel3.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	jInfoPanel.add(jGreyspaceLabel3);
	    	
	    	CtlImagePanel jGreyDGL = new CtlImagePanel(rBitmaps.getGreyDGL());
	    	jGreyDGL.setBackground(Color.WHITE);
	    	jGreyDGL.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	jInfoPanel.add(jGreyDGL);
	    	
	    	JLabel jGreyspaceLabel4 = new JLabel();
	    	jGreyspaceLabel4.setText("zugrunde gelegt.");
	    	jGreyspaceLabel4.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	jInfoPanel.add(jGreyspaceLabel4);
	    	
		new WindowToolTip(cDiffIsoToolTip, jInfoPanel); // cDiffIsoToolTip is used as relative Parent-component
	}
	
	/**
	 * Handles events from the widgets built by generateGUI and dispatches on the command strings
	 * set there. Layout-changing commands save, rebuild and revalidate; tooltip commands only open
	 * popups.
	 */
	public void actionPerformed(ActionEvent event) {
		// A data-type change only forwards an event. The new index stays in the combo until the
		// next save, so a listener reading it through generateFilterConfiguration still gets the
		// current selection.
		if ("ChgDataType".equals(event.getActionCommand())) {

			if (bActionListenerSet) {
				cActionListener.actionPerformed(new ActionEvent(this, 0, sActionCommand)); // send to listener
			}

		} else if ("ChgFilterCategory".equals(event.getActionCommand())) {
			// save GUI-values to local-variables
			saveGuiToLocalData();
			generateGUI();
			this.revalidate();
			// The listener is told after the save and rebuild, so it already sees the new
			// iFilterCategory.
			if (bActionListenerSet) {
				cActionListener.actionPerformed(new ActionEvent(this, 0, sActionCommand)); // send to listener
			}

		} else if ("ChangeIsotropicDiffFctn".equals(event.getActionCommand())) {
			// save GUI-values to local-variables
			saveGuiToLocalData();
			// The rebuild adds or removes lambda rows for the new function. Saving first carries
			// both the old function's lambda text and the new index across. No external event is
			// sent for this change.
			generateGUI();
			this.revalidate();

		} else if ("ChangeAnisotropicDiffFctn1".equals(event.getActionCommand())) {
			// save GUI-values to local-variables
			saveGuiToLocalData();
			// Same sequence for the contrast-direction function: save, rebuild and revalidate,
			// with no external event.
			generateGUI();
			this.revalidate();
			
		} else if ("ChangeAnisotropicDiffFctn2".equals(event.getActionCommand())) {
			// save GUI-values to local-variables
			saveGuiToLocalData();
			// Same sequence for the normal-direction function, again without an external event.
			generateGUI();
			this.revalidate();
			
			
		} else if ("DiffIsoToolTip".equals(event.getActionCommand())) {
			// The stored indices are up to date here, because every function-combo change saves
			// before rebuilding, so each tooltip matches the visible selection.
			showTooltip(cDiffIsoToolTip, iDiffFctnIso); // cDiffIsoToolTip is used as relative Parent-component
		} else if ("DiffAniso1ToolTip".equals(event.getActionCommand())) {
			showTooltip(cDiffAniso1ToolTip, iDiffFctn1Aniso);
		} else if ("DiffAniso2ToolTip".equals(event.getActionCommand())) {
			showTooltip(cDiffAniso2ToolTip, iDiffFctn2Aniso);


		} else if ("IsoTypeToolTip".equals(event.getActionCommand())) {
			// showTooltipIsoType takes no anchor argument; it places its popup relative to
			// cDiffIsoToolTip.
			showTooltipIsoType(); // cDiffIsoToolTip is used as relative Parent-component
		} else if ("GreyspaceToolTip".equals(event.getActionCommand())) {
			showTooltipGreyspace(); // cDiffIsoToolTip is used as relative Parent-component
		}
	}

	/**
	 * All three document callbacks forward the same event and do not look at the edit. Only the
	 * sigma field's document is registered, and it is registered again on every rebuild.
	 */
	public void changedUpdate(DocumentEvent event) { // changed-Update (attribute change)

		if (bActionListenerSet) {
			cActionListener.actionPerformed(new ActionEvent(this, 0, sActionCommand)); // send to listener
		}

	}
	/**
	 * Fires once per insertion into the sigma field, for example each typed character.
	 */
	public void insertUpdate(DocumentEvent event) { // insert-Update (after insert of char/string)

		if (bActionListenerSet) {
			cActionListener.actionPerformed(new ActionEvent(this, 0, sActionCommand)); // send to listener
		}
	}
	/**
	 * Fires once per removal. A replacement of selected text can produce a removal followed by an
	 * insertion, and so two events.
	 */
	public void removeUpdate(DocumentEvent event) { // remove-Update (after removing of char/string)

		if (bActionListenerSet) {
			cActionListener.actionPerformed(new ActionEvent(this, 0, sActionCommand)); // send to listener
		}
	}

	/**
	 * Copies the widgets of the currently built layout into the fields. The branch is chosen by
	 * the stored iFilterCategory, which still describes the built layout, and only then is the
	 * category updated from the combo. For an isotropic-to-anisotropic switch, the stored 0
	 * selects the isotropic branch, so jRho, which may not exist yet, is never read.
	 */
	private void saveGuiToLocalData() {
		if (iFilterCategory == 0) { // Isotrop
			iFilterCategory = jFilterCategory.getSelectedIndex();
			// In grey mode no type combo is built and jFilterType still holds an older widget, so
			// the stored type index is left as it is.
			if (bConfigGreyColorSpace == false)
				iFilterTypeIso = jFilterType.getSelectedIndex();

			sStepWidth = jTimeStep.getText();
			sIterationsCount = jIterationCount.getText();
			sSigma = jSigma.getText();

			// Lambda text is read using the old function index, which matches the fields that are
			// built, and only then is the new index stored. Example: when going from FAB (5) to TV
			// (6), both lambda fields exist and are read before the index becomes 6. With the
			// order reversed, the TV layout would be assumed and the second field's text would be
			// lost. Index 4 built no lambda field, so it reads nothing.
			switch (iDiffFctnIso) { // 1:Perona-Malik, 2:Charbonnier, 3:Tukey, 4:Linear, 5:FAB, 6:TV, 7:BFB, 8:Weickert
			case 5: // FAB
				sLambda1Iso = jLambda1Iso.getText();
				sLambda2Iso = jLambda2Iso.getText();
				break;
			case 6: // TV
			case 7: // BFB
				sLambda1Iso = jLambda1Iso.getText();
				break;
			case 0:
			case 1: // Perona-Malik
			case 2: // Charbonnier
			case 3: // Tukey
			case 8: // Weickert
				sLambda1Iso = jLambda1Iso.getText();
				break;
			default:
				break;
			}
			iDiffFctnIso = jDiffIso.getSelectedIndex();
			
		} else { // Anisotrop
			// The anisotropic branch follows the same order. It also reads rho, which exists only
			// in this layout, and applies the old-index-first rule to each of the two functions.
			iFilterCategory = jFilterCategory.getSelectedIndex();
			if (bConfigGreyColorSpace == false)
				iFilterTypeAniso = jFilterType.getSelectedIndex();

			sStepWidth = jTimeStep.getText();
			sIterationsCount = jIterationCount.getText();
			sSigma = jSigma.getText();
			sRho = jRho.getText();
			
			switch (iDiffFctn1Aniso) { // 1:Perona-Malik, 2:Charbonnier, 3:Tukey, 4:Linear, 5:FAB, 6:TV, 7:BFB, 8:Weickert 
			case 5: // FAB
				sLambda1Aniso1 = jLambda1Aniso1.getText();
				sLambda2Aniso1 = jLambda2Aniso1.getText();
				break;
			case 6: // TV
			case 7: // BFB
				sLambda1Aniso1 = jLambda1Aniso1.getText();
				break;
			case 0:
			case 1: // Perona-Malik
			case 2: // Charbonnier
			case 3: // Tukey
			case 8: // Weickert 
				sLambda1Aniso1 = jLambda1Aniso1.getText();
				break;
			default:
				break;
			}
			// The contrast-direction index is updated only after its lambda text has been read,
			// and before the normal-direction block runs, which uses its own separate index.
			iDiffFctn1Aniso = jDiffAniso1.getSelectedIndex();

			switch (iDiffFctn2Aniso) { // 1:Perona-Malik, 2:Charbonnier, 3:Tukey, 4:Linear, 5:FAB, 6:TV, 7:BFB, 8:Weickert
			case 5: // FAB
				sLambda1Aniso2 = jLambda1Aniso2.getText();
				sLambda2Aniso2 = jLambda2Aniso2.getText();
				break;
			case 6: // TV
			case 7: // BFB
				sLambda1Aniso2 = jLambda1Aniso2.getText();
				break;
			case 0:
			case 1: // Perona-Malik
			case 2: // Charbonnier
			case 3: // Tukey
			case 8: // Weickert
				sLambda1Aniso2 = jLambda1Aniso2.getText();
				break;
			default:
				break;
			}
			iDiffFctn2Aniso = jDiffAniso2.getSelectedIndex();
		}
	}

	/**
	 * Saves with the old grey flag still set, so jFilterType is read only if the current layout
	 * actually built it. Only then is the flag flipped and the form rebuilt. The stored type
	 * indices are untouched, so turning grey mode off restores the earlier data-type selection.
	 */
	public void setGreySpace(boolean bGreySpace) {
		// save GUI-values to local-variables
		saveGuiToLocalData();
		bConfigGreyColorSpace = bGreySpace;

		generateGUI();
		this.revalidate();
	}
	
	public boolean getGreySpace() {
		return bConfigGreyColorSpace;
	}
	
	/**
	 * Syncs the fields from the form, then validates and converts them. On the first invalid value
	 * it shows a warning dialog with this panel as parent and throws a bare Exception, so callers
	 * must catch it and should expect no configuration. The fields have already been updated from
	 * the form by then.
	 */
	public FilterConfiguration generateFilterConfiguration() throws Exception {
		FilterConfiguration fcSaveFilterConfiguration = new FilterConfiguration();
		
		// Assigned in both category branches. Each failing parse path throws, so the value is set
		// on every path that reaches setIterations.
		int iIterations;
		// Part 1 holds the category word and the time step; part 2 holds sigma, rho for the
		// anisotropic case, the function tokens with their lambdas, and the data-type token, each
		// followed by a space.
		String sCommandLinePart1 = "";
		String sCommandLinePart2 = "";

		// save GUI-values to local-variables
		saveGuiToLocalData();

		if (iFilterCategory == 0) { // Isotrop
			fcSaveFilterConfiguration.bIsotropic = true;
			if (bConfigGreyColorSpace == true) {
				fcSaveFilterConfiguration.sFilterType = "Isotrop, Graustufen";
			} else {
				// The description reuses the combo's display text, for example "Isotrop, RGB
				// (unabhängig)" for index 2.
				fcSaveFilterConfiguration.sFilterType = "Isotrop, " + saFilterTypeIso[iFilterTypeIso];
			}
		    sCommandLinePart1 += "isotrop ";

		    // The range checks throw inside the try, so the same catch handles them. A number that
		    // does not parse and a number out of range get the same dialog, and a new Exception is
		    // thrown.
		    try {
	        	double fTimeStep = Double.parseDouble(sStepWidth); 	
	        	if ((fTimeStep <= 0.0)) {
	        		throw new Exception();
	        	}
	        	// The parsed double is appended through Double.toString, with no trailing space.
	        	// The default "5e-8" gives "isotrop 5.0E-8", while sTimeStep keeps the text
	        	// exactly as typed.
	        	sCommandLinePart1 += fTimeStep;
	        	fcSaveFilterConfiguration.sTimeStep =  sStepWidth; 	
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, "Der eingegebene Wert für die Zeitschrittweite ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
				throw new Exception();
			}
	    
		    try {
			    // The count must be a positive int. It does not go into either command-line part;
			    // it is passed separately through setIterations.
			    iIterations = Integer.parseInt(sIterationsCount);
		        if (iIterations <= 0) {
		        	throw new Exception();
		        }
		    } catch (Exception e) {
				JOptionPane.showMessageDialog(this, "Der eingegebene Wert für die Anzahl an Iterationen ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
				throw new Exception();
		    }
	        
		    // Sigma may be 0; only negative values are rejected. Unlike the time step, the value
		    // is followed by a space, because more values follow in part 2.
		    try {
	        	 double fSigma = Double.parseDouble(sSigma); 	
	        	 if (fSigma < 0.0) {
	        		 throw new Exception();
	        	 }
	        	 sCommandLinePart2 += fSigma + " ";
	        	 fcSaveFilterConfiguration.sSigma =  sSigma;
	    	} catch (Exception e) {
				JOptionPane.showMessageDialog(this, "Der eingegebene Wert für Sigma ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
				throw new Exception();
	    	}

	    	// Each case stores a description built from the raw lambda text, then appends the
	    	// function token and the parsed lambdas. With the defaults (function 0, sigma "1e-4",
	    	// lambda "7.5"), part 2 becomes "1.0E-4 ", the index-0 token, "7.5 ", and later the
	    	// data-type token.
	    	switch (iDiffFctnIso) { // 1:Perona-Malik, 2:Charbonnier, 3:Tukey, 4:Linear, 5:FAB, 6:TV, 7:BFB, 8:Weickert
	    	case 0:
	    		fcSaveFilterConfiguration.sIsotropicDiffusion = "Lerchner (" + sLambda1Iso + ")";
	    		sCommandLinePart2 += "lerchner ";
			    try {
		        	 double fLambda = Double.parseDouble(sLambda1Iso); 	
		        	 if (fLambda <= 0.0) {
		        		 throw new Exception();
		        	 }
		        	 sCommandLinePart2 += fLambda + " ";
			     } catch (Exception e) {
			    	 JOptionPane.showMessageDialog(this, "Der eingegebene Wert für Lambda ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
					 throw new Exception();
		    	}
		        break;
	    	case 1:
	    		fcSaveFilterConfiguration.sIsotropicDiffusion = "Perona, Malik (" + sLambda1Iso + ")";
	    		sCommandLinePart2 += "peronamalik ";
			    try {
		        	 double fLambda = Double.parseDouble(sLambda1Iso); 	
		        	 if (fLambda <= 0.0) {
		        		 throw new Exception();
		        	 }
		        	 sCommandLinePart2 += fLambda + " ";
			     } catch (Exception e) {
			    	 JOptionPane.showMessageDialog(this, "Der eingegebene Wert für Lambda ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
					 throw new Exception();
		    	}
		    	break;
	    	case 2:
	    		fcSaveFilterConfiguration.sIsotropicDiffusion = "Charbonnier (" + sLambda1Iso + ")";
	    		sCommandLinePart2 += "charbonnier ";
			    try {
		        	 double fLambda = Double.parseDouble(sLambda1Iso); 	
		        	 if (fLambda <= 0.0) {
		        		 throw new Exception();
		        	 }
		        	 sCommandLinePart2 += fLambda + " ";
			     } catch (Exception e) {
			    	 JOptionPane.showMessageDialog(this, "Der eingegebene Wert für Lambda ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
					 throw new Exception();
		    	}
		    	break;
	    	case 3:
	    		fcSaveFilterConfiguration.sIsotropicDiffusion = "Tukey (" + sLambda1Iso + ")";
	    		sCommandLinePart2 += "tukey ";
			    try {
		        	 double fLambda = Double.parseDouble(sLambda1Iso); 	
		        	 if (fLambda <= 0.0) {
		        		 throw new Exception();
		        	 }
		        	 sCommandLinePart2 += fLambda + " ";
			     } catch (Exception e) {
			    	 JOptionPane.showMessageDialog(this, "Der eingegebene Wert für Lambda ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
					 throw new Exception();
		    	}
		    	break;
	    	// The linear function takes no lambda, matching the form, which builds no lambda row
	    	// for index 4.
	    	case 4:
	    		fcSaveFilterConfiguration.sIsotropicDiffusion = "Linear";
 		    	sCommandLinePart2 += "linear ";
		    	break;
	    	// Both lambdas must be positive, and Lambda1 must be strictly smaller than Lambda2.
	    	// The defaults 7.5 and 7.6 pass; 7.6 with 7.5, or two equal values, fail with their
	    	// own dialog. The two locals are assigned on every path that reaches the comparison,
	    	// because every failing path throws.
	    	case 5:
	    		fcSaveFilterConfiguration.sIsotropicDiffusion = "FAB (" + sLambda1Iso + ", " + sLambda2Iso + ")";
	    		sCommandLinePart2 += "fab ";
	    		double fLambda1;
	    		double fLambda2;
			    try {
		        	fLambda1 = Double.parseDouble(sLambda1Iso); 	
		        	if (fLambda1 <= 0.0) {
		        		throw new Exception();
		        	}
		        	sCommandLinePart2 += fLambda1 + " ";
		        } catch (Exception e) {
		        	JOptionPane.showMessageDialog(this, "Der eingegebene Wert für Lambda1 ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
		        	throw new Exception();
		        }
			    try {
		        	fLambda2 = Double.parseDouble(sLambda2Iso); 	
		        	if (fLambda2 <= 0.0) {
		        		throw new Exception();
		        	}
		        	sCommandLinePart2 += fLambda2 + " ";
		        } catch (Exception e) {
		        	JOptionPane.showMessageDialog(this, "Der eingegebene Wert für Lambda2 ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
		        	throw new Exception();
		        }
			    if (fLambda1>=fLambda2) {
		        	JOptionPane.showMessageDialog(this, "Die FAB Diffusionsfunktion fordert Lambda1 < Lambda2!", "Filter", JOptionPane.WARNING_MESSAGE); 
		        	throw new Exception();
			    }
		    	break;
	    	// The cut-off only has to parse; 0 and negative values are accepted, as the tooltip
	    	// for this function describes.
	    	case 6:
	    		fcSaveFilterConfiguration.sIsotropicDiffusion = "TV (" + sLambda1Iso + ")";
	    		sCommandLinePart2 += "tv ";
	    		double fTVLambda = 0.0;
	    		try {
		        	 fTVLambda = Double.parseDouble(sLambda1Iso); 	
		        	 sCommandLinePart2 += fTVLambda + " ";
			     } catch (Exception e) {
			    	 JOptionPane.showMessageDialog(this, "Der eingegebene Wert für die Abschneidestelle ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
					 throw new Exception();
		    	}
		        break;
	    	case 7:
	    		fcSaveFilterConfiguration.sIsotropicDiffusion = "BFB (" + sLambda1Iso + ")";
	    		sCommandLinePart2 += "bfb ";
			    try {
		        	 double BFBLambda = Double.parseDouble(sLambda1Iso); 	
		        	 sCommandLinePart2 += BFBLambda + " ";
			     } catch (Exception e) {
			    	 JOptionPane.showMessageDialog(this, "Der eingegebene Wert für die Abschneidestelle ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
					 throw new Exception();
		    	}
		        break;
	    	case 8:
	    		fcSaveFilterConfiguration.sIsotropicDiffusion = "Weickert (" + sLambda1Iso + ")";
	    		sCommandLinePart2 += "weickert ";
			    try {
		        	double fWeickertLambda = Double.parseDouble(sLambda1Iso); 	
		        	if (fWeickertLambda <= 0.0) {
		        		throw new Exception();
		        	}
		        	sCommandLinePart2 += fWeickertLambda + " ";
			    } catch (Exception e) {
			    	JOptionPane.showMessageDialog(this, "Der eingegebene Wert für Lambda ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
			    	throw new Exception();
		    	}
		        break;
	    	default:
	    		break;
	    	}

	    	// In grey mode the data type is always grey_rgb with the grey token, whatever
	    	// iFilterTypeIso holds.
	    	if (bConfigGreyColorSpace == true) {
				fcSaveFilterConfiguration.sDataType =  "grey_rgb"; 	
	    		sCommandLinePart2 += "grey ";
	    	} else {
		    	// The RGB modes each get their own token. All four grey modes share the grey token
		    	// and differ only in sDataType, so anything that reads only part 2 cannot tell
		    	// them apart.
		    	switch (iFilterTypeIso) { // 0:RGBMean, 1:RGB normGradient, 2:RGBIndependent, 3:Grau (R-Kanal), 4:Grau (G-Kanal), 5:Grau (B-Kanal), 6:Grau ((R+G+B)/3)
		    	case 0:
					fcSaveFilterConfiguration.sDataType =  "RGBaverageGradient"; 	
		    		sCommandLinePart2 += "RGBaverageGradient ";
		    		break;
		    	case 1:
					fcSaveFilterConfiguration.sDataType =  "RGBnormGradients"; 	
		    		sCommandLinePart2 += "RGBnormGradients ";
		    		break;
		    	
		    	case 2:
					fcSaveFilterConfiguration.sDataType =  "RGBindependent"; 	
		    		sCommandLinePart2 += "RGBindependent ";
		    		break;
		    	case 3:
					fcSaveFilterConfiguration.sDataType =  "grey_r"; 	
		    		sCommandLinePart2 += "grey ";
		    		break;
		    	case 4:
					fcSaveFilterConfiguration.sDataType =  "grey_g"; 	
		    		sCommandLinePart2 += "grey ";
		    		break;
		    	case 5:
					fcSaveFilterConfiguration.sDataType =  "grey_b"; 	
		    		sCommandLinePart2 += "grey ";
		    		break;
		    	case 6:
					fcSaveFilterConfiguration.sDataType =  "grey_rgb"; 	
		    		sCommandLinePart2 += "grey ";
		    		break;
		    	default:
		    		break;
		    	}
		    	
	    	}
		} else { // Anisotrop
			fcSaveFilterConfiguration.bIsotropic = false;
			if (bConfigGreyColorSpace == true) {
				fcSaveFilterConfiguration.sFilterType = "Anisotrop, Graustufen";
			} else {
				fcSaveFilterConfiguration.sFilterType = "Anisotrop, " + saFilterTypeAniso[iFilterTypeAniso];
			}
	    	
		    sCommandLinePart1 += "anisotrop ";

		    try {
	        	 double fTimeStep = Double.parseDouble(sStepWidth); 	
	        	 if (fTimeStep <= 0.0) {
	        		 throw new Exception();
	        	 }
	        	 sCommandLinePart1 += fTimeStep;
	        	 fcSaveFilterConfiguration.sTimeStep =  sStepWidth; 	
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, "Der eingegebene Wert für die Zeitschrittweite ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
				throw new Exception();
			}
	    
		    try {
			    iIterations = Integer.parseInt(sIterationsCount);
		        if (iIterations <= 0) {
		        	throw new Exception();
		        }
		    } catch (Exception e) {
				JOptionPane.showMessageDialog(this, "Der eingegebene Wert für die Anzahl an Iterationen ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
				throw new Exception();
		    }
		    
		    try {
	        	 double fSigma = Double.parseDouble(sSigma); 	
	        	 if (fSigma < 0.0) {
	        		 throw new Exception();
	        	 }
	        	 sCommandLinePart2 += fSigma + " ";
	        	 fcSaveFilterConfiguration.sSigma =  sSigma;
	    	} catch (Exception e) {
				JOptionPane.showMessageDialog(this, "Der eingegebene Wert für Sigma ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
				throw new Exception();
	    	}

		    // Rho may be 0 and must not be negative; it is appended right after sigma, before the
		    // function tokens.
		    try {
	        	 double fRho = Double.parseDouble(sRho); 	
	        	 if (fRho < 0.0) {
	        		 throw new Exception();
	        	 }
	        	 sCommandLinePart2 += fRho + " ";
	        	 fcSaveFilterConfiguration.sRho =  sRho;
	    	} catch (Exception e) {
				JOptionPane.showMessageDialog(this, "Der eingegebene Wert für Rho ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
				throw new Exception();
	    	}
		    // The same three locals serve both function switches. Each case assigns before
		    // reading, so no value leaks from the contrast block into the normal block.
		    double fLambda;
		    double fLambda1;
		    double fLambda2;
	    	// The contrast-direction function is appended to part 2 before the normal-direction
	    	// one, and its dialogs carry the contrast-direction suffix so the user can tell which
	    	// lambda failed.
	    	switch (iDiffFctn1Aniso) { // 1:Perona-Malik, 2:Charbonnier, 3:Tukey, 4:Linear, 5:FAB, 6:TV, 7:BFB, 8:Weickert 
	    	case 0:
	    		fcSaveFilterConfiguration.sAnisotropicContrastDiff = "Lerchner (" + sLambda1Aniso1 + ")";
			    sCommandLinePart2 += "lerchner ";
			    try {
		        	 fLambda = Double.parseDouble(sLambda1Aniso1); 	
		        	 if (fLambda <= 0.0) {
		        		 throw new Exception();
		        	 }
		        	 sCommandLinePart2 += fLambda + " ";
			     } catch (Exception e) {
			    	 JOptionPane.showMessageDialog(this, "Der eingegebene Wert für Lambda (Kontrastrichtung) ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
					 throw new Exception();
			     }
		        break;
	    	case 1:
	    		fcSaveFilterConfiguration.sAnisotropicContrastDiff = "Perona, Malik (" + sLambda1Aniso1 + ")";
			    sCommandLinePart2 += "peronamalik ";
			    try {
		        	 fLambda = Double.parseDouble(sLambda1Aniso1); 	
		        	 if (fLambda <= 0.0) {
		        		 throw new Exception();
		        	 }
		        	 sCommandLinePart2 += fLambda + " ";
			     } catch (Exception e) {
			    	 JOptionPane.showMessageDialog(this, "Der eingegebene Wert für Lambda (Kontrastrichtung) ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
					 throw new Exception();
			     }
		    	break;
	    	case 2:
	    		fcSaveFilterConfiguration.sAnisotropicContrastDiff = "Charbonnier (" + sLambda1Aniso1 + ")";
			    sCommandLinePart2 += "charbonnier ";
			    try {
		        	 fLambda = Double.parseDouble(sLambda1Aniso1); 	
		        	 if (fLambda <= 0.0) {
		        		 throw new Exception();
		        	 }
		        	 sCommandLinePart2 += fLambda + " ";
			     } catch (Exception e) {
			    	 JOptionPane.showMessageDialog(this, "Der eingegebene Wert für Lambda (Kontrastrichtung) ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
					 throw new Exception();
			     }
		    	break;
	    	case 3:
	    		fcSaveFilterConfiguration.sAnisotropicContrastDiff = "Tukey (" + sLambda1Aniso1 + ")";
			    sCommandLinePart2 += "tukey ";
			    try {
		        	 fLambda = Double.parseDouble(sLambda1Aniso1); 	
		        	 if (fLambda <= 0.0) {
		        		 throw new Exception();
		        	 }
		        	 sCommandLinePart2 += fLambda + " ";
			     } catch (Exception e) {
			    	 JOptionPane.showMessageDialog(this, "Der eingegebene Wert für Lambda (Kontrastrichtung) ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
					 throw new Exception();
			     }
		    	break;
	    	case 4:
	    		fcSaveFilterConfiguration.sAnisotropicContrastDiff = "Linear";
			    sCommandLinePart2 += "linear ";
		    	break;
	    	// The same FAB rules apply as in the isotropic case, checked against the
	    	// contrast-direction lambda texts.
	    	case 5:
	    		fcSaveFilterConfiguration.sAnisotropicContrastDiff = "FAB (" + sLambda1Aniso1 + ", " + sLambda2Aniso1 + ")";
			    sCommandLinePart2 += "fab ";
			    try {
		        	fLambda1 = Double.parseDouble(sLambda1Aniso1); 	
		        	if (fLambda1 <= 0.0) {
		        		throw new Exception();
		        	}
		        	sCommandLinePart2 += fLambda1 + " ";
		        } catch (Exception e) {
		        	JOptionPane.showMessageDialog(this, "Der eingegebene Wert für Lambda1 (Kontrastrichtung) ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
		        	throw new Exception();
		        }
			    try {
		        	fLambda2 = Double.parseDouble(sLambda2Aniso1); 	
		        	if (fLambda2 <= 0.0) {
		        		throw new Exception();
		        	}
		        	sCommandLinePart2 += fLambda2 + " ";
		        } catch (Exception e) {
		        	JOptionPane.showMessageDialog(this, "Der eingegebene Wert für Lambda2 (Kontrastrichtung) ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
		        	throw new Exception();
		        }
			    if (fLambda1>=fLambda2) {
		        	JOptionPane.showMessageDialog(this, "Die FAB Diffusionsfunktion fordert Lambda1 < Lambda2 (Kontrastrichtung)!", "Filter", JOptionPane.WARNING_MESSAGE); 
		        	throw new Exception();
			    }
		    	break;
	    	case 6:
	    		fcSaveFilterConfiguration.sAnisotropicContrastDiff = "TV (" + sLambda1Aniso1 + ")";
	    		sCommandLinePart2 += "tv ";
	    		try {
		        	 fLambda = Double.parseDouble(sLambda1Aniso1); 	
		        	 sCommandLinePart2 += fLambda + " ";
			     } catch (Exception e) {
			    	 JOptionPane.showMessageDialog(this, "Der eingegebene Wert für die Abschneidestelle (Kontrastrichtung) ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
					 throw new Exception();
			     }
		        break;
	    	case 7:
	    		fcSaveFilterConfiguration.sAnisotropicContrastDiff = "BFB (" + sLambda1Aniso1 + ")";
	    		sCommandLinePart2 += "bfb ";
	    		 try {
		        	 fLambda = Double.parseDouble(sLambda1Aniso1); 	
		        	 sCommandLinePart2 += fLambda + " ";
			     } catch (Exception e) {
			    	 JOptionPane.showMessageDialog(this, "Der eingegebene Wert für die Abschneidestelle (Kontrastrichtung) ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
					 throw new Exception();
			     }
		        break;
	    	case 8:
	    		fcSaveFilterConfiguration.sAnisotropicContrastDiff = "Weickert (" + sLambda1Aniso1 + ")";
	    		sCommandLinePart2 += "weickert ";
	    		  try {
		        	 fLambda = Double.parseDouble(sLambda1Aniso1); 	
		        	 if (fLambda <= 0.0) {
		        		 throw new Exception();
		        	 }
		        	 sCommandLinePart2 += fLambda + " ";
			     } catch (Exception e) {
			    	 JOptionPane.showMessageDialog(this, "Der eingegebene Wert für Lambda (Kontrastrichtung) ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
					 throw new Exception();
			     }
		        break;
	    	default:
	    		break;
	    	}
	    	// The normal-direction function follows with identical rules. Only the stored
	    	// description field and the dialog suffix differ from the contrast block.
	    	switch (iDiffFctn2Aniso) { // 1:Perona-Malik, 2:Charbonnier, 3:Tukey, 4:Linear, 5:FAB, 6:TV, 7:BFB, 8:Weickert 
	    	case 0:
	    		fcSaveFilterConfiguration.sAnisotropicNormalDiff = "Lerchner (" + sLambda1Aniso2 + ")";
			    sCommandLinePart2 += "lerchner ";
			    try {
		        	 fLambda = Double.parseDouble(sLambda1Aniso2); 	
		        	 if (fLambda <= 0.0) {
		        		 throw new Exception();
		        	 }
		        	 sCommandLinePart2 += fLambda + " ";
			     } catch (Exception e) {
			    	 JOptionPane.showMessageDialog(this, "Der eingegebene Wert für Lambda (Normalenrichtung) ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
					 throw new Exception();
			     }
		        break;
	    	case 1:
	    		fcSaveFilterConfiguration.sAnisotropicNormalDiff = "Perona, Malik (" + sLambda1Aniso2 + ")";
			    sCommandLinePart2 += "peronamalik ";
			    try {
		        	 fLambda = Double.parseDouble(sLambda1Aniso2); 	
		        	 if (fLambda <= 0.0) {
		        		 throw new Exception();
		        	 }
		        	 sCommandLinePart2 += fLambda + " ";
			     } catch (Exception e) {
			    	 JOptionPane.showMessageDialog(this, "Der eingegebene Wert für Lambda (Normalenrichtung) ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
					 throw new Exception();
			     }
		        break;
	    	case 2:
	    		fcSaveFilterConfiguration.sAnisotropicNormalDiff = "Charbonnier (" + sLambda1Aniso2 + ")";
			    sCommandLinePart2 += "charbonnier ";
			    try {
		        	 fLambda = Double.parseDouble(sLambda1Aniso2); 	
		        	 if (fLambda <= 0.0) {
		        		 throw new Exception();
		        	 }
		        	 sCommandLinePart2 += fLambda + " ";
			     } catch (Exception e) {
			    	 JOptionPane.showMessageDialog(this, "Der eingegebene Wert für Lambda (Normalenrichtung) ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
					 throw new Exception();
			     }
		    	break;
	    	case 3:
	    		fcSaveFilterConfiguration.sAnisotropicNormalDiff = "Tukey (" + sLambda1Aniso2 + ")";
			    sCommandLinePart2 += "tukey ";
			    try {
		        	 fLambda = Double.parseDouble(sLambda1Aniso2); 	
		        	 if (fLambda <= 0.0) {
		        		 throw new Exception();
		        	 }
		        	 sCommandLinePart2 += fLambda + " ";
			     } catch (Exception e) {
			    	 JOptionPane.showMessageDialog(this, "Der eingegebene Wert für Lambda (Normalenrichtung) ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
					 throw new Exception();
			     }
		    	break;
	    	case 4:
	    		fcSaveFilterConfiguration.sAnisotropicNormalDiff = "Linear";
		    	sCommandLinePart2 += "linear ";
		    	break;
	    	case 5:
	    		fcSaveFilterConfiguration.sAnisotropicNormalDiff = "FAB (" + sLambda1Aniso2 + ", " + sLambda2Aniso2 + ")";
			    sCommandLinePart2 += "fab ";
			    try {
		        	fLambda1 = Double.parseDouble(sLambda1Aniso2); 	
		        	if (fLambda1 <= 0.0) {
		        		throw new Exception();
		        	}
		        	sCommandLinePart2 += fLambda1 + " ";
		        } catch (Exception e) {
		        	JOptionPane.showMessageDialog(this, "Der eingegebene Wert für Lambda1 (Normalenrichtung) ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
		        	throw new Exception();
		        }
			    try {
		        	fLambda2 = Double.parseDouble(sLambda2Aniso2); 	
		        	if (fLambda2 <= 0.0) {
		        		throw new Exception();
		        	}
		        	sCommandLinePart2 += fLambda2 + " ";
		        } catch (Exception e) {
		        	JOptionPane.showMessageDialog(this, "Der eingegebene Wert für Lambda2 (Normalenrichtung) ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
		        	throw new Exception();
		        }
			    if (fLambda1>=fLambda2) {
		        	JOptionPane.showMessageDialog(this, "Die FAB Diffusionsfunktion fordert Lambda1 < Lambda2 (Normalenrichtung)!", "Filter", JOptionPane.WARNING_MESSAGE); 
		        	throw new Exception();
			    }
		    	break;
	    	case 6:
	    		fcSaveFilterConfiguration.sAnisotropicNormalDiff = "TV (" + sLambda1Aniso2 + ")";
	    		sCommandLinePart2 += "tv ";
	    		try {
		        	 fLambda = Double.parseDouble(sLambda1Aniso2); 	
		        	 sCommandLinePart2 += fLambda + " ";
			     } catch (Exception e) {
			    	 JOptionPane.showMessageDialog(this, "Der eingegebene Wert für die Abschneidestelle (Normalenrichtung) ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
					 throw new Exception();
			     }
		        break;
	    	case 7:
	    		fcSaveFilterConfiguration.sAnisotropicNormalDiff = "BFB (" + sLambda1Aniso2 + ")";
	    		sCommandLinePart2 += "bfb ";
	    		 try {
		        	 fLambda = Double.parseDouble(sLambda1Aniso2); 	
		        	 sCommandLinePart2 += fLambda + " ";
			     } catch (Exception e) {
			    	 JOptionPane.showMessageDialog(this, "Der eingegebene Wert für die Abschneidestelle (Normalenrichtung) ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
					 throw new Exception();
			     }
		        break;
	    	case 8:
	    		fcSaveFilterConfiguration.sAnisotropicNormalDiff = "Weickert (" + sLambda1Aniso2 + ")";
	    		sCommandLinePart2 += "weickert ";
	    		  try {
		        	 fLambda = Double.parseDouble(sLambda1Aniso2); 	
		        	 if (fLambda <= 0.0) {
		        		 throw new Exception();
		        	 }
		        	 sCommandLinePart2 += fLambda + " ";
			     } catch (Exception e) {
			    	 JOptionPane.showMessageDialog(this, "Der eingegebene Wert für Lambda (Normalenrichtung) ist ungültig!", "Filter", JOptionPane.WARNING_MESSAGE); 
					 throw new Exception();
			     }
		        break;
	    	default:
	    		break;
	    	}

	    	if (bConfigGreyColorSpace == true) {
				fcSaveFilterConfiguration.sDataType =  "grey_rgb"; 	
	    		sCommandLinePart2 += "grey ";
	    	} else {
		    	// The anisotropic type index 0 to 3 maps to grey_r, grey_g, grey_b and grey_rgb.
		    	// Every case adds the same grey token.
		    	switch (iFilterTypeAniso) { // 3:Grau ((R+G+B)/3)
		    	case 0:
					fcSaveFilterConfiguration.sDataType =  "grey_r"; 	
		    		sCommandLinePart2 += "grey ";
		    		break;
		    	case 1:
					fcSaveFilterConfiguration.sDataType =  "grey_g"; 	
		    		sCommandLinePart2 += "grey ";
		    		break;
		    	case 2:
					fcSaveFilterConfiguration.sDataType =  "grey_b"; 	
		    		sCommandLinePart2 += "grey ";
		    		break;
		    	case 3:
					fcSaveFilterConfiguration.sDataType =  "grey_rgb"; 	
		    		sCommandLinePart2 += "grey ";
		    		break;
		    	default:
		    		break;
		    	}
	    	}
		}
		
		// The fragments are set only after every check has passed, so a configuration is never
		// returned with partial command-line text.
		fcSaveFilterConfiguration.setCommandLinePart1(sCommandLinePart1);
		fcSaveFilterConfiguration.setCommandLinePart2(sCommandLinePart2);
		
		fcSaveFilterConfiguration.setIterations(iIterations);

		return fcSaveFilterConfiguration;
	}
	
	/**
	 * Reads the stored category, which changes whenever the category combo fires (save and
	 * rebuild). Returns true for the isotropic category and false for the anisotropic one.
	 */
	public boolean get3Dpossible() {
		if (iFilterCategory == 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Replaces any earlier listener rather than adding another one. Setting the flag means later
	 * events reach this listener; there is no way to remove it.
	 */
	public void addActionListener(ActionListener listener) {
		this.cActionListener = listener;
		this.bActionListenerSet = true;
	}

	/**
	 * Used as the command of every event sent to the listener. It is null until this method is
	 * called.
	 */
	public void setActionCommand(String sActionCommand) {
		this.sActionCommand = sActionCommand;
	}
}
