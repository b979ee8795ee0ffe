/*
 * A Swing frame for viewing and editing the settings of one channel, held in a Properties object
 * that the caller supplies. The getters build the components lazily, and initialize reaches all of
 * them through getJSplitPane. Calling setProperties fires a "properties" change, and the listener
 * registered in initialize copies the stored values into the text fields and sets the SGL radio
 * button. Pressing Done writes the fields back into the same Properties object and hides the
 * frame, so getProperties then returns the edited map. setProperties must be called before Done is
 * pressed or the radio button is toggled, because both read or write that map.
 */
package gov.rallaren.dsd.rsgc;

import java.awt.Dimension;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * This is the frame used to set the user configurable Properties.
 * 
 */
public class ChannelConfigurator extends JFrame {

	/**
	 * Created on first call to getDoneButton; every widget field here follows the same lazy
	 * pattern and is non-null once initialize has run.
	 */
	private JButton doneButton = null;
	private JPanel IGPanel = null;
	private JTextField nodeNameField = null;
	private JTextField nodePortField = null;
	// The Properties for the channel that will be created by the Frame. 
	private Properties properties = null;
	private JTextField processGroupNameField = null;
	private JTextField processGroupPortField = null;
	private JTextField TTLField = null;
	private JTabbedPane protocolPanel = null;  //  @jve:decl-index=0:visual-constraint="315,37"
	private JPanel SGLPanel = null;
	private JSplitPane mainPanel = null;
	private JPanel configPanel = null;
	private JRadioButton enableSGLRadioButton = null;
	private JTextField peerNameField = null;
	private JTextField peerGroupNameField = null;

	/**
	 * Builds the whole component tree at once, but properties stays null until setProperties is
	 * called.
	 */
	public ChannelConfigurator() {
		super();
		initialize();
	}
	
	/**
	 * This method initializes doneButton	
	 * 	
	 * @return javax.swing.JButton	
	 */    
	private JButton getDoneButton() {
		if (doneButton == null) {
			try {
				doneButton = new JButton();
				doneButton.setText("Done");
				doneButton.setPreferredSize(new Dimension(80, 25));
				doneButton.setBounds(112, 5, 80, 25);
				doneButton.addActionListener(new java.awt.event.ActionListener() { 
					public void actionPerformed(java.awt.event.ActionEvent e) {

						// Set the Properties from the text fields.
						properties.put("nodeName", nodeNameField.getText());
						properties.put("nodePort", nodePortField.getText());
						properties.put("processGroupName", 
							processGroupNameField.getText());
						properties.put("processGroupPort", 
							processGroupPortField.getText());
						properties.put("TTL", TTLField.getText());

						// Set the protocol string.
						if (enableSGLRadioButton.isSelected())
						{
							properties.put("protocol", "SGL");
							properties.put("peerName", 
								peerNameField.getText());
							properties.put("peerGroupName", 
								peerGroupNameField.getText());
						}
						else
							properties.put("protocol", "IG");
						// Hides the frame rather than disposing of it, so it can be shown again
						// with the same components and state.
						setVisible(false);
					}
				});
			} catch (Throwable e) {
			}
		}
		return doneButton;
	}

	/**
	 * This method initializes IGPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getIGPanel() {
		if (IGPanel == null) {
			try {
				IGPanel = new JPanel();
				// A null layout means each child is placed by setBounds: labels at x=20 and fields
				// at x=160, 120 px wide, with rows 40 px apart at y=20, 60, 100, 140 and 180.
				IGPanel.setLayout(null);

				JLabel nodeNameLabel = new JLabel();
				nodeNameLabel.setText("Node Name");
				nodeNameLabel.setBounds(20, 20, 120, 24);
				nodeNameLabel.setHorizontalAlignment(JLabel.CENTER); 

				JLabel nodePortLabel = new JLabel();
				nodePortLabel.setBounds(20, 60, 120, 24);
				nodePortLabel.setText("Node Port");
				nodePortLabel.setHorizontalAlignment(JLabel.CENTER); 

				JLabel processGroupNameLabel = new JLabel();
				processGroupNameLabel.setBounds(20, 100, 120, 24);
				processGroupNameLabel.setText("Process Group Name");
				processGroupNameLabel.setHorizontalAlignment(JLabel.CENTER); 

				JLabel processGroupPortLabel = new JLabel();
				processGroupPortLabel.setBounds(20, 140, 120, 24);
				processGroupPortLabel.setText("Process Group Port");
				processGroupPortLabel.setHorizontalAlignment(JLabel.CENTER); 

				JLabel TTL = new JLabel();
				TTL.setBounds(20, 180, 120, 24);
				TTL.setText("TTL");
				TTL.setHorizontalAlignment(JLabel.CENTER); 

				// With absolute positioning the order of these add calls has no effect on where
				// the components appear.
				IGPanel.add(TTL, null);
				IGPanel.add(getProcessGroupNameField(), null);
				IGPanel.add(getProcessGroupPortField(), null);
				IGPanel.add(getTTLField(), null);
				IGPanel.add(getNodeNameField(), null);
				IGPanel.add(getNodePortField(), null);
				IGPanel.add(nodePortLabel, null);
				IGPanel.add(nodeNameLabel, null);
				IGPanel.add(processGroupNameLabel, null);
				IGPanel.add(processGroupPortLabel, null);
			} catch (Throwable e) {
			}
		}
		return IGPanel;
	}

	/**
	 * This method initializes nodeNameField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getNodeNameField() {
		if (nodeNameField == null) {
			try {
				nodeNameField = new JTextField();
				nodeNameField.setBounds(160, 20, 120, 24);
			} catch (Throwable e) {
			}
		}
		return nodeNameField;
	}

	/**
	 * This method initializes nodePortField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getNodePortField() {
		if (nodePortField == null) {
			try {
				nodePortField = new JTextField();
				nodePortField.setBounds(160, 60, 120, 24);
			} catch (Throwable e) {
			}
		}
		return nodePortField;
	}

	/**
	 * Returns the properties.
	 * @return Properties
	 */
	public Properties getProperties() {
		// Returns the same object given to setProperties, including any changes made by Done or by
		// deselecting SGL.
		return properties;
	}

	/**
	 * This method initializes this
	 * 	
	 */
	private void initialize() {
        // Building the split pane creates every field, so the listener below never finds a null
        // widget.
        this.setContentPane(getJSplitPane());
        this.setSize(315, 326);
        // This listener runs only through setProperties. Component.firePropertyChange does nothing
        // when the old and new values are equal and non-null, so passing the same Properties
        // object again does not refresh the fields.
        this.addPropertyChangeListener("properties", new java.beans.PropertyChangeListener() {   
        	public void propertyChange(java.beans.PropertyChangeEvent e) { 
        		// Set the text fields.
        		nodeNameField.setText(
        			properties.getProperty("nodeName"));
        		nodePortField.setText(
        			properties.getProperty("nodePort"));
				processGroupNameField.setText(
					properties.getProperty("processGroupName"));
				processGroupPortField.setText(
					properties.getProperty("processGroupPort"));
        		TTLField.setText(
        			properties.getProperty("TTL"));
				// If necessary, set the peer fields.
				if ("SGL".equalsIgnoreCase(properties.getProperty("protocol")))
				{
					enableSGLRadioButton.setSelected(true);
					peerNameField.setEnabled(true);
					peerGroupNameField.setEnabled(true);
					peerNameField.setText(
						properties.getProperty(
							"peerName", "NONAME_USER"));
					peerGroupNameField.setText(
						properties.getProperty(
							"peerGroupName", "NONAME_USERGROUP"));
				}
				else
				{
					// Set the protocol to IG just in case it is null.
					properties.put("protocol", "IG");
					enableSGLRadioButton.setSelected(false);
					peerNameField.setText("");
					peerGroupNameField.setText("");
					peerNameField.setEnabled(false);
					peerGroupNameField.setEnabled(false);
				}
        	}
        });


	}

	/**
	 * Sets the properties.
	 * @param properties The properties to set
	 */
	public void setProperties(Properties properties) {
		Properties old = this.properties;
		this.properties = properties;
		// Fires the "properties" event that the listener in initialize handles.
		firePropertyChange("properties", old, this.properties);
	}


	/**
	 * This method initializes processGroupNameField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getProcessGroupNameField() {
		if (processGroupNameField == null) {
			try {
				processGroupNameField = new JTextField();
				processGroupNameField.setBounds(160, 100, 120, 24);
			} catch (Throwable e) {
			}
		}
		return processGroupNameField;
	}

	/**
	 * This method initializes processGroupPortField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getProcessGroupPortField() {
		if (processGroupPortField == null) {
			try {
				processGroupPortField = new JTextField();
				processGroupPortField.setBounds(160, 140, 120, 24);
			} catch (Throwable e) {
			}
		}
		return processGroupPortField;
	}

	/**
	 * This method initializes TTLField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTTLField() {
		if (TTLField == null) {
			try {
				TTLField = new JTextField();
				TTLField.setBounds(160, 180, 120, 24);
			} catch (Throwable e) {
			}
		}
		return TTLField;
	}

	/**
	 * This method initializes protocolPanel	
	 * 	
	 * @return javax.swing.JTabbedPane	
	 */
	private JTabbedPane getProtocolPanel() {
		if (protocolPanel == null) {
			try {
				protocolPanel = new JTabbedPane();
				// The tabs only switch which panel is visible. The protocol is chosen by the radio
				// button on the SGL tab, not by the selected tab.
				protocolPanel.addTab("InterGroup", null, getIGPanel(), null);
				protocolPanel.addTab("SGL", null, getSGLPanel(), null);
			} catch (Throwable e) {
			}
		}
		return protocolPanel;
	}

	/**
	 * This method initializes SGLPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getSGLPanel() {
		if (SGLPanel == null) {
			try {
				SGLPanel = new JPanel();
				SGLPanel.setLayout(null);

				JLabel enableSGLLabel = new JLabel();
				enableSGLLabel.setText("Enable SGL");
				enableSGLLabel.setHorizontalAlignment(JLabel.CENTER); 
				enableSGLLabel.setLocation(20, 20);
				enableSGLLabel.setSize(120, 24);

				JLabel peerNameLabel = new JLabel();
				peerNameLabel.setBounds(20, 60, 120, 24);
				peerNameLabel.setText("Peer Name");
				peerNameLabel.setHorizontalAlignment(JLabel.CENTER); 

				JLabel peerGroupNameLabel = new JLabel();
				peerGroupNameLabel.setBounds(20, 100, 120, 24);
				peerGroupNameLabel.setText("Peer Group Name");
				peerGroupNameLabel.setHorizontalAlignment(JLabel.CENTER); 

				SGLPanel.add(peerGroupNameLabel, null);
				SGLPanel.add(getPeerNameField(), null);
				SGLPanel.add(getPeerGroupNameField(), null);
				SGLPanel.add(getEnableSGLRadioButton(), null);
				SGLPanel.add(enableSGLLabel, null);
				SGLPanel.add(peerNameLabel, null);

			} catch (Throwable e) {
			}
		}
		return SGLPanel;
	}

	/**
	 * This method initializes mainPanel	
	 * 	
	 * @return javax.swing.JSplitPane	
	 */
	private JSplitPane getJSplitPane() {
		if (mainPanel == null) {
			try {
				mainPanel = new JSplitPane();
				mainPanel.setOrientation(
					JSplitPane.VERTICAL_SPLIT);
				// A zero-width divider at 250 px fixes the tab area at 250 px high. The panel with
				// Done takes whatever remains of the 326 px frame.
				mainPanel.setDividerSize(0);
				mainPanel.setDividerLocation(250);
				mainPanel.setTopComponent(getProtocolPanel());
				mainPanel.setBottomComponent(getConfigPanel());
				mainPanel.setContinuousLayout(true);
			} catch (Throwable e) {
			}
		}
		return mainPanel;
	}

	/**
	 * This method initializes configPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getConfigPanel() {
		if (configPanel == null) {
			try {
				configPanel = new JPanel();
				configPanel.setLayout(null);
				configPanel.add(getDoneButton(), null);
			} catch (Throwable e) {
			}
		}
		return configPanel;
	}

	/**
	 * This method initializes enableSGLRadioButton	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getEnableSGLRadioButton() {
		if (enableSGLRadioButton == null) {
			try {
				enableSGLRadioButton = new JRadioButton();
				// The button belongs to no ButtonGroup, so each click toggles it like a check box.
				enableSGLRadioButton.setBounds(160, 20, 21, 21);
				enableSGLRadioButton.addActionListener(new java.awt.event.ActionListener() { 
					public void actionPerformed(java.awt.event.ActionEvent e) {
						// Determine if the SGL options should be enabled.
						if (enableSGLRadioButton.isSelected())
						{
							peerNameField.setEnabled(true);
							peerGroupNameField.setEnabled(true);
							peerNameField.setText(
								properties.getProperty(
									"peerName", "NONAME_USER"));
							peerGroupNameField.setText(
								properties.getProperty(
									"peerGroupName", "NONAME_USERGROUP"));
						}
						else
						{
							// Deselecting SGL switches the protocol back to IG.
							properties.put("protocol", "IG");
							peerNameField.setText("");
							peerGroupNameField.setText("");
							peerNameField.setEnabled(false);
							peerGroupNameField.setEnabled(false);
						}
					}
				});
			} catch (Throwable e) {
			}
		}
		return enableSGLRadioButton;
	}

	/**
	 * This method initializes peerNameField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getPeerNameField() {
		if (peerNameField == null) {
			try {
				peerNameField = new JTextField();
				peerNameField.setLocation(160, 60);
				peerNameField.setSize(120, 24);
				// Disabled until SGL is turned on, either by the radio button or by loaded
				// properties whose protocol is SGL.
				peerNameField.setEnabled(false);
			} catch (Throwable e) {
			}
		}
		return peerNameField;
	}

	/**
	 * This method initializes peerGroupNameField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getPeerGroupNameField() {
		if (peerGroupNameField == null) {
			try {
				peerGroupNameField = new JTextField();
				peerGroupNameField.setBounds(160, 100, 120, 24);
				peerGroupNameField.setEnabled(false);
			} catch (Throwable e) {
			}
		}
		return peerGroupNameField;
	}

}
