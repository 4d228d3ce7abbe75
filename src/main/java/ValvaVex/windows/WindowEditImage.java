package ValvaVex.windows;

import ValvaVex.Picture;
import ValvaVex.controls.CtlImagePanel;
import ValvaVex.extern.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedList;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Modal dialog that edits a Z-stack of pictures. It works on its own list and hands the result
 * back through cResult when Ok or Cancel is pressed. Table row r always stands for Z = r +
 * minimum, and callers keep maximum - minimum + 1 equal to the number of pictures.
 */
public class WindowEditImage extends JDialog implements ActionListener, ListSelectionListener {
    private static final long serialVersionUID = 7526471155622776147L;

    // the following variables are made accessible from outside by the ResultEditImage-attribute
    private ResultEditImage cResult; // stores the result that is made accessible

    // references to TableData with the internal won images
    private TableData                   cCopy; // copy of the original data with the manipulated images

    // references to window items
    private JTable                      jTable; // tabel to select planes
    private CtlImagePanel               cPreviewImage; // panel which holds the image
    private JTextField                  jStepCount; // text for set the Z-Translation
    private JScrollPane                 jTablePanel; // the panel with the table
    private JFileChooser fc;

    /** constructor to build a new WindowEditImage object
     *@param frame parent frame for the dialog
     *@param fc reference to the FileChooser
     *@param cPicture list with the images to edit
     *@param iMinimumZ minimum of the Z-Range
     *@param iMaximumZ maximum of the Z-Range
     *@param iSelectedZ the selected Z value
     *@param cResult stores the results that are send back */
    public WindowEditImage(JFrame frame, JFileChooser fc, LinkedList<Picture> cPicture, int iMinimumZ, int iMaximumZ, int iSelectedZ, ResultEditImage cResult) {
        // window properties
        setTitle("Bild bearbeiten");
        setResizable(false);   
        setLayout(new BorderLayout());
        // Application modal, so the setVisible(true) at the end of the constructor blocks until
        // dispose() is called. The constructor therefore only returns after Ok or Cancel has
        // filled cResult, or after the window was closed some other way.
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        this.fc = fc;

        // the main panel
        JPanel jBoxLayout = new JPanel();
        jBoxLayout.setLayout(new BorderLayout());
        jBoxLayout.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        getContentPane().add(jBoxLayout, BorderLayout.CENTER);
        
        // store the result object
        this.cResult = cResult;
        // Reset here so that every way out of the dialog except Ok leaves bConfirm false.
        cResult.bConfirm = false;

        // create a copy of the list with the images
        LinkedList<Picture> cCopyList = new LinkedList<Picture>();
        // The new list holds the same Picture references as the caller's list. Reordering,
        // inserting and removing never touch the caller's list. Edits such as noise replace list
        // entries with new Picture objects instead of changing the existing ones.
        for(int i=0;i<cPicture.size();i++)
            cCopyList.add(cPicture.get(i));

        // create the TableData with the copy of the list
        cCopy = new TableData(cCopyList, iMinimumZ, iMaximumZ);

        // create panel for the Z-List and the preview panel
        JPanel jMiddlePanel = new JPanel();
        jMiddlePanel.setLayout(new BorderLayout());
        jBoxLayout.add(jMiddlePanel, BorderLayout.CENTER);

        // create the Z-List to the left
        jTable = new JTable(cCopy);
        jTable.setFillsViewportHeight(true);
        jTable.setShowGrid(true);
        jTablePanel = new JScrollPane(jTable);
        jTablePanel.setBorder(BorderFactory.createTitledBorder("Z-Achse"));
        jTablePanel.setPreferredSize(new Dimension(200, 250));
        jMiddlePanel.add(jTablePanel, BorderLayout.CENTER);

        // create the preview panel to the right
        JPanel jPreviewPanel = new JPanel();
        jPreviewPanel.setBorder(BorderFactory.createTitledBorder("Vorschau"));
        jMiddlePanel.add(jPreviewPanel, BorderLayout.EAST);
        jPreviewPanel.setLayout(new BorderLayout());
        jPreviewPanel.setPreferredSize(new Dimension(250, 250));
        cPreviewImage = new CtlImagePanel();
        cPreviewImage.setScale(-1);
        cPreviewImage.setContainer(jPreviewPanel);
        jPreviewPanel.add(cPreviewImage, BorderLayout.CENTER);
        
        // set the other functions of the table
        jTable.getSelectionModel().addListSelectionListener(this);
        jTablePanel.setBackground(jPreviewPanel.getBackground());
        // Maps the selected Z to its row, e.g. iSelectedZ 0 with iMinimumZ -3 gives row 3.
        // iMinimumZ <= iSelectedZ <= iMaximumZ is required, because JTable rejects a row outside
        // the table. The listener is registered above first, so this selection already fills the
        // preview.
        jTable.addRowSelectionInterval(iSelectedZ-iMinimumZ, iSelectedZ-iMinimumZ);

        // create the button panel for the bottom
        JPanel jButtonPanel = new JPanel();
        jButtonPanel.setLayout(new BorderLayout());
        jBoxLayout.add(jButtonPanel, BorderLayout.PAGE_END);

        // the buttons above fit left and right
        JPanel jCenter = new JPanel();
        JPanel jEast = new JPanel();
        jButtonPanel.add(jCenter, BorderLayout.CENTER);
        jButtonPanel.add(jEast, BorderLayout.PAGE_END);

        // all jCenter will get the same height
        jCenter.setLayout(new GridLayout(1, 4));

        // panel for the z-displacement
        JPanel jMoveBorder = new JPanel();
        jMoveBorder.setBorder(BorderFactory.createTitledBorder("Verschieben"));
        SpringLayout jSpring = new SpringLayout();
        jMoveBorder.setLayout(jSpring);
        jCenter.add(jMoveBorder);

        // buttons and textfield for the z-displacement
        JButton jTempButton = new JButton();
        jTempButton.setText("Z: -");
        jTempButton.setActionCommand("Z-");
        jTempButton.addActionListener(this);
        jMoveBorder.add(jTempButton);
        jTempButton = new JButton();
        jTempButton.setText("Z: +");
        jTempButton.setActionCommand("Z+");
        jTempButton.addActionListener(this);
        jMoveBorder.add(jTempButton);
        JLabel jTempLabel = new JLabel();
        jTempLabel.setText("Einheiten:");
        jMoveBorder.add(jTempLabel);
        jStepCount = new JTextField();
        jStepCount.setText("1");
        jMoveBorder.add(jStepCount);
        // Two by two grid. The components go in row by row: the two Z buttons, then the label and
        // the step field.
        SpringUtilities.makeCompactGrid(jMoveBorder, 2, 2, // rows, cols
                6, 6, // initX, initY
                6, 6); // xPad, yPad

        // panel to set the position of the Z axis
        JPanel jPositionBox = new JPanel();
        jPositionBox.setBorder(BorderFactory.createTitledBorder("Z-Ursprung"));
        jCenter.add(jPositionBox);

        // button to set the z-origin to a specific layer
        jTempButton = new JButton();
        jTempButton.setText("Z Ursprung setzen");
        jTempButton.setActionCommand("SetOrigin");
        jTempButton.addActionListener(this);
        jPositionBox.add(jTempButton);

        // panel for adding / removing layers
        JPanel jEditPanel = new JPanel();
        jEditPanel.setBorder(BorderFactory.createTitledBorder("Bearbeiten"));
        jEditPanel.setLayout(new BoxLayout(jEditPanel, BoxLayout.PAGE_AXIS));
        jCenter.add(jEditPanel);

        // buttons for removing / adding layers
        JButton jRemoveLayer = new JButton();
        jRemoveLayer.setText("Löschen");
        jRemoveLayer.setActionCommand("Remove");
        jRemoveLayer.addActionListener(this);
        jRemoveLayer.setAlignmentX(0.5f);
        jEditPanel.add(jRemoveLayer);
        JButton jAddLayerUp = new JButton();
        jAddLayerUp.setText("Oberhalb einfügen");
        jAddLayerUp.setActionCommand("AddUp");
        jAddLayerUp.addActionListener(this);
        jAddLayerUp.setAlignmentX(0.5f);
        jEditPanel.add(jAddLayerUp);
        JButton jAddLayerDown = new JButton();
        jAddLayerDown.setText("Unterhalb einfügen");
        jAddLayerDown.setActionCommand("AddDown");
        jAddLayerDown.addActionListener(this);
        jAddLayerDown.setAlignmentX(0.5f);
        jEditPanel.add(jAddLayerDown);

        // panel to include random noise
        JPanel jNoisePanel = new JPanel();
        jNoisePanel.setBorder(BorderFactory.createTitledBorder("Rauschen erzeugen"));
        jNoisePanel.setLayout(new BoxLayout(jNoisePanel, BoxLayout.PAGE_AXIS));
        jCenter.add(jNoisePanel);

        // buttons for the different noise patterns
        JButton jNoiseGray = new JButton();
        jNoiseGray.setText("Grau, Normalverteilt");
        jNoiseGray.setActionCommand("NoiseGrey");
        jNoiseGray.addActionListener(this);
        jNoiseGray.setAlignmentX(0.5f);
        jNoisePanel.add(jNoiseGray);
        // The first picture decides whether the whole list is grey. This needs a non-empty list.
        // The RGB noise button is only offered for colour lists.
        if(cPicture.get(0).bGreyImage==false){
            JButton jNoiseRGB = new JButton();
            jNoiseRGB.setText("RGB, Normalverteilt");
            jNoiseRGB.setActionCommand("NoiseRGB");
            jNoiseRGB.addActionListener(this);
            jNoiseRGB.setAlignmentX(0.5f);
            jNoisePanel.add(jNoiseRGB);
        }
        JButton jNoiseS_P = new JButton();
        jNoiseS_P.setText("Salt & Pepper");
        jNoiseS_P.setActionCommand("NoiseSaltPepper");
        jNoiseS_P.addActionListener(this);
        jNoiseS_P.setAlignmentX(0.5f);
        jNoisePanel.add(jNoiseS_P);

        // the buttons for accepting / canceling the changes
        jEast.setLayout(new BoxLayout(jEast, BoxLayout.LINE_AXIS));
        
        jTempButton = new JButton();
        jTempButton.setText("Markierte speichern");
        jTempButton.setActionCommand("SaveSelection");
        jTempButton.addActionListener(this);
        jEast.add(jTempButton);
        
        jTempButton = new JButton();
        jTempButton.setText("Alle speichern");
        jTempButton.setActionCommand("SaveAll");
        jTempButton.addActionListener(this);
        jEast.add(jTempButton);
        
        jEast.add(Box.createHorizontalGlue());
        
        // add ok and cancel button
        jTempButton = new JButton();
        jTempButton.setText("Ok");
        jTempButton.setActionCommand("Ok");
        jTempButton.addActionListener(this);
        jEast.add(jTempButton);
        jTempButton = new JButton();
        jTempButton.setText("Abbrechen");
        jTempButton.setActionCommand("Cancel");
        jTempButton.addActionListener(this);
        jEast.add(jTempButton);

        // pack the panel for a correct depiction        
        pack();

        // compute center
        Point jCenterp = frame.getLocation();
        jCenterp.x += (frame.getSize().width / 2) - (getPreferredSize().width / 2);
        jCenterp.y += (frame.getSize().height / 2) - (getPreferredSize().height / 2);
        // Places the dialog's centre on the frame's centre, using the size computed by pack().
        // Example: a frame at (100,100) of 800x600 and a dialog of 500x400 give (250,200).
        setLocation(jCenterp);

        // final touches in the display
        setVisible(true);
    }

    /**---------------------------------------- step by step code for buttons goes here ----------------------------------------*/
    /** this function is called if the cancel button is pressed */
    private void buttonClick_Cancel(){
        // Cancel still hands back the edited list and range. Only bConfirm = false tells the
        // caller to discard them, and iSelectedZ is set to 0.
        cResult.bConfirm = false;
        cResult.cNewPicture = cCopy.getPicture();
        cResult.iMaximumZ = cCopy.getZMaximum();
        cResult.iMinimumZ = cCopy.getZMinimum();
        cResult.iSelectedZ = 0;

        dispose();
    }

    /** this function is called if the ok button is pressed */
    private void buttonClick_Ok(){
        cResult.bConfirm = true;
        cResult.cNewPicture = cCopy.getPicture();
        cResult.iMaximumZ = cCopy.getZMaximum();
        cResult.iMinimumZ = cCopy.getZMinimum();
        // The first selected row becomes the Z value handed back. Example: row 3 with minimum -2
        // gives Z 1. With no selection the result is 0.
        int[] iSelectedRows = jTable.getSelectedRows();
        if(iSelectedRows.length==0)
            cResult.iSelectedZ = 0;
        else
            cResult.iSelectedZ = iSelectedRows[0]+cCopy.getZMinimum();

        dispose();
    }

    /** set the z origin to a specific layer */
    private void buttonClick_SetZOrigin(){
        // check if one row is selected
        int[] iSelectedRows = jTable.getSelectedRows();
        // Exactly one row must be selected, because that row is the one that becomes Z = 0.
        if(iSelectedRows.length==0){
            JOptionPane.showMessageDialog(WindowEditImage.this, "Bitte wählen Sie eine Datei aus, die in Z=0 zentriert werden soll.", "Z-Ursprung", JOptionPane.INFORMATION_MESSAGE);
            return;
        }if(iSelectedRows.length>1){
            JOptionPane.showMessageDialog(WindowEditImage.this, "Bitte wählen Sie nur eine Datei aus.", "Z-Ursprung", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // get the new position of the z axis
        int iNewZ = -iSelectedRows[0];

        // set the new z origin
        cCopy.setZMinimum(iNewZ);
        // Shifts the range so the selected row reads Z 0. Example: 5 pictures with row 2 selected
        // give minimum -2 and maximum 2. The pictures keep their order; only the numbering
        // changes.
        cCopy.setZMaximum(iNewZ + cCopy.getPicture().size() - 1);

        // repaint
        jTable.repaint();
    }

    /** this function is called if the move z button up is pressed */
    private void buttonClick_MoveZUp(){
        // get the displacement
        int iDelta = 0;
        // The step must be a positive integer. Non-numeric text or a value of 0 or less only shows
        // a warning.
        try{
            String sTemp = jStepCount.getText();
            iDelta = Integer.parseInt(sTemp);
            if(iDelta<=0)
                throw new Exception();
        }catch (Exception e) {
            JOptionPane.showMessageDialog(WindowEditImage.this, "Der eingegebene Wert für die Verschiebung ist ungültig!", "Verschieben", JOptionPane.WARNING_MESSAGE);
            return;
        }

        // get selected rows
        int[] iSelectedRows = jTable.getSelectedRows();
        if(iSelectedRows.length==0)
            return;

        // getSelectedRows is ascending, so checking the first row is enough. Example: with a step
        // of 2, a selection starting at row 1 is refused because it would land at -1.
        if(iSelectedRows[0]-iDelta<0){
            JOptionPane.showMessageDialog(WindowEditImage.this, "Die Auswahl kann nicht so weit verschoben werden.", "Verschieben", JOptionPane.WARNING_MESSAGE);
            return;
        }

        // get the PictureList
        LinkedList<Picture> jPictureList = cCopy.getPicture();

        // for each selected row of the table
        for(int i=0;i<iSelectedRows.length;i++){
            // swap the picture in the list
            Picture cTemp = jPictureList.get(iSelectedRows[i]);
            // Rows are handled in ascending order. Removing at r and inserting at r - iDelta only
            // shifts indices up to r, so the higher selected rows still to come keep their
            // indices. A picture can jump over unselected neighbours; everything between moves
            // down by one.
            jPictureList.remove(iSelectedRows[i]);
            jPictureList.add(iSelectedRows[i]-iDelta, cTemp);

            // now the row is on another index in the table
            iSelectedRows[i] -= iDelta;
        }

        // finally add the new selection from list
        jTable.clearSelection();
        // The selection is rebuilt on the new positions so that the moved pictures stay selected.
        for(int i=0;i<iSelectedRows.length;i++)
            jTable.addRowSelectionInterval(iSelectedRows[i], iSelectedRows[i]);

        // repaint
        jTable.repaint();
    }

    /** moves the selected layers down */
    private void buttonClick_MoveZDown(){
        // get the displacement
        int iDelta = 0;
        try{
            String sTemp = jStepCount.getText();
            iDelta = Integer.parseInt(sTemp);
            if(iDelta<=0)
                throw new Exception();
        }catch (Exception e) {
            JOptionPane.showMessageDialog(WindowEditImage.this, "Der eingegebene Wert für die Verschiebung ist ungültig!", "Verschieben", JOptionPane.WARNING_MESSAGE);
            return;
        }

        // get selected rows
        int[] iSelectedRows = jTable.getSelectedRows();
        if(iSelectedRows.length==0)
            return;

        // get the PictureList
        LinkedList<Picture> jPictureList = cCopy.getPicture();

        // The last selected row must stay inside the list. Example: 5 pictures with a step of 2
        // allow a last row of at most 2, which moves to 4.
        if(iSelectedRows[iSelectedRows.length-1]>=jPictureList.size()-iDelta){
            JOptionPane.showMessageDialog(WindowEditImage.this, "Die Auswahl kann nicht so weit verschoben werden.", "Verschieben", JOptionPane.WARNING_MESSAGE);
            return;
        }

        // for each selected row of the table, start with the last index
        for(int i=iSelectedRows.length-1;i>=0;i--){
            // swap the picture in the list
            jPictureList.add(iSelectedRows[i]+iDelta+1, jPictureList.get(iSelectedRows[i]));
            // Inserting after the target first and then removing the original shifts the copy back
            // by one. Example: [a,b,c,d,e], c at 2 with a step of 1: insert at 4 gives
            // [a,b,c,d,c,e], remove at 2 gives [a,b,d,c,e]. Working from the last row down means
            // that no earlier selected index is disturbed.
            jPictureList.remove(iSelectedRows[i]);

            // now the row is on another index in the table
            iSelectedRows[i] += iDelta;
        }

        // finally add the new selection from list
        jTable.clearSelection();
        for(int i=0;i<iSelectedRows.length;i++)
            jTable.addRowSelectionInterval(iSelectedRows[i], iSelectedRows[i]);

        // repaint
        jTable.repaint();
    }

    /** remove the selected layers */
    private void buttonClick_Remove(){
        // get selected rows
        int[] iSelectedRows = jTable.getSelectedRows();
        if(iSelectedRows.length==0)
            return; // nothing to do if nothing is selected

        // loop through the rows and erase the pictures
        jTable.clearSelection();
        // The selection is cleared before anything is removed, so none is left pointing at rows
        // that will be gone; the model fires no row events. Rows are removed from the highest
        // index down so that the lower indices still match. removeOneIndex may refuse the last
        // remaining picture.
        for(int i=iSelectedRows.length-1;i>=0;i--)
            removeOneIndex(iSelectedRows[i]);

        // repaint the table
        jTablePanel.revalidate();
        jTable.repaint();
    }

    /** add one layer above selection */
    private void buttonClick_AddUp(){
        // get selected rows
        int[] iSelectedRows = jTable.getSelectedRows();
        if(iSelectedRows.length==0){
            JOptionPane.showMessageDialog(WindowEditImage.this, "Bitte wählen Sie eine Datei aus über der neue Bilder eingefügt werden sollen.", "Oberhalb einfügen", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // New images go in above the first selected row.
        int iInsertIndex = iSelectedRows[0];

        // enable selecting multiple files
        fc.setMultiSelectionEnabled(true);

        // show filechooser
        if (fc.showOpenDialog(WindowEditImage.this) == JFileChooser.APPROVE_OPTION) {
            try {
                // load the images
                File[] aFiles = fc.getSelectedFiles();
                BufferedImage cImage[] = new BufferedImage[aFiles.length];
                String sMessage = "";
                for(int i=0;i<aFiles.length;i++){
                    cImage[i] = ImageIO.read(aFiles[i]);
                    if (cImage[i] == null) {
                        sMessage = sMessage + "   " + aFiles[i].getName() + "\n";
                    }
                }
                // One unreadable file, for which ImageIO.read returned null, aborts the whole
                // batch and nothing is inserted.
                if(sMessage.equals("")==false){
                    JOptionPane.showMessageDialog(WindowEditImage.this, "Die folgenden Dateien konnten nicht geöffnet werden:\n" + sMessage + "Das Format wurde nicht erkannt.", "Oberhalb einfügen", JOptionPane.WARNING_MESSAGE);
                    fc.setMultiSelectionEnabled(false);
                    return;
                }else{
                    // check if the images have the correct dimensions
                    int iImageWidth = cCopy.getPicture().get(0).getWidth();
                    // Every new image must match the size of the first picture in the list. One
                    // mismatch aborts the whole batch.
                    int iImageHeight = cCopy.getPicture().get(0).getHeight();
                    sMessage = "";
                    for(int i=0;i<cImage.length;i++){
                        if(cImage[i].getWidth()!=iImageWidth || cImage[i].getHeight()!=iImageHeight)
                            sMessage = sMessage + "   " + aFiles[i].getName() + "\n";
                    }
                    if(sMessage.equals("")==false){
                        JOptionPane.showMessageDialog(WindowEditImage.this, "Die folgenen Bilder haben nicht die richtigen Abmessungen:\n" + sMessage + "Alle Bilder eines 3D-Bildes müssen die gleichen Abmessungen aufweisen!", "Oberhalb einfügen", JOptionPane.WARNING_MESSAGE);
                        fc.setMultiSelectionEnabled(false);
                        return;
                    }

                    // apply a colour space conversion if necessary
                    // check if colour space is identical
                    boolean bGreyscale = cCopy.getPicture().get(0).bGreyImage;

                    // to ask just once what to do in terms of colour space conversion
                    boolean bAlwaysDo = false;
                    int iConversionType = 0;

                    for(int i=0;i<cImage.length;i++){
                        int iColourSpace = cImage[i].getType();

                        // Every image is also drawn into a TYPE_INT_RGB copy. Its raster gives
                        // three bands (R, G, B) whatever the source type was, and the conversions
                        // below read from it.
                        BufferedImage cTemp = new BufferedImage(cImage[i].getWidth(), cImage[i].getHeight(), BufferedImage.TYPE_INT_RGB);
                        cTemp.getGraphics().drawImage(cImage[i], 0, 0, null);

                        // Only TYPE_BYTE_GRAY counts as greyscale here; any other type is treated
                        // as colour. A mismatch against the list's kind needs a conversion.
                        if(bGreyscale!=(iColourSpace==BufferedImage.TYPE_BYTE_GRAY)){
                            // image has different colour space than the image list
                            if(bAlwaysDo==false){
                                if(bGreyscale){
                                    // user must be asked if image should be converted or not
                                    String[] aMessage = new String[4];
                                    aMessage[0] = "(R+G+B) / 3";
                                    aMessage[1] = "R-Ebene";
                                    aMessage[2] = "G-Ebene";
                                    aMessage[3] = "B-Ebene";

                                    String sInput = (String)JOptionPane.showInputDialog(WindowEditImage.this, "Die Datei " + aFiles[i].getName() + " verwendet einen RGB-Farbraum. Das geladene Bild verwendet jedoch einen\n" +
                                                                                                      "Graustufen-Raum. Soll der Farbraum nach Graustufen konvertiert werden und wenn ja, wie?", "Farbraum konvertieren", JOptionPane.QUESTION_MESSAGE, null, aMessage, aMessage[0]);
                                    // Closing the choice dialog stops the whole insertion and
                                    // nothing is added. After "yes" to the follow-up question,
                                    // later mismatched images reuse iConversionType without asking
                                    // again.
                                    if (sInput == null) {
                                        // user cancels the input
                                        fc.setMultiSelectionEnabled(false);
                                        return;
                                    } else if (sInput.equals(aMessage[0])) {
                                        iConversionType = 0;
                                    } else if (sInput.equals(aMessage[1])) {
                                        iConversionType = 1;
                                    } else if (sInput.equals(aMessage[2])) {
                                        iConversionType = 2;
                                    } else if (sInput.equals(aMessage[3])) {
                                        iConversionType = 3;
                                    }

                                    // ask if all other images should be done the same way as the current one
                                    if(JOptionPane.showConfirmDialog(WindowEditImage.this, "Sollen alle weiteren problematischen Dateien ohne Rückfrage genauso konvertiert werden?", "Farbraum konvertieren", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
                                        bAlwaysDo = true;
                                }else{
                                    // ask user if image should be converted to rgb
                                    if(JOptionPane.showConfirmDialog(WindowEditImage.this, "Die Datei " + aFiles[i].getName() + " verwendet einen Graustufen-Farbraum. Das geladene Bild verwendet jedoch einen\n" +
                                                                                           "RGB-Raum. Soll der Farbraum nach RGB konvertiert werden?", "Farbraum konvertieren", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION){
                                        // user cancels the loading
                                        fc.setMultiSelectionEnabled(false);
                                        return;
                                    }

                                    // ask if all other images should be done the same way as the current one
                                    if(JOptionPane.showConfirmDialog(WindowEditImage.this, "Sollen alle weiteren problematischen Dateien ohne Rückfrage konvertiert werden?", "Farbraum konvertieren", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
                                        bAlwaysDo = true;
                                }
                            }

                            if(bGreyscale){
                                // convert to greyscale
                                cImage[i] = new BufferedImage(cImage[i].getWidth(), cImage[i].getHeight(), BufferedImage.TYPE_BYTE_GRAY);
                                
                                for(int x=0; x < cImage[i].getWidth(); x++){
                                    for(int y=0; y < cImage[i].getHeight(); y++){
                                        int[] iBuffer = null; // allocated by getPixel
                                        int[] iGrey = new int[1]; // greyscale has only one entry

                                        // now we have the colour
                                        iBuffer = cTemp.getRaster().getPixel(x, y, iBuffer);

                                        switch(iConversionType){
                                            // Mode 0 averages the three channels with integer
                                            // division, e.g. (200+100+30)/3 = 110. Modes 1 to 3
                                            // take R, G or B alone.
                                            case 0: iGrey[0] = ( iBuffer[0] + iBuffer[1] + iBuffer[2] ) / 3; break;
                                            case 1: iGrey[0] = iBuffer[0]; break;
                                            case 2: iGrey[0] = iBuffer[1]; break;
                                            case 3: iGrey[0] = iBuffer[2]; break;
                                            default: break;
                                        }

                                        // write the grey value to image
                                        cImage[i].getRaster().setPixel(x, y, iGrey);
                                    }
                                }
                            }else{
                                // convert from greyscale to rgb
                                cImage[i] = cTemp;
                            }
                        }else{
                            // image has same colour space
                            if(bGreyscale==false){
                                // normalize the colour image to int rgb
                                cImage[i] = cTemp;
                            }
                        }
                    }

                    // adjust the min / max of the z-range if necessary
                    if(iInsertIndex+cCopy.getZMinimum()>0){
                        // Inserting each image at the same index from the last file back to the
                        // first keeps the files in their chosen order. When the insertion point
                        // lies above Z 0, only the maximum grows. Rows after the insertion point
                        // then read one Z higher, and the picture at Z 0 keeps Z 0.
                        for(int i=cImage.length-1;i>=0;i--){
                            cCopy.getPicture().add(iInsertIndex, new Picture(cImage[i], aFiles[i].getName(), bGreyscale));
                            cCopy.setZMaximum(cCopy.getZMaximum()+1);
                        }
                    }else{
                        // When the insertion point is at or below Z 0, the minimum drops instead.
                        // The pictures before the insertion point move one Z lower, and the
                        // picture at Z 0 keeps Z 0.
                        for(int i=cImage.length-1;i>=0;i--){
                            cCopy.getPicture().add(iInsertIndex, new Picture(cImage[i], aFiles[i].getName(), bGreyscale));
                            cCopy.setZMinimum(cCopy.getZMinimum()-1);
                        }
                    }

                    // add the inserted images to the selection
                    for(int i=0;i<iSelectedRows.length;i++)
                        iSelectedRows[i] += cImage.length;

                    // now we can reselect the new rows
                    jTable.clearSelection();
                    // The previously selected pictures now sit cImage.length rows further down, so
                    // the shifted indices select the same pictures again.
                    for(int i=0;i<iSelectedRows.length;i++)
                        jTable.addRowSelectionInterval(iSelectedRows[i], iSelectedRows[i]);

                    // repaint
                    jTablePanel.revalidate();
                    jTable.repaint();
                }
            }catch(Exception e){
                JOptionPane.showMessageDialog(WindowEditImage.this, "Es ist ein unbekannter Fehler aufgetreten!", "Oberhalb einfügen", JOptionPane.ERROR_MESSAGE);
            }
        }

        // finally reset the fc
        fc.setMultiSelectionEnabled(false);
    }

    /** add one layer below selection */
    private void buttonClick_AddDown(){
        // get selected rows
        int[] iSelectedRows = jTable.getSelectedRows();
        if(iSelectedRows.length==0){
            JOptionPane.showMessageDialog(WindowEditImage.this, "Bitte wählen Sie eine Datei aus über der neue Bilder eingefügt werden sollen.", "Unterhalb einfügen", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // New images go in below the last selected row.
        int iInsertIndex = iSelectedRows[iSelectedRows.length-1];

        // enable selecting multiple files
        fc.setMultiSelectionEnabled(true);

        // show filechooser
        if (fc.showOpenDialog(WindowEditImage.this) == JFileChooser.APPROVE_OPTION) {
            try {
                // load the images
                File[] aFiles = fc.getSelectedFiles();
                BufferedImage cImage[] = new BufferedImage[aFiles.length];
                String sMessage = "";
                for(int i=0;i<aFiles.length;i++){
                    cImage[i] = ImageIO.read(aFiles[i]);
                    if (cImage[i] == null) {
                        sMessage = sMessage + "   " + aFiles[i].getName() + "\n";
                    }
                }
                if(sMessage.equals("")==false){
                    JOptionPane.showMessageDialog(WindowEditImage.this, "Die folgenden Dateien konnten nicht geöffnet werden:\n" + sMessage + "Das Format wurde nicht erkannt.", "Unterhalb einfügen", JOptionPane.WARNING_MESSAGE);
                    fc.setMultiSelectionEnabled(false);
                    return;
                }else{
                    // check if the images have the correct dimensions
                    int iImageWidth = cCopy.getPicture().get(0).getWidth();
                    int iImageHeight = cCopy.getPicture().get(0).getHeight();
                    sMessage = "";
                    for(int i=0;i<cImage.length;i++){
                        if(cImage[i].getWidth()!=iImageWidth || cImage[i].getHeight()!=iImageHeight)
                            sMessage = sMessage + "   " + aFiles[i].getName() + "\n";
                    }
                    if(sMessage.equals("")==false){
                        JOptionPane.showMessageDialog(WindowEditImage.this, "Die folgenen Bilder haben nicht die richtigen Abmessungen:\n" + sMessage + "Alle Bilder eines 3D-Bildes müssen die gleichen Abmessungen aufweisen!", "Unterhalb einfügen", JOptionPane.WARNING_MESSAGE);
                        fc.setMultiSelectionEnabled(false);
                        return;
                    }

                    // apply a colour space conversion if necessary
                    // check if colour space is identical
                    boolean bGreyscale = cCopy.getPicture().get(0).bGreyImage;

                    // to ask just once what to do in terms of colour space conversion
                    boolean bAlwaysDo = false;
                    int iConversionType = 0;

                    for(int i=0;i<cImage.length;i++){
                        int iColourSpace = cImage[i].getType();

                        BufferedImage cTemp = new BufferedImage(cImage[i].getWidth(), cImage[i].getHeight(), BufferedImage.TYPE_INT_RGB);
                        cTemp.getGraphics().drawImage(cImage[i], 0, 0, null);

                        if(bGreyscale!=(iColourSpace==BufferedImage.TYPE_BYTE_GRAY)){
                            // image has different colour space than the image list
                            if(bAlwaysDo==false){
                                if(bGreyscale){
                                    // user must be asked if image should be converted or not
                                    String[] aMessage = new String[4];
                                    aMessage[0] = "(R+G+B) / 3";
                                    aMessage[1] = "R-Ebene";
                                    aMessage[2] = "G-Ebene";
                                    aMessage[3] = "B-Ebene";

                                    String sInput = (String)JOptionPane.showInputDialog(WindowEditImage.this, "Die Datei " + aFiles[i].getName() + " verwendet einen RGB-Farbraum. Das geladene Bild verwendet jedoch einen\n" +
                                                                                                      "Graustufen-Raum. Soll der Farbraum nach Graustufen konvertiert werden und wenn ja, wie?", "Farbraum konvertieren", JOptionPane.QUESTION_MESSAGE, null, aMessage, aMessage[0]);
                                    if (sInput == null) {
                                        // user cancels the input
                                        fc.setMultiSelectionEnabled(false);
                                        return;
                                    } else if (sInput.equals(aMessage[0])) {
                                        iConversionType = 0;
                                    } else if (sInput.equals(aMessage[1])) {
                                        iConversionType = 1;
                                    } else if (sInput.equals(aMessage[2])) {
                                        iConversionType = 2;
                                    } else if (sInput.equals(aMessage[3])) {
                                        iConversionType = 3;
                                    }

                                    // ask if all other images should be done the same way as the current one
                                    if(JOptionPane.showConfirmDialog(WindowEditImage.this, "Sollen alle weiteren problematischen Dateien ohne Rückfrage genauso konvertiert werden?", "Farbraum konvertieren", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
                                        bAlwaysDo = true;
                                }else{
                                    // ask user if image should be converted to rgb
                                    if(JOptionPane.showConfirmDialog(WindowEditImage.this, "Die Datei " + aFiles[i].getName() + " verwendet einen Graustufen-Farbraum. Das geladene Bild verwendet jedoch einen\n" +
                                                                                           "RGB-Raum. Soll der Farbraum nach RGB konvertiert werden?", "Farbraum konvertieren", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION){
                                        // user cancels the loading
                                        fc.setMultiSelectionEnabled(false);
                                        return;
                                    }

                                    // ask if all other images should be done the same way as the current one
                                    if(JOptionPane.showConfirmDialog(WindowEditImage.this, "Sollen alle weiteren problematischen Dateien ohne Rückfrage konvertiert werden?", "Farbraum konvertieren", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
                                        bAlwaysDo = true;
                                }
                            }

                            if(bGreyscale){
                                // convert to greyscale
                                cImage[i] = new BufferedImage(cImage[i].getWidth(), cImage[i].getHeight(), BufferedImage.TYPE_BYTE_GRAY);
                                
                                for(int x=0; x < cImage[i].getWidth(); x++){
                                    for(int y=0; y < cImage[i].getHeight(); y++){
                                        int[] iBuffer = null; // allocated by getPixel
                                        int[] iGrey = new int[1]; // greyscale has only one entry

                                        // now we have the colour
                                        iBuffer = cTemp.getRaster().getPixel(x, y, iBuffer);

                                        switch(iConversionType){
                                            case 0: iGrey[0] = ( iBuffer[0] + iBuffer[1] + iBuffer[2] ) / 3; break;
                                            case 1: iGrey[0] = iBuffer[0]; break;
                                            case 2: iGrey[0] = iBuffer[1]; break;
                                            case 3: iGrey[0] = iBuffer[2]; break;
                                            default: break;
                                        }

                                        // write the grey value to image
                                        cImage[i].getRaster().setPixel(x, y, iGrey);
                                    }
                                }
                            }else{
                                // convert from greyscale to rgb
                                cImage[i] = cTemp;
                            }
                        }else{
                            // image has same colour space
                            if(bGreyscale==false){
                                // normalize the colour image to int rgb
                                cImage[i] = cTemp;
                            }
                        }
                    }

                    // adjust the min / max of the z-range if necessary
                    if(iInsertIndex+cCopy.getZMinimum()>=0){
                        // The images go right after the last selected row. With that row at Z 0 or
                        // above, the origin picture comes before the insertion point and only the
                        // maximum grows. Example: last row Z 2 with 3 new files gives a maximum 3
                        // higher.
                        iInsertIndex += 1;
                        for(int i=cImage.length-1;i>=0;i--){
                            cCopy.getPicture().add(iInsertIndex, new Picture(cImage[i], aFiles[i].getName(), bGreyscale));
                            cCopy.setZMaximum(cCopy.getZMaximum()+1);
                        }
                    }else{
                        // With the last selected row below Z 0, the minimum drops by one per
                        // image. This keeps the origin picture and everything after it at its Z.
                        iInsertIndex += 1;
                        for(int i=cImage.length-1;i>=0;i--){
                            cCopy.getPicture().add(iInsertIndex, new Picture(cImage[i], aFiles[i].getName(), bGreyscale));
                            cCopy.setZMinimum(cCopy.getZMinimum()-1);
                        }
                    }

                    // the selection stays the same
                    jTable.clearSelection();
                    // Insertion happens after every selected row, so the old indices still name
                    // the same pictures.
                    for(int i=0;i<iSelectedRows.length;i++)
                        jTable.addRowSelectionInterval(iSelectedRows[i], iSelectedRows[i]);

                    // repaint
                    jTablePanel.revalidate();
                    jTable.repaint();
                }
            }catch(Exception e){
                JOptionPane.showMessageDialog(WindowEditImage.this, "Es ist ein unbekannter Fehler aufgetreten!", "Unterhalb einfügen", JOptionPane.ERROR_MESSAGE);
            }
        }

        // finally set the fc
        fc.setMultiSelectionEnabled(false);
    }

    /** add grey noise with normal distribution to image */
    private void buttonClick_NoiseGreyNormal(){
        // get the selected rows
        int[] iSelectedRows = jTable.getSelectedRows();
        if(iSelectedRows.length==0){
            JOptionPane.showMessageDialog(WindowEditImage.this, "Bitte wählen Sie mindestens ein Bild aus.", "Rauschen: Grau, Normalverteilt", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // show message box to user to get the variance for the noise
        String sInput = (String)JOptionPane.showInputDialog(WindowEditImage.this, "Bitte geben Sie die Varianz für die Normalverteilung an", "Rauschen: Grau, Normalverteilt", JOptionPane.QUESTION_MESSAGE, null, null, "25");
        if (sInput != null) {
            double dVariance = 25.0d;
            try {
                dVariance = Double.parseDouble(sInput);
                if (dVariance < 0) {
                    throw new Exception();
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(WindowEditImage.this, "Der eingegebene Wert ist ungültig!", "Rauschen: Grau, Normalverteilt", JOptionPane.WARNING_MESSAGE);
                return;
            }

            // for all selected images do the same
            for(int i=0;i<iSelectedRows.length;i++){
                // work on a copy of the selected picture with the same image type
                BufferedImage cTemp = new BufferedImage(cCopy.getPicture().get(iSelectedRows[i]).getWidth(), cCopy.getPicture().get(iSelectedRows[i]).getHeight(), cCopy.getPicture().get(iSelectedRows[i]).getType());
                cTemp.getGraphics().drawImage(cCopy.getPicture().get(iSelectedRows[i]).getImage(), 0, 0, null);

                // get the number of bytes
                int iNumberOfBytes = 1;
                // The first picture decides the channel count for all selected pictures; the list
                // is assumed to be uniform.
                if (cCopy.getPicture().get(0).bGreyImage) {
                    iNumberOfBytes = 1;
                } else {
                    iNumberOfBytes = 3;
                }

                // add noise to image
                int[] iComponents = new int[3];

                for (int x = 0; x < cTemp.getWidth(); x++) {
                    for (int y = 0; y < cTemp.getHeight(); y++) {
                        // get the pixel and apply noise
                        iComponents = cTemp.getRaster().getPixel(x, y, iComponents);
                        // One noise value per pixel is added to every channel, so a colour pixel
                        // gets brighter or darker as a whole.
                        int iNoise = (int)randomNormalDistribution(0, Math.sqrt(dVariance)); // add or subtract noise value for all connected pixels
                        for (int j = 0; j < iNumberOfBytes; j++) {
                            // The noise was cut to an int toward zero (e.g. -0.7 becomes 0). The
                            // sum is clamped to 0..255.
                            iComponents[j] = iComponents[j] + iNoise;

                            // saturate
                            if (iComponents[j] < 0) {
                                iComponents[j] = 0;
                            }
                            if (iComponents[j] > 255) {
                                iComponents[j] = 255;
                            }
                        }

                        // write pixel to raster data of cTemp
                        cTemp.getRaster().setPixel(x, y, iComponents);
                    }
                }

                // adjust the picture in the cCopy.getPicture()
                cCopy.getPicture().set(iSelectedRows[i], new Picture(cTemp, cCopy.getPicture().get(iSelectedRows[i]).sFileName, cCopy.getPicture().get(iSelectedRows[i]).bGreyImage));
            }

            // The preview is only refreshed for a single selection, because a multiple selection
            // shows no image anyway.
            if (iSelectedRows.length==1) {
                cPreviewImage.setImage(cCopy.getPicture().get(iSelectedRows[0]).getImage());
            }
        }
    }

    /** add RGB noise with normal distribution to image */
    private void buttonClick_NoiseRGBNormal(){
        // check if RGB Image, nothing to do otherwise
        if(cCopy.getPicture().get(0).bGreyImage==true)
            return;


        // get the selected rows
        int[] iSelectedRows = jTable.getSelectedRows();
        if(iSelectedRows.length==0){
            JOptionPane.showMessageDialog(WindowEditImage.this, "Bitte wählen Sie mindestens ein Bild aus.", "Rauschen: RGB, Normalverteilt", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // show message box to user to get the variance for the noise
        String sInput = (String)JOptionPane.showInputDialog(WindowEditImage.this, "Bitte geben Sie die Varianz für die Normalverteilung an", "Rauschen: RGB, Normalverteilt", JOptionPane.QUESTION_MESSAGE, null, null, "25");
        if (sInput != null) {
            double dVariance = 25.0d;
            try {
                dVariance = Double.parseDouble(sInput);
                if (dVariance < 0) {
                    throw new Exception();
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(WindowEditImage.this, "Der eingegebene Wert ist ungültig!", "Rauschen: RGB, Normalverteilt", JOptionPane.WARNING_MESSAGE);
                return;
            }

            // for all selected images do the same
            for(int i=0;i<iSelectedRows.length;i++){
                // work on a copy of the selected picture with the same image type
                BufferedImage cTemp = new BufferedImage(cCopy.getPicture().get(iSelectedRows[i]).getWidth(), cCopy.getPicture().get(iSelectedRows[i]).getHeight(), cCopy.getPicture().get(iSelectedRows[i]).getType());
                cTemp.getGraphics().drawImage(cCopy.getPicture().get(iSelectedRows[i]).getImage(), 0, 0, null);

                // get the number of bytes
                int iNumberOfBytes = 3;

                // add noise to image
                int[] iComponents = new int[3];

                for (int x = 0; x < cTemp.getWidth(); x++) {
                    for (int y = 0; y < cTemp.getHeight(); y++) {
                        // get the pixel and apply noise
                        iComponents = cTemp.getRaster().getPixel(x, y, iComponents);
                        for (int j = 0; j < iNumberOfBytes; j++) {
                            // Each channel gets its own noise value here, unlike the grey variant,
                            // so colours shift as well.
                            iComponents[j] = iComponents[j] + (int)randomNormalDistribution(0, Math.sqrt(dVariance));

                            // saturate
                            if (iComponents[j] < 0) {
                                iComponents[j] = 0;
                            }
                            if (iComponents[j] > 255) {
                                iComponents[j] = 255;
                            }
                        }

                        // write pixel to raster data of cTemp
                        cTemp.getRaster().setPixel(x, y, iComponents);
                    }
                }

                // adjust the picture in the cCopy.getPicture()
                cCopy.getPicture().set(iSelectedRows[i], new Picture(cTemp, cCopy.getPicture().get(iSelectedRows[i]).sFileName, cCopy.getPicture().get(iSelectedRows[i]).bGreyImage));
            }

            if (iSelectedRows.length==1) {
                cPreviewImage.setImage(cCopy.getPicture().get(iSelectedRows[0]).getImage());
            }
        }
    }

    /** add salt & pepper noise to image */
    private void buttonClick_NoiseSaltPepper(){
        // get the selected rows
        int[] iSelectedRows = jTable.getSelectedRows();
        if(iSelectedRows.length==0){
            JOptionPane.showMessageDialog(WindowEditImage.this, "Bitte wählen Sie mindestens ein Bild aus.", "Salt & Pepper Rauschen", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // show message box to user to get percentage of noise to add to image
        String sInput = (String)JOptionPane.showInputDialog(WindowEditImage.this, "Bitte geben Sie an, wie viel Prozent der Bildpixel ungefähr verrauscht werden sollen.", "Salt & Pepper Rauschen", JOptionPane.QUESTION_MESSAGE, null, null, "25");
        if (sInput != null) {
            int iNoiseDensity = 25;
            try {
                iNoiseDensity = Integer.parseInt(sInput);
                // Only 1 to 99 percent is accepted.
                if (iNoiseDensity <= 0 || iNoiseDensity >= 100) {
                    throw new Exception();
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(WindowEditImage.this, "Der eingegebene Wert ist ungültig!", "Salt & Pepper Rauschen", JOptionPane.WARNING_MESSAGE);
                return;
            }

            // get the number of bytes
            int iNumberOfBytes = 1;
            if (cCopy.getPicture().get(0).bGreyImage) {
                iNumberOfBytes = 1;
            } else {
                iNumberOfBytes = 3;
            }

            // for all selected images do the same
            for(int i=0;i<iSelectedRows.length;i++){
                // work on a copy of the selected picture with the same image type
                BufferedImage cTemp = new BufferedImage(cCopy.getPicture().get(iSelectedRows[i]).getWidth(), cCopy.getPicture().get(iSelectedRows[i]).getHeight(), cCopy.getPicture().get(iSelectedRows[i]).getType());
                cTemp.getGraphics().drawImage(cCopy.getPicture().get(iSelectedRows[i]).getImage(), 0, 0, null);

                // compute the number of pixels to deny
                int iNumberOfOverwrittenPixels = iNoiseDensity * (cTemp.getWidth()*cTemp.getHeight()) / 100;
                int[] iComponents = new int[iNumberOfBytes];
                for(int j=0;j<iNumberOfOverwrittenPixels;j++){
                    // compute x and y position
                    int x = (int)(Math.random()*cTemp.getWidth());
                    int y = (int)(Math.random()*cTemp.getHeight());

                    // modify the pixel at x,y
                    if(Math.random()>0.5){
                        // make the pixel completly black
                        for(int k=0;k<iNumberOfBytes;k++)
                            iComponents[k] = 0;
                    } else {
                        // make the pixel completly white
                        for(int k=0;k<iNumberOfBytes;k++)
                            iComponents[k] = 255;
                    }

                    // write pixel to raster data of cTemp
                    cTemp.getRaster().setPixel(x, y, iComponents);
                }

                // adjust the picture in the cCopy.getPicture()
                cCopy.getPicture().set(iSelectedRows[i], new Picture(cTemp, cCopy.getPicture().get(iSelectedRows[i]).sFileName, cCopy.getPicture().get(iSelectedRows[i]).bGreyImage));
            }
        }

        if (iSelectedRows.length==1) {
            cPreviewImage.setImage(cCopy.getPicture().get(iSelectedRows[0]).getImage());
        }
    }

    /** generates a uniformly distributed random value
     *@param dMin minimal value
     *@param dMax maximum value
     *@return the random value */
    private double randomEqualDistribution(double dMin, double dMax){
       // Math.random() is in [0,1), so the result lies in [dMin, dMax).
       return dMin + ( dMax - dMin)*Math.random();
    }

    /** generates a new random value according to the normal distribution
     * @param iMean is the mean of the normal distribution
     * @param dSigma is the parameter sigma of the normal distribution
     * @return the random value which is normal distributed */
    private double randomNormalDistribution(int iMean, double dSigma){
        // Polar method. Points outside the unit circle are rejected, and s == 0 is rejected too,
        // since log(0) would be infinite. Only one of the two possible normal values is used.
        double u,v,s;
        do{
            // generate a random value which is uniform distributed on [-1,1]
            u = randomEqualDistribution(-1,1);
            v = randomEqualDistribution(-1,1);
            // check that u^2 + v^2 smaller 1
            s = (u*u) + (v*v);
        }while(s>1 || s==0);
        //transform the uniform distributed value to a normal distributed
        return ( iMean + (dSigma * (u * Math.sqrt(-2*Math.log(s)/s)) ) );
    }

    /** Saves the selection/all pictures to disk
     *@param iSelectionType 0 for selection or 1 for all pictures */
    private void buttonClick_Save(int iSelectionType){
        // get the selected rows
        int[] iSelectedRows = null;

        // check if selection type is selection
        if(iSelectionType==0){
            // save just selected files
            iSelectedRows = jTable.getSelectedRows();
            if(iSelectedRows.length==0){
                JOptionPane.showMessageDialog(WindowEditImage.this, "Bitte wählen Sie mindestens ein Bild aus.", "Speichern", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        }else{
            // save all together
            iSelectedRows = new int[cCopy.getPicture().size()];
            for(int i=0;i<cCopy.getPicture().size();i++)
                iSelectedRows[i] = i;
        }

        // create a new instance of the JFileChooser
        JFileChooser cFileChooser = new JFileChooser();
        // A separate chooser starts in fc's directory and leaves fc's own settings untouched.
        cFileChooser.setCurrentDirectory(fc.getCurrentDirectory());

        String sMessage; // used for error messages

        if(iSelectedRows.length>1){
            // save multiple files
            if(cFileChooser.showSaveDialog(WindowEditImage.this) == JFileChooser.APPROVE_OPTION){
                // get the filename and extracht from extension
                String sFilename = cFileChooser.getSelectedFile().getName().trim();
                // A name without a dot or ending in a dot is refused, e.g. "scan" or "scan.". The
                // text after the last dot is taken as the ImageIO format name.
                if(sFilename.lastIndexOf('.')<0 || sFilename.lastIndexOf('.') == sFilename.length()-1){
                    JOptionPane.showMessageDialog(WindowEditImage.this, "Bitte geben Sie einen Dateinamen mit Dateinamenerweiterung an!", "Speichern", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                String sExtension = sFilename.substring(sFilename.lastIndexOf('.') + 1, sFilename.length());
                sFilename = sFilename.substring(0, sFilename.lastIndexOf('.')); // from now one it is the filename

                // now test if we can write the file
                if(!ImageIO.getImageWritersByFormatName(sExtension).hasNext()){
                    JOptionPane.showMessageDialog(WindowEditImage.this, "Das Format " + sExtension + " ist unbekannt!!", "Speichern", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }

                // if an underscore exists the index replaces the last underscore, otherwise it is put before the extension
                String sFilePrefix;
                String sFileSuffix;
                // The index replaces the last underscore, and the text after it follows the index.
                // Example: "slice_a.png" gives "slice3a.png", and "scan.png" gives "scan3.png".
                if(sFilename.lastIndexOf('_')==-1){
                    sFilePrefix = sFilename;
                    sFileSuffix = "." + sExtension;
                }else{
                    sFilePrefix = sFilename.substring(0, sFilename.lastIndexOf('_'));
                    sFileSuffix = sFilename.substring(sFilename.lastIndexOf('_')+1, sFilename.length()) + "." + sExtension;
                }

                // ask the user how the images should be numerated
                String[] aIndexing = new String[3];
                aIndexing[0] = "Aufsteigend (durchgehende Indizierung)";
                aIndexing[1] = "Aufsteigend (Indizes der markierten Ebenen)";
                aIndexing[2] = "Z-Wert der markierten Ebenen";
                String sIndexing = (String)JOptionPane.showInputDialog(WindowEditImage.this, "<html>Die einzelnen Z-Ebenen des 3D Bildes werden in separaten Dateien gespeichert.<br>" +
                                                                                "Dazu wird dem eingegebenen Dateinamen <b>" + sFilename + "." + sExtension + "</b> vor der Erweiterung<br>" +
                                                                                "(bzw. falls vorhanden anstatt des letzten eingegebenen Unterstrichs) eine<br>" +
                                                                                "Nummerierung hinzugefügt. Es muss eines der Nummerierungsschematas<br>" +
                                                                                "ausgewählt werden." +
                                                                                "</html>", "Numerierungsschema auswählen", JOptionPane.QUESTION_MESSAGE, null, aIndexing, aIndexing[0]);
                // Example for rows 1 and 3 selected with minimum -2: scheme 0 numbers them 0 and
                // 1, scheme 1 numbers them 1 and 3, scheme 2 numbers them -1 and 1. Z values can
                // be negative and then show up as "-1" in the name.
                int iIndexingType = 0;
                if (sIndexing == null) {
                    // user cancels the input
                    return;
                } else if (sIndexing.equals(aIndexing[0])) {
                    iIndexingType = 0;
                } else if (sIndexing.equals(aIndexing[1])) {
                    iIndexingType = 1;
                } else if (sIndexing.equals(aIndexing[2])) {
                    iIndexingType = 2;
                }

                // check if files already exist
                sMessage = "";
                // The path is built by string concatenation with the platform separator. It must
                // give the same names as the write loop below, which repeats the same indexing.
                String sPath = cFileChooser.getSelectedFile().getParentFile().getPath() + System.getProperty("file.separator");

                int iFileCounter = 0;
                for(int i=0;i<iSelectedRows.length;i++){
                    int iFileIndex=0;
                    switch(iIndexingType){
                        case 0: iFileIndex = i; break; // 0,1,2,3,4,5
                        case 1: iFileIndex = iSelectedRows[i]; break; // 0,1,2,3,4,5 or everything except the ones that do not belong to our selected rows
                        case 2: iFileIndex = iSelectedRows[i]+cCopy.getZMinimum(); break;
                    }

                    File cFile = new File(sPath + sFilePrefix + iFileIndex + sFileSuffix);
                    if(cFile.exists()){
                        iFileCounter++;
                        // At most nine existing names are listed, and a tenth adds "..."; further
                        // ones are counted silently. Any existing file leads to one overwrite
                        // question for the whole batch.
                        if(iFileCounter==10){
                            sMessage += "...\n";
                        }else{
                            if(iFileCounter<=10)
                                sMessage = sMessage + cFile.getName() + "\n";
                        }
                    }
                }
                if(sMessage.equals("")==false){
                    // show the error message

                    if (JOptionPane.showConfirmDialog(WindowEditImage.this, "Die folgenen Dateien existieren bereits:\n" + sMessage + 
                                                  "Beim Speichern werden diese überschrieben. Fortfahren?", "Speichern",
                                                  JOptionPane.YES_NO_OPTION,
                                                  JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION){
                        return;
                    }
                }

                // now jet another loop to save the files
                File file = null;
                for(int i=0;i<iSelectedRows.length;i++){
                    try{
                        int iFileIndex=0;
                        switch(iIndexingType){
                            case 0: iFileIndex = i; break; // 0,1,2,3,4,5
                            case 1: iFileIndex = iSelectedRows[i]; break; // 0,1,2,3,4,5 or everything except the ones that do not belong to our selected rows
                            case 2: iFileIndex = iSelectedRows[i]+cCopy.getZMinimum(); break;
                        }

                        // create the file name
                        file = new File(sPath + sFilePrefix + iFileIndex + sFileSuffix);
                        
                        // write the file
                        ImageIO.write(cCopy.getPicture().get(iSelectedRows[i]).getImage(), sExtension, file);

                        // convert the picture into a flat copy to correct the filename
                        Picture cFlatCopy = cCopy.getPicture().get(iSelectedRows[i]).getFlatCopy();
                        // After a successful write the list entry is replaced by a copy that
                        // carries the written file name, so the table shows the new name.
                        cFlatCopy.sFileName = file.getName();
                        cCopy.getPicture().set(iSelectedRows[i], cFlatCopy);
                    }catch(Exception e){
                        sMessage = "Fehler beim Schreiben der Datei\n" + file.getName() + "\n Fortfahren?";
                        JOptionPane.showMessageDialog(WindowEditImage.this, sMessage, "Speichern", JOptionPane.WARNING_MESSAGE);
                        // After a failed write the user decides whether the remaining files are
                        // still written. Files already written stay.
                        if (JOptionPane.showConfirmDialog(WindowEditImage.this, sMessage, "Speichern",
                                                  JOptionPane.YES_NO_OPTION,
                                                  JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION){
                            return;
                        }
                    }
                }

                // repaint
                jTable.repaint();
            }
        }else{
            // save only one image
            if(cFileChooser.showSaveDialog(WindowEditImage.this) == JFileChooser.APPROVE_OPTION){
                // get the filename and extracht from extension
                String sFilename = cFileChooser.getSelectedFile().getName().trim();
                if(sFilename.lastIndexOf('.')<0 || sFilename.lastIndexOf('.') == sFilename.length()-1){
                    JOptionPane.showMessageDialog(WindowEditImage.this, "Bitte geben Sie einen Dateinamen mit Dateinamenerweiterung an!", "Speichern", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                String sExtension = sFilename.substring(sFilename.lastIndexOf('.') + 1, sFilename.length());

                // now test if we can write the file
                if(!ImageIO.getImageWritersByFormatName(sExtension).hasNext()){
                    JOptionPane.showMessageDialog(WindowEditImage.this, "Das Format " + sExtension + " ist unbekannt!!", "Speichern", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }

                // Overwrite confirmation for the single file.
                if(cFileChooser.getSelectedFile().exists()){
                    // show error message and let the user decide
                    
                    sMessage = "Die Datei existiert bereits:\n" + cFileChooser.getSelectedFile().getPath() + "\n" +
                                      "Beim Speichern wird sie überschrieben. Fortfahren?";
                    if (JOptionPane.showConfirmDialog(WindowEditImage.this, sMessage, "Speichern",
                                                  JOptionPane.YES_NO_OPTION,
                                                  JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION){
                        return;
                    }
                }

                try{
                    // write the image
                    ImageIO.write(cCopy.getPicture().get(iSelectedRows[0]).getImage(), sExtension, cFileChooser.getSelectedFile());

                    // convert the picture into a flat copy to correct the filename
                    Picture cFlatCopy = cCopy.getPicture().get(iSelectedRows[0]).getFlatCopy();
                    // Stores the trimmed name including its extension.
                    cFlatCopy.sFileName = sFilename;
                    cCopy.getPicture().set(iSelectedRows[0], cFlatCopy);
                }catch(Exception e){
                    JOptionPane.showMessageDialog(WindowEditImage.this, "Unbekannter Fehler beim Speichern des Bildes.", "Speichern", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // repaint
                jTable.repaint();
            }
        }
    }

    /** this function removes the picture at a specific row position in the table and takes care about the z origin
     *@param iRow index of the picture in the list, by which the picture should be removed */
    private void removeOneIndex(int iRow){
        // check if there is more than one picture on the display
        int iMinimum = cCopy.getZMinimum();
        int iMaximum = cCopy.getZMaximum();

        // The last remaining picture can never be removed, so at least one plane is always left.
        if(iMaximum-iMinimum==0){
            JOptionPane.showMessageDialog(WindowEditImage.this, "Das Bild kann nicht gelöscht werden, da auf der Z-Achse stets mindestens ein Bild vorhanden sein muss.", "Bild auf Z-Achse entfernen", JOptionPane.WARNING_MESSAGE);
            return;
        }

        int iZIndex = iRow+cCopy.getZMinimum();
        if(iZIndex<iMinimum || iZIndex>iMaximum)
            return; // should never happen

        // Since iZIndex is iRow + iMinimum, this is iRow again.
        int iIndex = iZIndex - iMinimum; // the index of the picture in the list

        // Removing above Z 0 lowers the maximum, so the planes after it move one Z down. Removing
        // below Z 0 raises the minimum, so the planes before it move one Z up. Either way the
        // picture at Z 0 keeps Z 0.
        if(iZIndex>0){
            cCopy.getPicture().remove(iIndex);
            iMaximum--;
        }else if(iZIndex<0){
            cCopy.getPicture().remove(iIndex);
            iMinimum++;
        }else{
            // When the origin plane itself is removed, the next plane becomes Z 0 if one exists,
            // otherwise the previous one. The check above guarantees that one of the two branches
            // applies.
            if(iMaximum>0){ // we do not know yet which way is cheaper
                cCopy.getPicture().remove(iIndex);
                iMaximum--;
            }else if(iMinimum<0){
                cCopy.getPicture().remove(iIndex);
                iMinimum++;

                System.out.println("yo");
            }
        }

        // no go back and adjust the min and max z reference
        cCopy.setZMinimum(iMinimum);
        cCopy.setZMaximum(iMaximum);
    }

    /**---------------------------------------- this function waits for a click on a button ----------------------------------------*/
    public void actionPerformed(ActionEvent e) {
        // Dispatches on the action command strings set in the constructor. "Z-" moves the
        // selection toward lower rows and Z, and "Z+" toward higher ones.
        if( "Cancel".equals(e.getActionCommand()) ) buttonClick_Cancel();
        else if( "Ok".equals(e.getActionCommand()) ) buttonClick_Ok();
        else if( "SetOrigin".equals(e.getActionCommand()) ) buttonClick_SetZOrigin();
        else if( "Z-".equals(e.getActionCommand()) ) buttonClick_MoveZUp();
        else if( "Z+".equals(e.getActionCommand()) ) buttonClick_MoveZDown();
        else if( "Remove".equals(e.getActionCommand()) ) buttonClick_Remove();
        else if( "AddUp".equals(e.getActionCommand()) ) buttonClick_AddUp();
        else if( "AddDown".equals(e.getActionCommand()) ) buttonClick_AddDown();
        else if( "NoiseGrey".equals(e.getActionCommand()) ) buttonClick_NoiseGreyNormal();
        else if( "NoiseRGB".equals(e.getActionCommand()) ) buttonClick_NoiseRGBNormal();
        else if( "NoiseSaltPepper".equals(e.getActionCommand()) ) buttonClick_NoiseSaltPepper();
        else if( "SaveSelection".equals(e.getActionCommand()) ) buttonClick_Save(0);
        else if( "SaveAll".equals(e.getActionCommand()) ) buttonClick_Save(1);
    }

    /**---------------------------------------- this function is triggered by the selection in the table by the user ----------------------------------------*/
    public void valueChanged(ListSelectionEvent event) {
        ListSelectionModel lsm = (ListSelectionModel)event.getSource();

        if (lsm.isSelectionEmpty()) {
            // no rows are selected
            cPreviewImage.setImage(null);
        } else {
            // The preview is shown only when the lowest and highest selected index are equal; any
            // wider selection clears it.
            if(lsm.getMaxSelectionIndex()-lsm.getMinSelectionIndex()>0){
                // more than one element is selected, thus currently it is not possible to show an image
                cPreviewImage.setImage(null);
            }else{
                // only one element is selected, this one is shown
                cPreviewImage.setImage(cCopy.getPicture().get(lsm.getMaxSelectionIndex()).getImage());
            }
        }
        
    }

    /**--------------------------------------- class to manage the data of the table --------------------------------------*/
    private class TableData extends AbstractTableModel {
        private static final long serialVersionUID = 7526471155622776147L;

        private LinkedList<Picture> cPicture; // list with the images
        private int iMinimumZ; // current z range minimum
        private int iMaximumZ; // current z range maximum

        /**
         * Keeps the given list itself, not a copy. The dialog changes it directly through
         * getPicture().
         */
        public TableData(LinkedList<Picture> cPicture, int iMinimumZ, int iMaximumZ){
            this.cPicture = cPicture;
            this.iMinimumZ = iMinimumZ;
            this.iMaximumZ = iMaximumZ;
        }

        /**
         * Returns the live list. Changes to it fire no table events, so callers must repaint or
         * revalidate the table themselves.
         */
        public LinkedList<Picture> getPicture(){
            return this.cPicture;
        }
        public int getZMinimum(){
            return this.iMinimumZ;
        }
        /**
         * The setters do not check the range. Callers must keep maximum - minimum + 1 equal to the
         * list size.
         */
        public void setZMinimum(int iMinimumZ){
            this.iMinimumZ = iMinimumZ;
        }
        public int getZMaximum(){
            return this.iMaximumZ;
        }
        public void setZMaximum(int iMaximumZ){
            this.iMaximumZ = iMaximumZ;
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public int getRowCount() {
            return cPicture.size();
        }

        @Override
        public String getColumnName(int iColumn){
            if(iColumn==0)
                return ("Z-Position");
            else
                return ("Dateiname");
        }

        @Override
        public Object getValueAt(int iRowIndex, int iColumnIndex) {
            // Column 0 shows the Z value as text, e.g. row 0 with minimum -2 shows "-2". The
            // maximum is never read here.
            if(iColumnIndex==0)
                return (""+(iRowIndex+iMinimumZ)); // the z plane number
            else
                return (cPicture.get(iRowIndex).sFileName); // the filename
        }

        @Override
        public Class getColumnClass(int iColumnIndex) {
            return (new String().getClass());
        }

        @Override
        public boolean isCellEditable(int iRowIndex, int iColumnIndex) {
            return (false); // the cells should not be editable
        }
    }
}
