package gov.rallaren.dsd.discofish.services.igv2;

import gov.rallaren.dsd.rdmf.elements.ServiceDescription;

import java.util.Properties;
import java.util.Random;

public class IGUtil {
	
	/**
	 * Shared by all calls to give generated process names.
	 */
	private static Random randomValue = new Random();
	
	static Properties propertiesFromServiceDescription(ServiceDescription sd){
		Properties prop = new Properties();
		
		// Missing entries fall back to the defaults below, and so does an empty node port (an unset
		// preference); only entries present in the description override them.
		if (sd.getValue("nodeName") == null)
			prop.setProperty("nodeName", "127.0.0.1");
		else
			prop.setProperty("nodeName", sd.getValue("nodeName"));

		if (sd.getValue("nodePort") == null || sd.getValue("nodePort").length() < 1)
			prop.setProperty("nodePort", "1973");
		else
			prop.setProperty("nodePort", sd.getValue("nodePort"));

		// The group name and port come from the service description's
		// address and port.
		prop.setProperty("processGroupName", sd.getAddress());
		// Port is converted from the description's int, so it is always present.
		prop.setProperty("processGroupPort", Integer.toString(sd.getPort()));

		if (sd.getValue("processGroupTTL") == null)
			prop.setProperty("processGroupTTL", "127");
		else
			prop.setProperty("processGroupTTL", sd.getValue("processGroupTTL"));

		// Overwritten to "true" below before returning, so membership is always requested.
		prop.setProperty("wantMemb", "false");
		// IGServerService sets this to "true" after the call; IGService keeps "false".
		prop.setProperty("wantData", "false");

		if (sd.getValue("processName") == null)
			prop.setProperty("processName", String.valueOf(randomValue.nextInt()));
		else
			prop.setProperty("processName", sd.getValue("processName"));

		prop.setProperty("wantMemb", "true");
		return prop;
	}
}
