/*
 * A Swing panel for choosing the Z plane of a 3D image with a slider. It reports to one listener
 * as ActionEvents: slider changes send "3DChangeSlider" and the button sends "3DEdit". The owner
 * sets the range with setSliderSize and reads the choice with getSliderPosition.
 */
package ValvaVex.controls;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Steuerung der Z-Ebene eines 3D-Bildes: ein Schieberegler, eine Info-Zeile und der Knopf "Z-Anordnung".
 * Jede Änderung des Reglers sendet "3DChangeSlider", der Knopf sendet "3DEdit" an den Listener.
 */
public class Ctl3DControl extends JPanel implements ActionListener, ChangeListener {
	private static final long serialVersionUID = 7526471155622776147L;

	private JSlider jSlider;
	private JLabel jInfo;
	private ActionListener aListener;

	public Ctl3DControl() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder("Z-Ebene"));

		// The slider starts with range 0 to 0 and value 0, so it sits at 0 until setSliderSize is
		// called.
		jSlider = new JSlider(0, 0, 0);
		jSlider.setMajorTickSpacing(1);
		jSlider.setSnapToTicks(true);
		jSlider.setPaintTicks(true);
		jSlider.setPreferredSize(new Dimension(120, jSlider.getPreferredSize().height));
		jSlider.addChangeListener(this);
		add(jSlider, BorderLayout.PAGE_START);

		jInfo = new JLabel(" ");
		add(jInfo, BorderLayout.CENTER);

		JButton jEdit = new JButton("Z-Anordnung");
		jEdit.setActionCommand("3DEdit");
		jEdit.addActionListener(this);
		add(jEdit, BorderLayout.PAGE_END);
	}

	/**
	 * Setzt den Bereich des Reglers; die Position wird dabei in den neuen Bereich gelegt.
	 */
	public void setSliderSize(int iMinimum, int iMaximum) {
		// The current value is clamped into the new range before the model is updated, so the old
		// position survives when it still fits. Example: value 7 with a new range of 0 to 4
		// becomes 4; with 10 to 20 it becomes 10.
		int iValue = Math.max(iMinimum, Math.min(iMaximum, jSlider.getValue()));
		jSlider.getModel().setRangeProperties(iValue, 0, iMinimum, iMaximum, false);
	}

	public void setSliderPosition(int iPosition) {
		jSlider.setValue(iPosition);
	}

	public int getSliderPosition() {
		return jSlider.getValue();
	}

	public void setSliderInfo(String sInfo) {
		jInfo.setText(sInfo);
	}

	/**
	 * Only one listener is kept, and a later call replaces the earlier one.
	 */
	public void addActionListener(ActionListener aListener) {
		this.aListener = aListener;
	}

	private void fireAction(String sCommand) {
		if(aListener != null)
			aListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, sCommand));
	}

	public void actionPerformed(ActionEvent e) {
		fireAction(e.getActionCommand());
	}

	/**
	 * Swing fires this on every model value change, including calls to setSliderPosition and
	 * setSliderSize, so the listener cannot tell user drags from changes made in code.
	 */
	public void stateChanged(ChangeEvent e) {
		fireAction("3DChangeSlider");
	}
}
