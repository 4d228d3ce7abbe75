/*
 * Shows an image in a scroll pane above a strip holding a zoom box, four zoom buttons, a 3D
 * control and a gradient control. This panel listens to the combo box, the buttons and the 3D
 * control. The buttons only move the combo selection, and the combo's resulting action event turns
 * the selected index into a scale for the image panel. Events from the image panel go to the
 * gradient control instead.
 */
package ValvaVex.controls;

import ValvaVex.images.Resource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Die Imagecontrols
 * Es lassen sich verschiedene Bilder betrachten,
 * es kann durch das Bild gestreift und Maße festgestellt werden.
 * Es lassen sich auch die Helligkeitskurven anzeigen.
 */
public class CtlImageView extends JPanel implements ActionListener
{
	private static final long serialVersionUID = 7526471155622776147L;
	private CtlImagePanel cTheImage;
	private JScrollPane jScrollPane;
	private JComboBox jZoom;
	private Ctl3DControl j3DControl;
	public CtlGradients jGradControl;
	
	/**
	 * Runs the default constructor first so that the image panel exists before the image is set on
	 * it.
	 */
	public CtlImageView(BufferedImage Image)
	{
		this();
		cTheImage.setImage(Image);
	}
    /**
     * Default Konstruktor
     */
    public CtlImageView()
    {
    	super();
		
		setLayout(new BorderLayout());
		
		// ScrollPane erstellen
		cTheImage = new CtlImagePanel();
		
		jScrollPane = new JScrollPane(cTheImage);
		add(jScrollPane, BorderLayout.CENTER);
		
		cTheImage.setContainer(jScrollPane);
		
		// Leiste unter dem Bild
		JPanel aPaneRight = new JPanel();
		aPaneRight.setLayout(new BorderLayout());
		add(aPaneRight, BorderLayout.PAGE_END);
		
		// Zoom 
		JPanel aPaneZoomHeader = new JPanel();
		aPaneZoomHeader.setLayout(new BorderLayout());
		aPaneZoomHeader.setBorder(BorderFactory.createTitledBorder("Zoom"));
		aPaneRight.add(aPaneZoomHeader, BorderLayout.LINE_START);
			
		// Panel für die ComboBox
		JPanel aPaneZoomCombo = new JPanel();
		aPaneZoomCombo.setLayout(new BoxLayout(aPaneZoomCombo, BoxLayout.PAGE_AXIS));
		aPaneZoomHeader.add(aPaneZoomCombo, BorderLayout.CENTER);
			
		// ComboBox
		String[] aZoomCombo = {"200%","190%","180%","170%","160%","150%","140%","130%","120%","110%","100%","passend","90%","80%","70%","60%","50%","40%","30%","20%","10%"};
		jZoom = new JComboBox(aZoomCombo);
		// Index 10 is "100%". The listener is added only afterwards, so this initial selection
		// sends no ZoomChanged event and pushes no scale to the image panel.
		jZoom.setSelectedIndex(10);
		// Every selection change arrives in actionPerformed under this command, whether the user
		// makes it or the buttons make it via setSelectedIndex.
		jZoom.setActionCommand("ZoomChanged");
		jZoom.addActionListener(this);
		jZoom.setAlignmentY((float)0.5);
		jZoom.setAlignmentX((float)0.5);
		aPaneZoomCombo.add(jZoom);
		
		// Optische Hilfen
		JPanel aPaneZoom = new JPanel();
		aPaneZoom.setLayout(new FlowLayout());
		aPaneZoomHeader.add(aPaneZoom, BorderLayout.PAGE_END);
		
		Resource aRes = new Resource();
		
		// Zoom In
		CtlImagePanel aZoomIn = new CtlImagePanel(aRes.getZoomIn());
		aZoomIn.setToolTipText("Vergrößern");
		aZoomIn.addActionListener(this);
		aZoomIn.setActionCommand("ZoomIn");
		aPaneZoom.add(aZoomIn);
		
		// Zoom Maßstab
		CtlImagePanel aZoomScale = new CtlImagePanel(aRes.getZoomOriginal());
		aZoomScale.setToolTipText("Originalgröße");
		aZoomScale.addActionListener(this);
		aZoomScale.setActionCommand("ZoomOriginal");
		aPaneZoom.add(aZoomScale);
		
		// Zoom Out
		CtlImagePanel aZoomOut = new CtlImagePanel(aRes.getZoomOut());
		aZoomOut.setToolTipText("Verkleinern");
		aZoomOut.addActionListener(this);
		aZoomOut.setActionCommand("ZoomOut");
		aPaneZoom.add(aZoomOut);
		
		// Zoom Optimal
		CtlImagePanel aZoomOptimal = new CtlImagePanel(aRes.getZoomOptimal());
		aZoomOptimal.setToolTipText("Optimale Skalierung");
		aZoomOptimal.addActionListener(this);
		aZoomOptimal.setActionCommand("ZoomOptimal");
		aPaneZoom.add(aZoomOptimal);
		
		j3DControl = new Ctl3DControl();
		j3DControl.addActionListener(this);
		// The 3D control's events also reach actionPerformed, but only the five zoom commands are
		// handled there.
		aPaneRight.add(j3DControl, BorderLayout.LINE_END);
		
		jGradControl = new CtlGradients();
		// The image panel reports to the gradient control rather than to this panel, so its
		// "ClickIgnore" command is not handled here.
		cTheImage.addActionListener(jGradControl);
		cTheImage.setGetMouseMove(true);
		cTheImage.setActionCommand("ClickIgnore");
		
		aPaneRight.add(jGradControl, BorderLayout.CENTER);
    }
    
    /**
     * Fängt die ActionsEvents ab
     */
    public void actionPerformed(ActionEvent e) 
    {
        // Zoom
        if ("ZoomChanged".equals(e.getActionCommand()))
        {
        	// -1 steht für "passend"
        	double aScale=1;
        	// The index maps to a scale in list order: 0 to 10 fall from 2 to 1 in steps of 0.1,
        	// 11 is "passend", and 12 to 20 fall from 0.9 to 0.1. For example, index 13 ("80%")
        	// gives 0.8, and any index outside 0..20 leaves the default 1.
        	switch (jZoom.getSelectedIndex())
        	{
        		case 0:  aScale=2;
        			break;
				case 1:  aScale=1.9;
					break;
        		case 2:  aScale=1.8;
        			break;
        		case 3:  aScale=1.7;
        			break;
        		case 4:  aScale=1.6;
        			break;
        		case 5:  aScale=1.5;
        			break;
        		case 6:  aScale=1.4;
        			break;
        		case 7:  aScale=1.3;
        			break;
        		case 8:  aScale=1.2;
        			break;
        		case 9:  aScale=1.1;
        			break;
        		case 10: aScale=1;
        			break;
        		case 11: aScale=-1;
        			break;
        		case 12: aScale=0.9;
        			break;
        		case 13: aScale=0.8;
        			break;
        		case 14: aScale=0.7;
    				break;
        		case 15: aScale=0.6;
        			break;
        		case 16: aScale=0.5;
    				break;
        		case 17: aScale=0.4;
        			break;
        		case 18: aScale=0.3;
    				break;
        		case 19: aScale=0.2;
        			break;
        		case 20: aScale=0.1;
			}
			cTheImage.setScale(aScale);
        }
        // ZoomIn
        else if ("ZoomIn".equals(e.getActionCommand()))
        {
        	int aPos=jZoom.getSelectedIndex();
        	// Moving up the list enlarges the image, and index 0 (200%) is the limit. From 12
        	// (90%) the step lands on 11 and is pushed on to 10 (100%), so ZoomIn never selects
        	// "passend".
        	if ( aPos > 0 )
        	{
        		aPos--;
        		// "passend" überspringen
        		if (aPos==11)
        			aPos--;
        		// Changing the selection fires the combo's action event, which applies the new
        		// scale through the ZoomChanged branch.
        		jZoom.setSelectedIndex(aPos);
        	}
        }
        // ZoomOut
        else if ("ZoomOut".equals(e.getActionCommand()))
        {
        	int aPos=jZoom.getSelectedIndex();
        	// Moving down the list shrinks the image, and index 20 (10%) is the limit. From 10
        	// (100%) the step skips 11 and lands on 12 (90%).
        	if ( aPos < 20 )
        	{
        		aPos++;
        		// "passend" überspringen
        		if (aPos==11)
        			aPos++;
        		jZoom.setSelectedIndex(aPos);
        	}
        }
        // ZoomOriginal
        else if ("ZoomOriginal".equals(e.getActionCommand()))
        {
    		jZoom.setSelectedIndex(10);
        }
        // ZoomOptimal
        else if ("ZoomOptimal".equals(e.getActionCommand()))
        {
    		// Index 11 is "passend", which the ZoomChanged branch passes on as scale -1.
    		jZoom.setSelectedIndex(11);
        }
    }
	
    /**
     * Replaces the image on the image panel without touching the zoom combo box, then repaints
     * this panel.
     */
    public void setImage(BufferedImage newImage)
    {
        cTheImage.setImage(newImage);
        repaint();
    }
    
	public Ctl3DControl get3DControl()
	{
		return j3DControl;
	}
}
