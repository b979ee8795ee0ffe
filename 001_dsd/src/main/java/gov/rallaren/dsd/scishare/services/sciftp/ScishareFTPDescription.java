/*
 * Extends a service description with an ordered list of further descriptions that can be added,
 * removed and read back as fresh copies.
 */
package gov.rallaren.dsd.scishare.services.sciftp;

import gov.rallaren.dsd.rdmf.elements.ServiceDescription;

import java.util.ArrayList;
import java.util.List;

public class ScishareFTPDescription extends ServiceDescription
{
	private List locations;

	public ScishareFTPDescription()
	{
		locations = new ArrayList();
	}

	public ServiceDescription[] getLocations()
	{
		return (ServiceDescription[])locations.toArray(new ServiceDescription[locations.size()]);
	}

	List getLocationsList()
	{
		return new ArrayList(locations);
	}

	public boolean addLocation(ServiceDescription sd)
	{
		return locations.add(sd);
	}

	public boolean removeLocation(ServiceDescription sd)
	{
		// Removes only the first entry equal to sd and returns false if there is none; addLocation
		// accepts duplicates.
		return locations.remove(sd);
	}
}
