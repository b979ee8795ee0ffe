/*
 * Turns a service description into the Properties an IGChannelFactory expects. Node name, node
 * port and group TTL come from the description when present, otherwise from the factory defaults.
 * The group address and port always come from the description, and both listener flags start false
 * for callers to switch on.
 */
package gov.rallaren.dsd.discofish.services.ig;

import gov.rallaren.dsd.rdmf.elements.ServiceDescription;
import gov.rallaren.dsd.rsgc.ig.client.IGChannelFactory;

import java.util.Properties;
import java.util.Random;

public class IGUtil {

	/**
	 * Shared by every call; nextInt may be negative, so a generated processName can start with a
	 * minus sign.
	 */
	private static Random randomValue = new Random();

	/**
	 * Put the properties of a Service Description into a Properties
	 * for use by the IGChannelFactory.
	 */
	static Properties propertiesFromServiceDescription(ServiceDescription sd) {
		Properties prop = new Properties();
		if (sd.getValue("nodeName") == null)
			prop.setProperty("nodeName",
				IGChannelFactory.DEFAULT_PROPERTIES.getProperty("nodeName"));
		else
			prop.setProperty("nodeName", sd.getValue("nodeName"));
		if (sd.getValue("nodePort") == null)
			prop.setProperty("nodePort",
				IGChannelFactory.DEFAULT_PROPERTIES.getProperty("nodePort"));
		else
			prop.setProperty("nodePort", sd.getValue("nodePort"));
		prop.setProperty("groupName", sd.getAddress());
		prop.setProperty("groupPort", Integer.toString(sd.getPort()));
		if (sd.getValue("groupTTL") == null)
			prop.setProperty("groupTTL",
				IGChannelFactory.DEFAULT_PROPERTIES.getProperty("groupTTL"));
		else
			prop.setProperty("groupTTL", sd.getValue("groupTTL"));
		prop.setProperty("wantMemb", "false");
		prop.setProperty("wantData", "false");
		if (sd.getValue("processName") == null)
			prop.setProperty("processName",
				String.valueOf(randomValue.nextInt()));
		else
			prop.setProperty("processName", sd.getValue("processName"));
		return prop;
	}


}
