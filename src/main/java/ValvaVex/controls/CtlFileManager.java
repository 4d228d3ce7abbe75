/*
 * Keeps a scrollable, newest-first column of image entries and tracks which one is selected. Each
 * entry panel holds one or more series elements, and each element is a list of z planes with its
 * own z range and selected z. Each entry shows a preview plus colour-space and filter details, and
 * offers save, remove, colour conversion, a jump back to the entry it was derived from and, for
 * series, a slider through the iterations. Entries report clicks and removals to the outer panel,
 * which moves the red selection marker and its parent's yellow marker. The outer panel then sends
 * "FileManagerLoadPic" to its own listener, which reads the selected planes back through the
 * getSelected methods. Derived entries must be added while an entry is selected, because their
 * constructors read the selected entry as their parent.
 */
package ValvaVex.controls;

import ValvaVex.FilterConfiguration;
import ValvaVex.IntermediatePicture;
import ValvaVex.Picture;
import ValvaVex.images.Resource;
import ValvaVex.windows.ResultFilter;
import ValvaVex.windows.WindowToolTip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * At most one entry is selected at a time. cSelectedObject points to it, or is null before the
 * first add and after the selected entry is removed.
 */
public class CtlFileManager extends JPanel implements ActionListener
{
  private static final long serialVersionUID = 7526471155622776147L;
  /**
   * Column of entry panels. Entries are inserted at index 0, so the newest is on top and the glue
   * added in the constructor stays last.
   */
  private JPanel jScrollSpace;
  private JScrollPane jScroller;
  /**
   * Selected entry, marked red. Every getSelected method falls back to null or 0 while it is null.
   */
  private CtlElement cSelectedObject;
  private ActionListener aListener;
  /**
   * Only one listener is kept: a second addActionListener replaces the first, and nothing is sent
   * before one is set.
   */
  private boolean bListenerSet;
  /**
   * Shared chooser whose current directory seeds each entry's save dialog; it is only stored here
   * and handed to every entry.
   */
  private JFileChooser fc;
  
  public CtlFileManager(JFileChooser fc)
  {
    this.setLayout(new BorderLayout());

    cSelectedObject=null;
    bListenerSet=false;
    this.fc=fc;

    jScrollSpace=new JPanel();
    jScroller=new JScrollPane(jScrollSpace);
    this.add(jScroller,BorderLayout.CENTER);

    // The trailing glue absorbs spare height, so the entries stay packed at the top instead of
    // spreading over the whole column.
    jScrollSpace.setLayout(new javax.swing.BoxLayout(jScrollSpace, javax.swing.BoxLayout.PAGE_AXIS));
    jScrollSpace.add(javax.swing.Box.createVerticalGlue());
  }
  
  /**
   * Adds an unfiltered root entry and always selects it. The old selection is cleared first, so
   * its parent's yellow marker goes away before the new red one appears.
   */
  public void addImage(LinkedList<Picture> cPicture)
  {
    if(cSelectedObject!=null)
      cSelectedObject.setSelected(false);

    cSelectedObject=new CtlElement(fc,jScrollSpace,cPicture);
    cSelectedObject.addActionListener(this);
    // Inserting at index 0 puts the new entry above all older ones.
    jScrollSpace.add(cSelectedObject,0);

    // Layout is refreshed before the entry is marked and scrolled to, and again afterwards so the
    // marker and scroll position take effect.
    jScrollSpace.revalidate();

    cSelectedObject.setSelected(true);
    jScrollSpace.scrollRectToVisible(cSelectedObject.getBounds());
    jScrollSpace.revalidate();

    // The listener hears of the change last, when getSelectedImage already returns the new entry's
    // planes.
    if(bListenerSet)
      aListener.actionPerformed(new ActionEvent(this,0,"FileManagerLoadPic"));
  }

  /**
   * Adds a filtered result as a child of whatever entry is selected at call time, so
   * cSelectedObject must be non-null here, as the constructor dereferences it. With
   * bMarkasSelected false the new entry is only listed; the selection and the listener stay
   * untouched.
   */
  public void addImage(LinkedList<Picture> cPicture,int iMinimumZ, int iMaximumZ, FilterConfiguration sFilterConfig, ResultFilter cFilterResult, boolean bMarkasSelected)
  {
    // The parent is captured before any selection change, so the new entry points back to the
    // entry the filter ran on, together with that entry's current series index.
    CtlElement tmpCtlElement=new CtlElement(fc,jScrollSpace,cSelectedObject,cPicture,iMinimumZ,iMaximumZ,sFilterConfig,cFilterResult);
    jScrollSpace.add(tmpCtlElement,0);
    tmpCtlElement.addActionListener(this);
    jScrollSpace.revalidate();

    if(bMarkasSelected)
    {
      if(cSelectedObject!=null)
        cSelectedObject.setSelected(false);
      cSelectedObject=tmpCtlElement;
      cSelectedObject.setSelected(true);
      jScrollSpace.scrollRectToVisible(cSelectedObject.getBounds());
      jScrollSpace.revalidate();

      if(bListenerSet)
        aListener.actionPerformed(new ActionEvent(this,0,"FileManagerLoadPic"));
    }
  }

  /**
   * Same flow as the overload above, but takes a whole series of intermediate results; the new
   * entry starts on the last series element.
   */
  public void addImage(LinkedList<IntermediatePicture> cPictures, FilterConfiguration sFilterConfig, ResultFilter cFilterResult, boolean bMarkasSelected)
  {
    CtlElement tmpCtlElement=new CtlElement(fc,jScrollSpace,cSelectedObject,cPictures,sFilterConfig,cFilterResult);
    jScrollSpace.add(tmpCtlElement,0);
    tmpCtlElement.addActionListener(this);
    jScrollSpace.revalidate();

    if(bMarkasSelected)
    {
      if(cSelectedObject!=null)
        cSelectedObject.setSelected(false);
      cSelectedObject=tmpCtlElement;
      cSelectedObject.setSelected(true);
      jScrollSpace.scrollRectToVisible(cSelectedObject.getBounds());
      jScrollSpace.revalidate();

      if(bListenerSet)
        aListener.actionPerformed(new ActionEvent(this,0,"FileManagerLoadPic"));
    }
  }

  /**
   * Returns the plane list of the selected entry's current series element, or null when nothing is
   * selected.
   */
  public LinkedList<Picture> getSelectedImage()
  {
    if(cSelectedObject==null)
      return null;
    
    return cSelectedObject.getLinkedList();
  }

  /**
   * No-op without a selection; otherwise replaces planes and z range of the selected entry's
   * current series element only.
   */
  public void setSelectedImage(LinkedList<Picture> cPicture, int iMinimumZ, int iMaximumZ)
  {
    if(cSelectedObject==null)
      return;

    cSelectedObject.setLinkedList(cPicture,iMinimumZ,iMaximumZ);
  }

  /**
   * Without a selection the z getters return 0; otherwise they report the range of the selected
   * entry's current series element.
   */
  public int getSelectedZMinimum()
  {
    if(cSelectedObject==null)
      return 0;
    
    return cSelectedObject.getZMinimum();
  }

  public int getSelectedZMaximum()
  {
    if(cSelectedObject==null)
      return 0;
    
    return cSelectedObject.getZMaximum();
  }

  /**
   * Reports the stored selected z of the current series element, which setSelectedZSelected may
   * have set on several elements at once.
   */
  public int getSelectedZSelected()
  {
    if(cSelectedObject==null)
      return 0;
    
    return cSelectedObject.getZSelected();
  }

  /**
   * Forwarded to the selected entry, which applies it to every series element whose z range
   * includes the value.
   */
  public void setSelectedZSelected(int iSelectedZ)
  {
    if(cSelectedObject==null)
      return;
    
    cSelectedObject.setZSelected(iSelectedZ);
  }

  /**
   * Returns null both without a selection and when z lies outside the selected entry's range.
   */
  public String getSelectedZFileName(int z)
  {
    if(cSelectedObject==null)
      return null;
    
    return cSelectedObject.getZFileName(z);
  }
  
  /**
   * Same null rules as getSelectedZFileName; the image comes from list index z minus the minimum
   * z.
   */
  public BufferedImage getSelectedZImage(int z)
  {
    if(cSelectedObject==null)
      return null;
    
    return cSelectedObject.getZImage(z);    
  }

  /**
   * Re-encodes every plane of every entry. A failure whose message mentions heap is rethrown as a
   * single out-of-memory exception and stops the loop; any other failure only skips that
   * component.
   */
  public void reencodePictures() throws Exception
  {
    for(int i=0;i<jScrollSpace.getComponentCount();i++)
    {
      try
      {
        // components that are no CtlElement (e.g. the vertical glue) fail the cast and are skipped
        ((CtlElement)jScrollSpace.getComponent(i)).reencodePictures();
      }
      catch(Exception ex)
      {
        if(ex.getMessage().contains("heap"))
          throw new Exception("Out of heap memory");
      }
    }
  }



  /**
   * Events come only from the entries: "Clicked" moves the selection to the sender, "Removed"
   * clears it when the sender was the selected one. Unlike addImage, a click does not scroll the
   * column.
   */
  public void actionPerformed(ActionEvent e)
  {
    if("Clicked".equals(e.getActionCommand()))
    {
      if(cSelectedObject!=null)
        cSelectedObject.setSelected(false);
      // The source is always an entry, since only entries register this panel as their listener.
      cSelectedObject=(CtlElement)e.getSource();
      cSelectedObject.setSelected(true);

      if(bListenerSet)
        aListener.actionPerformed(new ActionEvent(this,0,"FileManagerLoadPic"));
    }
    else if("Removed".equals(e.getActionCommand()))
    {
      // Removing an unselected entry changes nothing here. The listener is told only when the
      // shown entry disappears, and getSelectedImage then returns null.
      if(cSelectedObject==e.getSource())
      {
        cSelectedObject=null;

        if(bListenerSet)
          aListener.actionPerformed(new ActionEvent(this,0,"FileManagerLoadPic"));
      }
    }
  }

  /**
   * Replaces any earlier listener; the flag guards every notification in this class.
   */
  public void addActionListener(java.awt.event.ActionListener aListener)
  {
    this.aListener=aListener;
    bListenerSet=true;
  }

  
  
  
  
  /**
   * One entry panel. dImages holds the series elements, and iSelectedSubIndex picks the one that
   * the getters, labels and preview use. Plane z of an element lives at list index z minus that
   * element's iMinimumZ, so z=0 sits at index -iMinimumZ.
   */
  private class CtlElement extends JPanel implements ActionListener, javax.swing.event.ChangeListener, javax.swing.event.ListSelectionListener
  {
    private static final long serialVersionUID = 7526471155622776147L;
    private LinkedList<IntermediatePicture> dImages;
    /**
     * Index into dImages: 0 for single-result entries, and otherwise changed only through the
     * slider, which the table popup also moves.
     */
    private int iSelectedSubIndex;
    private ResultFilter cFilterResult;
    private JLabel jFileName;
    private CtlImagePanel cPreviewImage;
    private JLabel jlInfoDimension;    
    /**
     * Stays null except in the series constructor, which builds the slider.
     */
    private JSlider jSubSelection;
    private JLabel jIterations;
    private JLabel jlColorSpace;
    /**
     * Only the two filtered constructors create this icon. Root entries leave it null, which never
     * matters because they never have a parent set.
     */
    private CtlImagePanel cGotoParent;
    /**
     * Entry this one was derived from. It is valid only while bElementParentSet is true, and
     * infoElementRemoved clears it when that entry goes away.
     */
    private CtlElement cElementParent;
    /**
     * The parent's series index at creation time, restored on the parent by the go-to-parent icon.
     */
    private int iElementParentSeriesIdx;
    private boolean bElementParentSet;
    private JPanel jParent;
    /**
     * Default background, captured in each constructor before any marker colour is set, and used
     * to undo red or yellow.
     */
    private Color cBackgroundColor;
    private ActionListener aListener;
    private boolean bListenerSet;
    private JFileChooser fc;
    
    /**
     * Root entry for freshly loaded planes: one series element with iteration label "0", no
     * parent, no filter result, no slider, and only the colour-space icon on the right.
     */
    public CtlElement(JFileChooser fc, JPanel jParent, LinkedList<Picture> cPicture)
    {
      dImages=new LinkedList<IntermediatePicture>();
      iSelectedSubIndex=0;
      // The range passed here is 0 to size-1, so z values equal list indices; for 5 planes z runs
      // 0..4.
      dImages.add(0,new IntermediatePicture(cPicture,"0",0,cPicture.size()-1,0));
      this.fc=fc;
      this.jParent=jParent;
      this.cElementParent=null;
      this.bElementParentSet=false;
      this.bListenerSet=false;
      this.cBackgroundColor=this.getBackground();
      this.cFilterResult=null;
      this.jSubSelection=null;

      this.setBorder(BorderFactory.createEtchedBorder());
      this.setLayout(new BorderLayout());

      {
        JPanel tmpPanel=new JPanel();
        tmpPanel.setLayout(new BorderLayout());

        tmpPanel.setPreferredSize(new Dimension(60,60));
        this.add(tmpPanel,BorderLayout.WEST);
          // The preview shows plane z=0 of the current series element; getZImage gives null if 0
          // lies outside the range.
          cPreviewImage=new CtlImagePanel(getZImage(0));
          cPreviewImage.setScale(-1);
          cPreviewImage.setContainer(tmpPanel);
          cPreviewImage.activateRescale();
          tmpPanel.add(cPreviewImage,BorderLayout.CENTER);
          
        jlInfoDimension=new JLabel();
        // Must run after dImages is filled, since it reads the current element's z range.
        updateInfoDimension();
        tmpPanel.add(jlInfoDimension,BorderLayout.PAGE_END);
      }

      {
        JPanel tmpPanel=new JPanel();
        tmpPanel.setLayout(new BoxLayout(tmpPanel,BoxLayout.PAGE_AXIS));
        this.add(tmpPanel,BorderLayout.CENTER);
          jFileName=new JLabel();
          // The name label shows the first plane's name, which for this z range is plane z=0.
          jFileName.setText(cPicture.get(0).sFileName);
          jFileName.setFont(jFileName.getFont().deriveFont(Font.BOLD));
          tmpPanel.add(jFileName);
        jlColorSpace=new JLabel();
          // The colour space is judged by the first plane only.
          if(cPicture.get(0).bGreyImage==true)
            jlColorSpace.setText("Farbraum: Graustufen (1 Byte)");
          else
            jlColorSpace.setText("Farbraum: RGB (3 Byte)");
          tmpPanel.add(jlColorSpace);
          // This small blank label and the blank labels below only add vertical space to the text
          // column.
          JLabel tmpLabel=new JLabel();
          tmpLabel.setFont(tmpLabel.getFont().deriveFont(6f));
          tmpLabel.setText(" ");
          tmpPanel.add(tmpLabel);
          jIterations=new JLabel();
          jIterations.setText(" Dieses Bild wurde nicht gefiltert. ");
          tmpPanel.add(jIterations);
          tmpLabel=new JLabel();
          tmpLabel.setText(" ");
          tmpPanel.add(tmpLabel);
          tmpLabel=new JLabel();
          tmpLabel.setText(" ");
          tmpPanel.add(tmpLabel);
          tmpLabel=new JLabel();
          tmpLabel.setText(" ");
          tmpPanel.add(tmpLabel);
      }

      {
        JPanel tmpPanel=new JPanel();
        tmpPanel.setLayout(new FlowLayout());
        this.add(tmpPanel,BorderLayout.PAGE_END);
          JButton bButton=new JButton();
          bButton.setText("Entfernen");
          bButton.setActionCommand("Close");
          bButton.addActionListener(this);
          // All three buttons get the preferred size of the widest one, so they line up with equal
          // width; widths 90, 100 and 80 give all three the 100-wide size, height included.
          Dimension dButtonSize=bButton.getPreferredSize();
          tmpPanel.add(bButton);
          JButton cButton=new JButton();
          cButton.setText("Speichern");
          cButton.setActionCommand("Save");
          cButton.addActionListener(this);
          if(cButton.getPreferredSize().width>dButtonSize.width)
            dButtonSize=cButton.getPreferredSize();
          tmpPanel.add(cButton);
          JButton dButton=new JButton();
          dButton.setText("Öffnen");
          dButton.setActionCommand("Open");
          dButton.addActionListener(this);
          if(dButton.getPreferredSize().width>dButtonSize.width)
            dButtonSize=dButton.getPreferredSize();
          tmpPanel.add(dButton);
            bButton.setPreferredSize(dButtonSize);
            bButton.setMaximumSize(dButtonSize);
            cButton.setPreferredSize(dButtonSize);
            cButton.setMaximumSize(dButtonSize);
            dButton.setPreferredSize(dButtonSize);
            dButton.setMaximumSize(dButtonSize);
      }

      {
        JPanel tmpPanel=new JPanel();
        tmpPanel.setLayout(new BorderLayout());
        // The icon panel is square, sized by the larger icon side plus 5 pixels; a 24x20 icon
        // gives a 29x29 panel.
        Resource cResourceCmdLine=new Resource();
        int iSize=cResourceCmdLine.getColorSpace().getWidth();
        if(cResourceCmdLine.getColorSpace().getHeight()>iSize)
          iSize=cResourceCmdLine.getColorSpace().getHeight();
        tmpPanel.setPreferredSize(new Dimension(iSize+5,iSize+5));
        tmpPanel.setBorder(BorderFactory.createEmptyBorder(5,0,0,5));
        this.add(tmpPanel,BorderLayout.EAST);
        CtlImagePanel cImPi=new CtlImagePanel(cResourceCmdLine.getColorSpace());
        cImPi.setToolTipText("Farbraum konvertieren");
        cImPi.addActionListener(this);
        cImPi.setActionCommand("ConvertColorSpace");
        cImPi.setScale(1);
        cImPi.setContainer(tmpPanel);
        tmpPanel.add(cImPi,BorderLayout.PAGE_START);
      }
    }

    /**
     * Entry for one filtered result. cParent must be non-null, since its current series index is
     * read at once. The single series element takes the configured iteration count as its label
     * and the given z range, with selected z 0.
     */
    public CtlElement(JFileChooser fc, JPanel jParent, CtlElement cParent, LinkedList<Picture> cPicture, int iMinimumZ, int iMaximumZ, FilterConfiguration sFilterConfig, ResultFilter cFilterResult)
    {
      dImages=new LinkedList<IntermediatePicture>();
      iSelectedSubIndex=0;
      // Unlike the root constructor, the range comes from the caller, so plane z=0 can sit at any
      // list index.
      dImages.add(0,new IntermediatePicture(cPicture,sFilterConfig.sIterationCount,iMinimumZ,iMaximumZ,0));
      this.fc=fc;
      this.jParent=jParent;
      this.cElementParent=cParent;
      this.iElementParentSeriesIdx=cParent.iSelectedSubIndex;
      this.bElementParentSet=true;
      this.bListenerSet=false;
      this.cBackgroundColor=this.getBackground();
      this.cFilterResult=cFilterResult;
      this.jSubSelection=null;

      this.setBorder(BorderFactory.createEtchedBorder());
      this.setLayout(new BorderLayout());

      {
        JPanel tmpPanel=new JPanel();
        tmpPanel.setLayout(new BorderLayout());

        tmpPanel.setPreferredSize(new Dimension(60,60));
        this.add(tmpPanel,BorderLayout.WEST);
          cPreviewImage=new CtlImagePanel(getZImage(0));
          cPreviewImage.setScale(-1);
          cPreviewImage.setContainer(tmpPanel);
          cPreviewImage.activateRescale();
          tmpPanel.add(cPreviewImage,BorderLayout.CENTER);

        jlInfoDimension=new JLabel();
        updateInfoDimension();
        tmpPanel.add(jlInfoDimension,BorderLayout.PAGE_END);
      }

      {
        JPanel tmpPanel=new JPanel();
        tmpPanel.setLayout(new BoxLayout(tmpPanel,BoxLayout.PAGE_AXIS));
        this.add(tmpPanel,BorderLayout.CENTER);
          jFileName=new JLabel();
          // Filtered entries start with a blank name until one of their planes is saved.
          jFileName.setText(" ");
          jFileName.setFont(jFileName.getFont().deriveFont(Font.BOLD));
          tmpPanel.add(jFileName);
        jlColorSpace=new JLabel();
          if(cPicture.get(0).bGreyImage==true)
            jlColorSpace.setText("Farbraum: Graustufen (1 Byte)");
          else
            jlColorSpace.setText("Farbraum: RGB (3 Byte)");
          tmpPanel.add(jlColorSpace);
        JLabel cLabel=new JLabel();
          cLabel.setText("Filter: "+sFilterConfig.sFilterType);
          tmpPanel.add(cLabel);
        JLabel cLabel2=new JLabel();
          cLabel2.setText("Zeitschrittbreite: "+sFilterConfig.sTimeStep);
          tmpPanel.add(cLabel2);
          jIterations=new JLabel();
          jIterations.setText("Iterationen: "+sFilterConfig.sIterationCount);
          tmpPanel.add(jIterations);
        JLabel cLabel3=new JLabel();
          cLabel3.setText("Sigma: "+sFilterConfig.sSigma);
          tmpPanel.add(cLabel3);
          // Isotropic filters show one diffusion value; anisotropic ones show rho and the two
          // anisotropic diffusion values instead.
          if(sFilterConfig.bIsotropic)
          {
            JLabel cLabel4=new JLabel();
              cLabel4.setText("Diffusion: "+sFilterConfig.sIsotropicDiffusion);
              tmpPanel.add(cLabel4);
          }
          else
          {
              JLabel cLabel4=new JLabel();
                cLabel4.setText("Rho: "+sFilterConfig.sRho);
                tmpPanel.add(cLabel4);
              JLabel cLabel5=new JLabel();
                cLabel5.setText("Kontrastdiff.: "+sFilterConfig.sAnisotropicContrastDiff);
                tmpPanel.add(cLabel5);
              JLabel cLabel6=new JLabel();
                cLabel6.setText("Normalendiff.: "+sFilterConfig.sAnisotropicNormalDiff);
                tmpPanel.add(cLabel6);
          }
      }

      {
        JPanel tmpPanel=new JPanel();
        tmpPanel.setLayout(new FlowLayout());
        this.add(tmpPanel,BorderLayout.PAGE_END);
          JButton bButton=new JButton();
          bButton.setText("Entfernen");
          bButton.setActionCommand("Close");
          bButton.addActionListener(this);
          Dimension dButtonSize=bButton.getPreferredSize();
          tmpPanel.add(bButton);
          JButton cButton=new JButton();
          cButton.setText("Speichern");
          cButton.setActionCommand("Save");
          cButton.addActionListener(this);
          if(cButton.getPreferredSize().width>dButtonSize.width)
            dButtonSize=cButton.getPreferredSize();
          tmpPanel.add(cButton);
          JButton dButton=new JButton();
          dButton.setText("Öffnen");
          dButton.setActionCommand("Open");
          dButton.addActionListener(this);
          if(dButton.getPreferredSize().width>dButtonSize.width)
            dButtonSize=dButton.getPreferredSize();
          tmpPanel.add(dButton);
            bButton.setPreferredSize(dButtonSize);
            bButton.setMaximumSize(dButtonSize);
            cButton.setPreferredSize(dButtonSize);
            cButton.setMaximumSize(dButtonSize);
            dButton.setPreferredSize(dButtonSize);
            dButton.setMaximumSize(dButtonSize);
      }

      {
        // The right column stacks three icons: technical details, colour conversion, and go to
        // parent. Each one is nested one panel deeper so they sit one below another.
        JPanel tmpPanel=new JPanel();
        tmpPanel.setLayout(new BorderLayout());
        Resource cResourceCmdLine=new Resource();
        int iSize=cResourceCmdLine.getCommandLine().getWidth();
        if(cResourceCmdLine.getCommandLine().getHeight()>iSize)
          iSize=cResourceCmdLine.getCommandLine().getHeight();
        tmpPanel.setPreferredSize(new Dimension(iSize+5,iSize+5));
        tmpPanel.setBorder(BorderFactory.createEmptyBorder(5,0,0,5));
        this.add(tmpPanel,BorderLayout.EAST);
        CtlImagePanel cImPi=new CtlImagePanel(cResourceCmdLine.getCommandLine());
        cImPi.setToolTipText("Technische Fiterdetails anzeigen");
        cImPi.addActionListener(this);
        cImPi.setActionCommand("GetTechnicalInfo");
        cImPi.setScale(1);
        cImPi.setContainer(tmpPanel);
        tmpPanel.add(cImPi,BorderLayout.PAGE_START);
        JPanel tmpPanel2=new JPanel();
        tmpPanel2.setLayout(new BorderLayout());
        tmpPanel2.setBorder(BorderFactory.createEmptyBorder(5,0,0,0));
        tmpPanel.add(tmpPanel2,BorderLayout.CENTER);
          CtlImagePanel cImPi2=new CtlImagePanel(cResourceCmdLine.getColorSpace());
          cImPi2.setToolTipText("Farbraum konvertieren");
          cImPi2.addActionListener(this);
          cImPi2.setActionCommand("ConvertColorSpace");
          cImPi2.setScale(1);
          cImPi2.setContainer(tmpPanel);
          tmpPanel2.add(cImPi2,BorderLayout.PAGE_START);
          JPanel tmpPanel3=new JPanel();
          tmpPanel3.setLayout(new BorderLayout());
          tmpPanel3.setBorder(BorderFactory.createEmptyBorder(5,0,5,0));
          tmpPanel2.add(tmpPanel3,BorderLayout.CENTER);
          cGotoParent=new CtlImagePanel(cResourceCmdLine.getGotoParent());
          cGotoParent.setToolTipText("Elternobjekt anzeigen");
          cGotoParent.addActionListener(this);
          cGotoParent.setActionCommand("GotoParent");
          cGotoParent.setScale(1);
          cGotoParent.setContainer(tmpPanel3);
          tmpPanel3.add(cGotoParent,BorderLayout.PAGE_START);
      }
    }

    /**
     * Entry for a series of intermediate results. The given list is kept itself rather than
     * copied, so the caller and this entry share the same elements. The last element is shown
     * first, and the slider covers every index.
     */
    public CtlElement(JFileChooser fc, JPanel jParent, CtlElement cParent, LinkedList<IntermediatePicture> dNextImages, FilterConfiguration sFilterConfig, ResultFilter cFilterResult)
    {
      dImages=dNextImages;
      // For 4 elements the start index is 3 and the slider range is 0..3.
      iSelectedSubIndex=dNextImages.size()-1;
      this.fc=fc;
      this.jParent=jParent;
      this.cElementParent=cParent;
      this.iElementParentSeriesIdx=cParent.iSelectedSubIndex;
      this.bElementParentSet=true;
      this.bListenerSet=false;
      this.cBackgroundColor=this.getBackground();
      this.cFilterResult=cFilterResult;

      this.setBorder(BorderFactory.createEtchedBorder());
      this.setLayout(new BorderLayout());

      {
        JPanel tmpPanel=new JPanel();
        tmpPanel.setLayout(new BorderLayout());

        tmpPanel.setPreferredSize(new Dimension(60,60));
        this.add(tmpPanel,BorderLayout.WEST);
          // Preview and iteration label follow the last element, while the colour-space label
          // reads the first plane of the first element.
          cPreviewImage=new CtlImagePanel(getZImage(0));
          cPreviewImage.setScale(-1);
          cPreviewImage.setContainer(tmpPanel);
          cPreviewImage.activateRescale();
          tmpPanel.add(cPreviewImage,BorderLayout.CENTER);
          
        jlInfoDimension=new JLabel();
        updateInfoDimension();
        tmpPanel.add(jlInfoDimension,BorderLayout.PAGE_END);
      }

      {
        JPanel tmpPanel=new JPanel();
        tmpPanel.setLayout(new BoxLayout(tmpPanel,BoxLayout.PAGE_AXIS));
        this.add(tmpPanel,BorderLayout.CENTER);
          jFileName=new JLabel();
          jFileName.setText(" ");
          jFileName.setFont(jFileName.getFont().deriveFont(Font.BOLD));
          tmpPanel.add(jFileName);
        jlColorSpace=new JLabel();
          if(dNextImages.get(0).cPicture.get(0).bGreyImage==true)
            jlColorSpace.setText("Farbraum: Graustufen (1 Byte)");
          else
            jlColorSpace.setText("Farbraum: RGB (3 Byte)");
          tmpPanel.add(jlColorSpace);
        JLabel cLabel=new JLabel();
          cLabel.setText("Filter: "+sFilterConfig.sFilterType);
          tmpPanel.add(cLabel);
        JLabel cLabel2=new JLabel();
          cLabel2.setText("Zeitschrittbreite: "+sFilterConfig.sTimeStep);
          tmpPanel.add(cLabel2);
          jIterations=new JLabel();
          jIterations.setText("Iterationen: "+dImages.get(iSelectedSubIndex).sIterationsDone);
          tmpPanel.add(jIterations);
        JLabel cLabel3=new JLabel();
          cLabel3.setText("Sigma: "+sFilterConfig.sSigma);
          tmpPanel.add(cLabel3);
          if(sFilterConfig.bIsotropic)
          {
            JLabel cLabel4=new JLabel();
              cLabel4.setText("Diffusion: "+sFilterConfig.sIsotropicDiffusion);
              tmpPanel.add(cLabel4);
          }
          else
          {
              JLabel cLabel4=new JLabel();
                cLabel4.setText("Rho: "+sFilterConfig.sRho);
                tmpPanel.add(cLabel4);
              JLabel cLabel5=new JLabel();
                cLabel5.setText("Kontrastdiff.: "+sFilterConfig.sAnisotropicContrastDiff);
                tmpPanel.add(cLabel5);
              JLabel cLabel6=new JLabel();
                cLabel6.setText("Normalendiff.: "+sFilterConfig.sAnisotropicNormalDiff);
                tmpPanel.add(cLabel6);
          }
      }

      {
        JPanel tmpPanel=new JPanel();
        tmpPanel.setLayout(new BorderLayout());
        this.add(tmpPanel,BorderLayout.PAGE_END);
          JPanel tmpPanelNavigation=new JPanel();
          tmpPanelNavigation.setLayout(new BorderLayout());
          tmpPanel.add(tmpPanelNavigation,BorderLayout.PAGE_START);
            // Snapping to ticks spaced 1 apart keeps the slider on whole indices; each change
            // reaches stateChanged.
            jSubSelection=new JSlider();
            tmpPanelNavigation.add(jSubSelection,BorderLayout.CENTER);
              jSubSelection.setMinimum(0);
              jSubSelection.setMaximum(dImages.size()-1);
              jSubSelection.setValue(iSelectedSubIndex);
              jSubSelection.setMinorTickSpacing(1);
              jSubSelection.setSnapToTicks(true);
              jSubSelection.setPaintTicks(false);
              jSubSelection.setPaintLabels(false);
              jSubSelection.addChangeListener(this);
            Resource cResourceGotoPicture=new Resource();
            JPanel tmpPanelForCtlImagePanel=new JPanel();
            tmpPanelForCtlImagePanel.setLayout(new BorderLayout());
              // The jump icon panel takes the larger icon side as its height, and 10 more pixels
              // in width for the 5-pixel side borders.
              int iSize=cResourceGotoPicture.getGotoPic().getWidth()>cResourceGotoPicture.getGotoPic().getHeight()?cResourceGotoPicture.getGotoPic().getWidth():cResourceGotoPicture.getGotoPic().getHeight();
              tmpPanelForCtlImagePanel.setPreferredSize(new Dimension(iSize+10,iSize));
              tmpPanelForCtlImagePanel.setBorder(BorderFactory.createEmptyBorder(0,5,0,5));
              CtlImagePanel cImagePanelGotoPicture=new CtlImagePanel(cResourceGotoPicture.getGotoPic());
              cImagePanelGotoPicture.setToolTipText("Zu Index springen");
              cImagePanelGotoPicture.addActionListener(this);
              cImagePanelGotoPicture.setActionCommand("JumpToSubIndex");
              cImagePanelGotoPicture.setScale(1);
              cImagePanelGotoPicture.setContainer(tmpPanelForCtlImagePanel);
            tmpPanelForCtlImagePanel.add(cImagePanelGotoPicture,BorderLayout.PAGE_START);
          tmpPanelNavigation.add(tmpPanelForCtlImagePanel,BorderLayout.WEST);
          JPanel tmpPanelButtons=new JPanel();
          tmpPanelButtons.setLayout(new FlowLayout());

            JButton bButton=new JButton();
            bButton.setText("Entfernen");
            bButton.setActionCommand("Close");
            bButton.addActionListener(this);
            Dimension dButtonSize=bButton.getPreferredSize();
            tmpPanelButtons.add(bButton);
            JButton cButton=new JButton();
            cButton.setText("Speichern");
            cButton.setActionCommand("Save");
            cButton.addActionListener(this);
            if(cButton.getPreferredSize().width>dButtonSize.width)
              dButtonSize=cButton.getPreferredSize();
            tmpPanelButtons.add(cButton);
            JButton dButton=new JButton();
            dButton.setText("Öffnen");
            dButton.setActionCommand("Open");
            dButton.addActionListener(this);
            if(dButton.getPreferredSize().width>dButtonSize.width)
              dButtonSize=dButton.getPreferredSize();
            tmpPanelButtons.add(dButton);
              bButton.setPreferredSize(dButtonSize);
              bButton.setMaximumSize(dButtonSize);
              cButton.setPreferredSize(dButtonSize);
              cButton.setMaximumSize(dButtonSize);
              dButton.setPreferredSize(dButtonSize);
              dButton.setMaximumSize(dButtonSize);
          tmpPanel.add(tmpPanelButtons,BorderLayout.CENTER);
      }

      {
        JPanel tmpPanel=new JPanel();
        tmpPanel.setLayout(new BorderLayout());
        Resource cResourceCmdLine=new Resource();
        int iSize=cResourceCmdLine.getCommandLine().getWidth();
        if(cResourceCmdLine.getCommandLine().getHeight()>iSize)
          iSize=cResourceCmdLine.getCommandLine().getHeight();
        tmpPanel.setPreferredSize(new Dimension(iSize+5,iSize+5));
        tmpPanel.setBorder(BorderFactory.createEmptyBorder(5,0,0,5));
        this.add(tmpPanel,BorderLayout.EAST);
        CtlImagePanel cImPi=new CtlImagePanel(cResourceCmdLine.getCommandLine());
        cImPi.setToolTipText("Technische Fiterdetails anzeigen");
        cImPi.addActionListener(this);
        cImPi.setActionCommand("GetTechnicalInfo");
        cImPi.setScale(1);
        cImPi.setContainer(tmpPanel);
        tmpPanel.add(cImPi,BorderLayout.PAGE_START);
        JPanel tmpPanel2=new JPanel();
        tmpPanel2.setLayout(new BorderLayout());
        tmpPanel2.setBorder(BorderFactory.createEmptyBorder(5,0,0,0));
        tmpPanel.add(tmpPanel2,BorderLayout.CENTER);
          CtlImagePanel cImPi2=new CtlImagePanel(cResourceCmdLine.getColorSpace());
          cImPi2.setToolTipText("Farbraum konvertieren");
          cImPi2.addActionListener(this);
          cImPi2.setActionCommand("ConvertColorSpace");
          cImPi2.setScale(1);
          cImPi2.setContainer(tmpPanel);
          tmpPanel2.add(cImPi2,BorderLayout.PAGE_START);
          JPanel tmpPanel3=new JPanel();
          tmpPanel3.setLayout(new BorderLayout());
          tmpPanel3.setBorder(BorderFactory.createEmptyBorder(5,0,5,0));
          tmpPanel2.add(tmpPanel3,BorderLayout.CENTER);
          cGotoParent=new CtlImagePanel(cResourceCmdLine.getGotoParent());
          cGotoParent.setToolTipText("Elternobjekt anzeigen");
          cGotoParent.addActionListener(this);
          cGotoParent.setActionCommand("GotoParent");
          cGotoParent.setScale(1);
          cGotoParent.setContainer(tmpPanel3);
          tmpPanel3.add(cGotoParent,BorderLayout.PAGE_START);
      }
    }

    /**
     * Reports 3D whenever the current element spans more than one z: the range -2..3 gives 5 > 0
     * and 3D, while 0..0 gives 2D.
     */
    private void updateInfoDimension()
    {
      if(getZMaximum()-getZMinimum()>0)
        jlInfoDimension.setText("    (3D)");
      else
        jlInfoDimension.setText("    (2D)");
    }

    /**
     * Returns the current element's list itself, so a caller that edits it edits this entry.
     */
    public LinkedList<Picture> getLinkedList()
    {
      return dImages.get(iSelectedSubIndex).cPicture;
    }
    
    /**
     * Replaces planes and range of the current element only, and resets its selected z to 0. It
     * requires the list to hold plane z=0, since the name label and preview read list index
     * -iMinimumZ; the range -2..3 reads index 2.
     */
    public void setLinkedList(LinkedList<Picture> cPicture, int iMinimumZ, int iMaximumZ)
    {
      dImages.get(iSelectedSubIndex).cPicture=cPicture;
      dImages.get(iSelectedSubIndex).iMinimumZ=iMinimumZ;
      dImages.get(iSelectedSubIndex).iMaximumZ=iMaximumZ;
      dImages.get(iSelectedSubIndex).iSelectedZ=0;

      // index -iMinimumZ is the plane at z=0
      if(getLinkedList().get(-iMinimumZ).sFileName.equals(""))
        jFileName.setText("  ");
      else
        jFileName.setText(getLinkedList().get(-iMinimumZ).sFileName);
      cPreviewImage.setImage(getLinkedList().get(-iMinimumZ).getImage());
      updateInfoDimension();
    }
    
    /**
     * Minimum and maximum belong to the current series element; other elements may have different
     * ranges.
     */
    public int getZMinimum()
    {
      return dImages.get(iSelectedSubIndex).iMinimumZ;
    }

    public int getZMaximum()
    {
      return dImages.get(iSelectedSubIndex).iMaximumZ;
    }

    public int getZSelected()
    {
      return dImages.get(iSelectedSubIndex).iSelectedZ;
    }

    /**
     * Applies to every series element whose range includes the value, not just the current one, so
     * moving the slider keeps the chosen plane. With ranges 0..4 and -1..1, the value 3 updates
     * only the first element.
     */
    public void setZSelected(int iSelectedZ)
    {
      int i;
      for(i=0;i<dImages.size();i++)
      {
        if(iSelectedZ>=dImages.get(i).iMinimumZ&&iSelectedZ<=dImages.get(i).iMaximumZ)
          dImages.get(i).iSelectedZ=iSelectedZ;
      }
    }

    /**
     * Maps z to list index z minus the minimum z, and gives null out of range. With range -2..3,
     * z=1 reads index 3 and z=-3 returns null.
     */
    public BufferedImage getZImage(int z)
    {
      if(z<getZMinimum()||z>getZMaximum())
        return null;
      return getLinkedList().get(z-getZMinimum()).getImage();
    }
    
    /**
     * Same index mapping and null rule as getZImage, returning the plane's stored name.
     */
    public String getZFileName(int z)
    {
      if(z<getZMinimum()||z>getZMaximum())
        return null;
      return getLinkedList().get(z-getZMinimum()).sFileName;
    }
    
    /**
     * Re-encodes each plane of every series element; the first exception leaves the remaining
     * planes as they are and goes to the caller.
     */
    public void reencodePictures() throws Exception
    {
      int i,j;
      for(i=0;i<dImages.size();i++)
      {
        for(j=0;j<dImages.get(i).cPicture.size();j++)
        {
          dImages.get(i).cPicture.get(j).reencode();
        }
      }
    }

    /**
     * Saves the current element's planes. A 3D element is written as one numbered file per plane,
     * and a 2D element as a single file. The format is taken from the extension and must have an
     * ImageIO writer.
     */
    private void buttonClick_Save()
    {
      // A separate chooser is used, and only the shared chooser's directory is copied into it.
      JFileChooser cFCSaveImage=new JFileChooser();
      cFCSaveImage.setCurrentDirectory(fc.getCurrentDirectory());

      try
      {
        // 0 is JFileChooser.APPROVE_OPTION; cancelling leaves without writing anything.
        if(cFCSaveImage.showSaveDialog(this)==0)
        {
          if(getZMaximum()-getZMinimum()>0)
          {
            String sSelectedFileName=cFCSaveImage.getSelectedFile().getName().trim();

            // Rejects names without a dot and names ending in one, such as "scan" and "scan.".
            if(sSelectedFileName.lastIndexOf('.')<0||sSelectedFileName.lastIndexOf('.')==sSelectedFileName.length()-1)
            {
              JOptionPane.showMessageDialog(this,"Bitte geben Sie einen Dateinamen mit Dateinamenerweiterung an!","Speichern",JOptionPane.INFORMATION_MESSAGE);
            }
            else
            {
              // The extension is taken after the last dot and the base name before it: "vol.tif"
              // gives "tif" and "vol".
              String sFileExtension=sSelectedFileName.substring(sSelectedFileName.lastIndexOf('.')+1, sSelectedFileName.length());
              String sFileName=sSelectedFileName.substring(0, sSelectedFileName.lastIndexOf('.'));
              // An empty iterator means ImageIO has no writer for that format name.
              Iterator<javax.imageio.ImageWriter> cImageWriter=javax.imageio.ImageIO.getImageWritersByFormatName(sFileExtension);
              if(!cImageWriter.hasNext())
              {
                JOptionPane.showMessageDialog(this,"Das Format "+sFileExtension+" ist unbekannt!!","Speichern",JOptionPane.INFORMATION_MESSAGE);
              }
              else
              {
                String sFixAfterIndex="";
                String sFixBeforeIndex="";
                // the index replaces the last underscore if there is one, otherwise it goes before the extension
                if(sFileName.lastIndexOf('_')==-1)
                {
                  // Without an underscore the number goes before the extension: "scan.png" gives
                  // "scan2.png" for number 2.
                  sFixBeforeIndex=sFileName;
                  sFixAfterIndex="."+sFileExtension;
                }
                else
                {
                  // With an underscore the number replaces the last one: "scan_x.png" gives "scan"
                  // and "x.png", so number 2 becomes "scan2x.png".
                  sFixBeforeIndex=sFileName.substring(0,sFileName.lastIndexOf('_'));
                  sFixAfterIndex=sFileName.substring(sFileName.lastIndexOf('_')+1, sFileName.length())+"."+sFileExtension;
                }
                
                String[] sOptionsIndexAlgorithm={"Aufsteigend (durchgehende Indizierung)","Z-Wert der Ebenen"};
                String sStartDirectoryMode=(String)JOptionPane.showInputDialog(this,"<html>Die einzelnen Z-Ebenen des 3D Bildes werden in separaten Dateien gespeichert.<br>Dazu wird dem eingegebenen Dateinamen <b>"+sSelectedFileName+"</b> vor der Erweiterung<br>(bzw. falls vorhanden anstatt des letzten eingegebenen Unterstrichs) eine<br>Nummerierung hinzugefügt. Es muss eines der Nummerierungsschematas<br>ausgewählt werden.</html>","Numerierungsschema auswählen", JOptionPane.QUESTION_MESSAGE,null,sOptionsIndexAlgorithm,sOptionsIndexAlgorithm[0]);
                // A cancelled numbering dialog returns null and reaches the else branch, which
                // leaves without writing.
                if(sStartDirectoryMode!=null)
                {
                  // Option 0 numbers the files 0, 1, 2 and so on; option 1 uses each plane's z
                  // value, so with minimum z -2 the numbers run -2, -1, 0 onwards.
                  int iIndexAlgorithm=0;
                  if(sStartDirectoryMode.equals(sOptionsIndexAlgorithm[0]))
                    iIndexAlgorithm=0;
                  else if(sStartDirectoryMode.equals(sOptionsIndexAlgorithm[1]))
                    iIndexAlgorithm=1;

                  // The folder of the chosen file plus the separator; only the derived numbered
                  // names are written, never the chosen name itself.
                  String sFilePath=cFCSaveImage.getSelectedFile().getParentFile().getPath()+System.getProperty("file.separator");

                  // The first pass only checks which target names exist, so one confirmation
                  // covers the whole batch.
                  String sFilesAlreadyExisting="";
                  int iFilesAlreadyExistingCounter=0;
                  for(int i=0;i<getLinkedList().size();i++)
                  {
                    int iFileNameCounter=0;
                    switch(iIndexAlgorithm)
                    {
                      case 0:
                        iFileNameCounter=i;
                        break;
                      case 1:
                        iFileNameCounter=i+getZMinimum();
                        break;
                    }
                    
                    File cFileTest=new File(sFilePath+sFixBeforeIndex+iFileNameCounter+sFixAfterIndex);
                    if(cFileTest.exists())
                    {
                      // Lists the first nine existing names, adds "..." at the tenth, and ignores
                      // any further ones.
                      iFilesAlreadyExistingCounter++;
                      if(iFilesAlreadyExistingCounter==10)
                        sFilesAlreadyExisting+="...\n";
                      else if(iFilesAlreadyExistingCounter<=10)
                        sFilesAlreadyExisting+=cFileTest.getName()+"\n";
                    }
                  }

                  if(!sFilesAlreadyExisting.equals(""))
                  {
                    int iUserConfirmation=JOptionPane.showConfirmDialog(this,"Die folgenen Dateien existieren bereits:\n"+sFilesAlreadyExisting+"Beim Speichern werden diese überschrieben. Fortfahren?","Speichern",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
                    // 1 is JOptionPane.NO_OPTION; only an explicit No stops the save here.
                    if(iUserConfirmation==1)
                      return;
                  }
                  
                  File cFile=null;
                  // The second pass rebuilds the same names with the same scheme and writes each
                  // plane.
                  for(int i=0;i<getLinkedList().size();i++)
                  {
                    try
                    {
                      int iFileNameCounter=0;
                      switch(iIndexAlgorithm)
                      {
                        case 0:
                          iFileNameCounter=i;
                          break;
                        case 1:
                          iFileNameCounter=i+getZMinimum();
                          break;
                      }
                      cFile=new File(sFilePath+sFixBeforeIndex+iFileNameCounter+sFixAfterIndex);
                      javax.imageio.ImageIO.write(getLinkedList().get(i).getImage(),sFileExtension, cFile);
                      // After a successful write the plane takes the written file name, so later
                      // labels and getZFileName show it.
                      getLinkedList().get(i).sFileName=cFile.getName();
                    }
                    catch(Exception ex)
                    {
                      // A failed plane shows a warning and then asks whether to continue; No stops
                      // the remaining planes but keeps those already written.
                      String msg="Fehler beim Schreiben der Datei\n"+cFile.getName()+"\n Fortfahren?";
                      JOptionPane.showMessageDialog(this,msg,"Speichern",JOptionPane.WARNING_MESSAGE);

                      int iUserConfirmation=JOptionPane.showConfirmDialog(this,msg,"Speichern",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
                      if(iUserConfirmation==1)
                        return;
                    }
                  }
                }
                else
                  return;
                // The label shows the name of plane z=0, which is now the written name if that
                // plane was saved.
                jFileName.setText(getLinkedList().get(-getZMinimum()).sFileName);
              }
            }
          }
          else
          {
            // The 2D branch applies the same extension and format checks without trimming the
            // name, and writes to the chosen file itself.
            String sSelectedFileName=cFCSaveImage.getSelectedFile().getName();

            if(sSelectedFileName.lastIndexOf('.')<0||sSelectedFileName.lastIndexOf('.')==sSelectedFileName.length()-1)
            {
              JOptionPane.showMessageDialog(this,"Bitte geben Sie einen Dateinamen mit Dateinamenerweiterung an!","Speichern",JOptionPane.INFORMATION_MESSAGE);
            }
            else
            {
              String sFileExtension=sSelectedFileName.substring(sSelectedFileName.lastIndexOf('.')+1, sSelectedFileName.length());
              Iterator<javax.imageio.ImageWriter> cImageWriter=javax.imageio.ImageIO.getImageWritersByFormatName(sFileExtension);
              if(!cImageWriter.hasNext())
              {
                JOptionPane.showMessageDialog(this,"Das Format "+sFileExtension+" ist unbekannt!!","Speichern",JOptionPane.INFORMATION_MESSAGE);
              }
              else
              {
                // Overwriting an existing file needs confirmation; No (1) returns without writing.
                if(cFCSaveImage.getSelectedFile().exists())
                {
                  int iUserConfirmation=JOptionPane.showConfirmDialog(this,"Die Datei existiert bereits:\n"+cFCSaveImage.getSelectedFile().getPath()+"\nBeim Speichern wird sie überschrieben. Fortfahren?","Speichern",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
                  if(iUserConfirmation==1)
                    return;
                }
  
                try
                {
                  // Writes the only plane, index 0, and records the full chosen name on it and in
                  // the label.
                  javax.imageio.ImageIO.write(getLinkedList().get(0).getImage(),sFileExtension, cFCSaveImage.getSelectedFile());
                  getLinkedList().get(0).sFileName=sSelectedFileName;
                  jFileName.setText(sSelectedFileName);
                }
                catch(Exception ex)
                {
                  JOptionPane.showMessageDialog(this,"Unbekannter Fehler beim Speichern des Bildes:\n"+ex.getMessage(),"Speichern",JOptionPane.ERROR_MESSAGE);
                }
              }
            }
          }
        }
      }
      catch(Exception ex)
      {
        // Any exception not caught further in, for example from the dialogs or the name handling,
        // ends up here with its message shown.
        JOptionPane.showMessageDialog(this,"Es ist ein unbekannter Fehler aufgetreten:\n"+ex.getMessage(),"Speichern",JOptionPane.ERROR_MESSAGE);
      }
    }

    /**
     * Opening means asking the manager to select this entry; with no listener set nothing happens.
     */
    private void buttonClick_Open()
    {
      if(bListenerSet)
        aListener.actionPerformed(new ActionEvent(this,0,"Clicked"));
    }

    /**
     * A selected (red) element first takes the yellow marker off its parent; an unselected one
     * leaves the parent's colour alone. Every sibling is then told about the removal so
     * children drop their parent link. The cast fails for the glue, and that failure is ignored.
     */
    private void buttonClick_Remove()
    {
      if(bElementParentSet&&getBackground()==Color.RED)
        cElementParent.setSelectedYellow(false);

      // Every component gets the notice, this entry included, which leaves its own state unchanged
      // since it is not its own parent.
      for(int i=0;i<jParent.getComponentCount();i++)
      {
        try
        {
          ((CtlElement)jParent.getComponent(i)).infoElementRemoved(this);
        }
        catch(Exception ex)
        {
        }
      }
      
      // The entry leaves the column before the manager hears "Removed", so a listener that reloads
      // no longer finds it.
      jParent.remove(this);

      jParent.revalidate();
      jParent.repaint();

      if(bListenerSet)
        aListener.actionPerformed(new ActionEvent(this,0,"Removed"));
    }

    /**
     * Builds a panel of the filter run's details and shows it in a popup. It reads cFilterResult,
     * which only the filtered constructors set, and only they add the icon that triggers this.
     */
    private void buttonClick_GetTechnicalInfo()
    {
      JPanel tmpPanel=new JPanel();
      tmpPanel.setLayout(new BoxLayout(tmpPanel,BoxLayout.PAGE_AXIS));
      tmpPanel.setBorder(BorderFactory.createEmptyBorder(15,15,15,15));

      JLabel cLabel=new JLabel();
      cLabel.setFont(cLabel.getFont().deriveFont(Font.BOLD));
      cLabel.setText("Benötigte Zeit:");
      tmpPanel.add(cLabel);
      JLabel cLabel2=new JLabel();
      // Milliseconds are shown as seconds: 2500 ms gives "2.5 s".
      cLabel2.setText((double)(cFilterResult.lMsNeeded)/(double)1000+" s");
      tmpPanel.add(cLabel2);
      tmpPanel.add(Box.createVerticalStrut(10));
      
      JLabel cLabel3=new JLabel();
      cLabel3.setFont(cLabel3.getFont().deriveFont(Font.BOLD));
      cLabel3.setText("Kommandozeile (Filteraufruf):");
      tmpPanel.add(cLabel3);
      JLabel cLabel4=new JLabel();
      cLabel4.setText(cFilterResult.sCommandLine);
      tmpPanel.add(cLabel4);
      tmpPanel.add(Box.createVerticalStrut(10));
      
      JLabel cLabel5=new JLabel();
      cLabel5.setFont(cLabel5.getFont().deriveFont(Font.BOLD));
      cLabel5.setText("Medium für die Kommunikation:");
      tmpPanel.add(cLabel5);
      JLabel cLabel6=new JLabel();
      cLabel6.setText(cFilterResult.sCommunicationMedium);
      tmpPanel.add(cLabel6);
      tmpPanel.add(Box.createVerticalStrut(10));
      
      JLabel cLabel7=new JLabel();
      cLabel7.setFont(cLabel7.getFont().deriveFont(Font.BOLD));
      cLabel7.setText("Format für die Kommunikation:");
      tmpPanel.add(cLabel7);
      JLabel cLabel8=new JLabel();
      cLabel8.setText(cFilterResult.sCommunicationFormat);
      tmpPanel.add(cLabel8);
      tmpPanel.add(Box.createVerticalStrut(10));
      
      JLabel cLabel9=new JLabel();
      cLabel9.setFont(cLabel9.getFont().deriveFont(Font.BOLD));
      cLabel9.setText("An Filter gesendete Daten:");
      tmpPanel.add(cLabel9);
      JLabel cLabel10=new JLabel();
      cLabel10.setText(cFilterResult.sSendDataSize);
      tmpPanel.add(cLabel10);
      tmpPanel.add(Box.createVerticalStrut(10));
      
      JLabel cLabel11=new JLabel();
      cLabel11.setFont(cLabel11.getFont().deriveFont(Font.BOLD));
      cLabel11.setText("Vom Filter empfangene Daten:");
      tmpPanel.add(cLabel11);
      JLabel cLabel12=new JLabel();
      cLabel12.setText(cFilterResult.sReceivedDataSize);
      tmpPanel.add(cLabel12);
      
      new WindowToolTip(this, tmpPanel);
    }


    /**
     * The direction is chosen from the first plane of the first series element, and every plane of
     * every element is converted the same way, so the entry stays in one colour space.
     */
    private void buttonClick_ConvertColorSpace()
    {
      if(dImages.get(0).cPicture.get(0).bGreyImage)
      {
        int iUserConfirmation=JOptionPane.showConfirmDialog(CtlElement.this,"Soll der Farbraum dieses Bildes wirklich von Graustufen nach RGB\nkonvertiert werden?","Farbraum konvertieren",JOptionPane.YES_NO_OPTION);
        // 0 is YES_OPTION; any other answer converts nothing.
        if(iUserConfirmation==0)
        {
          int i,j;
          for(i=0;i<dImages.size();i++)
          {
            for(j=0;j<dImages.get(i).cPicture.size();j++)
            {
              // Drawing the grey plane onto a new TYPE_INT_RGB image copies each grey level into
              // all three channels.
              BufferedImage cNewRGBImage=new BufferedImage(dImages.get(i).cPicture.get(j).getWidth(),dImages.get(i).cPicture.get(j).getHeight(), BufferedImage.TYPE_INT_RGB);
              cNewRGBImage.getGraphics().drawImage(dImages.get(i).cPicture.get(j).getImage(),0,0,null);

              dImages.get(i).cPicture.get(j).setImage(cNewRGBImage);
              dImages.get(i).cPicture.get(j).bGreyImage=false;
            }
          }

          int iColorSpaceCode=0;

          jlColorSpace.setText("Farbraum: RGB (3 Byte)");
          // After conversion the preview shows the current element's selected z.
          cPreviewImage.setImage(getZImage(getZSelected()));
          repaint();

          
          // A red background marks this entry as the selected one. Only then is the manager told,
          // so its listener reloads the converted planes.
          if(getBackground()==Color.RED)
            if(bListenerSet)
              aListener.actionPerformed(new ActionEvent(this,0,"Clicked"));
        }
      }
      else
      {
        // The user chooses the average of the three channels or a single channel; the chosen
        // conversion replaces every plane.
        String[] sOptionsConversion={"(R+G+B) / 3","R-Ebene","G-Ebene","B-Ebene"};
        String sConversion=(String)JOptionPane.showInputDialog(this,"Bitte wählen Sie aus, wie der RGB-Farbraum in ein Graustufenbild konvertiert werden soll.\nDiese Operation kann nicht rückgängig gemacht werden!","Farbraum konvertieren", JOptionPane.QUESTION_MESSAGE,null,sOptionsConversion,sOptionsConversion[0]);

        if(sConversion!=null)
        {
          int i,j;
          // Reused sample buffers: three RGB samples are read and one grey sample is written per
          // pixel.
          int[] iRGB={0,0,0};
          int[] iGrey={0};
          for(i=0;i<dImages.size();i++)
          {
            for(j=0;j<dImages.get(i).cPicture.size();j++)
            {          
              BufferedImage cNewGreyImage=new BufferedImage(dImages.get(i).cPicture.get(j).getWidth(),dImages.get(i).cPicture.get(j).getHeight(), BufferedImage.TYPE_BYTE_GRAY);
              BufferedImage cCopyRGBImage=dImages.get(i).cPicture.get(j).getImage();

              int k,l;
              for(k=0;k<cNewGreyImage.getWidth();k++)
              {
                for(l=0;l<cNewGreyImage.getHeight();l++)
                {
                  cCopyRGBImage.getRaster().getPixel(k,l,iRGB);

                  // With R=200, G=100, B=31 the average is 331/3 = 110 by integer division, while
                  // the single-channel options give 200, 100 or 31.
                  if(sConversion.equals(sOptionsConversion[0]))
                    iGrey[0]=(iRGB[0]+iRGB[1]+iRGB[2])/3;
                  else if(sConversion.equals(sOptionsConversion[1]))
                    iGrey[0]=iRGB[0];
                  else if(sConversion.equals(sOptionsConversion[2]))
                    iGrey[0]=iRGB[1];
                  else if(sConversion.equals(sOptionsConversion[3]))
                    iGrey[0]=iRGB[2];
                  
                  cNewGreyImage.getRaster().setPixel(k, l, iGrey);
                }
              }

              dImages.get(i).cPicture.get(j).setImage(cNewGreyImage);
              dImages.get(i).cPicture.get(j).bGreyImage=true;
            } 
          }

          int iColorSpaceCode=1;
          
          jlColorSpace.setText("Farbraum: Graustufen (1 Byte)");
          cPreviewImage.setImage(getZImage(getZSelected()));
          repaint();

          
          if(getBackground()==Color.RED)
            if(bListenerSet)
              aListener.actionPerformed(new ActionEvent(this,0,"Clicked"));
        }
      }
    }

    /**
     * Restores the parent's series index recorded at creation, which updates the parent's view
     * through its stateChanged. It then selects the parent and scrolls to it. Does nothing once
     * the parent has been removed.
     */
    private void buttonClick_GotoParent()
    {
      if(bElementParentSet)
      {
        if(cElementParent.jSubSelection!=null)
          cElementParent.jSubSelection.setValue(iElementParentSeriesIdx);

        cElementParent.buttonClick_Open();

        // jScrollSpace is the outer panel's column, reachable because this class is an inner
        // class.
        jScrollSpace.scrollRectToVisible(cElementParent.getBounds());
        jScrollSpace.revalidate();
      }
    }

    /**
     * Lists every series element with its iteration label in a single-selection table, and picking
     * a row moves the slider through valueChanged. The popup is anchored at the slider, which
     * exists only in the series constructor, the only one that adds this icon.
     */
    private void buttonClick_JumpToSubIndex()
    {
      JPanel tmpPanel=new JPanel();
      tmpPanel.setLayout(new BoxLayout(tmpPanel,BoxLayout.PAGE_AXIS));
      tmpPanel.setBorder(BorderFactory.createEmptyBorder(15,15,15,15));

      String[] sDefaultTableTitle={"Index","Iteration"};
      String[][] sDefaultTableContent=new String[dImages.size()][2];
      
      for(int i=0;i<dImages.size();i++)
      {
        sDefaultTableContent[i][0]=i+"";
        sDefaultTableContent[i][1]=dImages.get(i).sIterationsDone;
      }
      
      JTable jTable1=new JTable(sDefaultTableContent,sDefaultTableTitle);
      JScrollPane jSPLinks=new JScrollPane(jTable1);
      jTable1.setFillsViewportHeight(true);
      jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      jTable1.getSelectionModel().addListSelectionListener(this);

      jSPLinks.setMaximumSize(new Dimension(300,130));
      jSPLinks.setPreferredSize(new Dimension(300,130));
      tmpPanel.add(jSPLinks);

      new WindowToolTip(jSubSelection, tmpPanel, false);
    }




    /**
     * Dispatches button and icon commands by their action command; unknown commands are ignored.
     */
    public void actionPerformed(ActionEvent ae)
    {
      if("Open".equals(ae.getActionCommand()))
        buttonClick_Open();
      else if("Close".equals(ae.getActionCommand()))
        buttonClick_Remove();
      else if("Save".equals(ae.getActionCommand()))
        buttonClick_Save();
      else if("GetTechnicalInfo".equals(ae.getActionCommand()))
        buttonClick_GetTechnicalInfo();
      else if("ConvertColorSpace".equals(ae.getActionCommand()))
        buttonClick_ConvertColorSpace();
      else if("GotoParent".equals(ae.getActionCommand()))
        buttonClick_GotoParent();
      else if("JumpToSubIndex".equals(ae.getActionCommand()))
        buttonClick_JumpToSubIndex();
    }

    /**
     * When the slider moves, switches the current series element and refreshes the iteration
     * label, dimension tag, name and preview from plane z=0 of the new element. A selected entry
     * then sends "Clicked" so the manager reloads the new planes.
     */
    public void stateChanged(javax.swing.event.ChangeEvent e)
    {
      iSelectedSubIndex=jSubSelection.getValue();
      jIterations.setText("Iterationen: "+dImages.get(iSelectedSubIndex).sIterationsDone);

      updateInfoDimension();

      if(getLinkedList().get(-getZMinimum()).sFileName.equals(""))
        jFileName.setText("  ");
      else
        jFileName.setText(getLinkedList().get(-getZMinimum()).sFileName);
      cPreviewImage.setImage(getLinkedList().get(-getZMinimum()).getImage());

      if(getBackground()==Color.RED)
        if(bListenerSet)
          aListener.actionPerformed(new ActionEvent(this,0,"Clicked"));
    }

    /**
     * Called on every entry when one is removed. Only children of the removed entry react: they
     * hide the go-to-parent icon and drop the link, so later selection or removal no longer
     * touches the removed panel.
     */
    public void infoElementRemoved(CtlElement element)
    {
      if(this.bElementParentSet&&this.cElementParent==element)
      {
        // cGotoParent is non-null here, because only the filtered constructors set a parent and
        // they also create the icon.
        cGotoParent.setVisible(false);

        this.bElementParentSet=false;
        cElementParent=null;

      }
    }

    /**
     * Red marks the selected entry and turns its parent yellow; deselecting restores the default
     * colour on both.
     */
    public void setSelected(boolean bSelected)
    {
      if(bSelected==false)
      {
        this.setBackground(cBackgroundColor);

        if(bElementParentSet)
          cElementParent.setSelectedYellow(false);
      }
      else
      {
        this.setBackground(Color.RED);

        if(bElementParentSet)
          cElementParent.setSelectedYellow(true);
      }

      repaint();
    }

    /**
     * Changes only the colour; children use it to mark or unmark their parent.
     */
    public void setSelectedYellow(boolean bSelectedYellow)
    {
      if(bSelectedYellow==false)
      {
        this.setBackground(cBackgroundColor);
      }
      else
      {
        this.setBackground(Color.YELLOW);
      }

      repaint();
    }

    public void addActionListener(java.awt.event.ActionListener aListener)
    {
      this.aListener=aListener;
      this.bListenerSet=true;

    }

    /**
     * A minimum equal to the preferred size keeps the BoxLayout column from squeezing the entry.
     */
    public Dimension getMinimumSize()
    {
      return this.getPreferredSize();
    }

    /**
     * Preferred height with a huge width lets the column stretch entries across its full width
     * without growing them vertically.
     */
    public Dimension getMaximumSize()
    {
      Dimension tmpDimension=this.getPreferredSize();
      tmpDimension.width=1000000;
      return tmpDimension;
    }

    /**
     * With single selection the maximum index is the chosen row, which becomes the slider value;
     * stateChanged then updates the entry, and focus moves back to the slider.
     */
    public void valueChanged(javax.swing.event.ListSelectionEvent e)
    {
      ListSelectionModel cListSelectionModel=(ListSelectionModel)e.getSource();
      jSubSelection.setValue(cListSelectionModel.getMaxSelectionIndex());
      jSubSelection.requestFocus();
    }    
  }
}
