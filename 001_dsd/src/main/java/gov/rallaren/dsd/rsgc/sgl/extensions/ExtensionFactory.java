/*
 * Keeps a static registry that maps extension type codes to factories. getInstance(type, encoded)
 * looks up the factory for that type and lets it decode the bytes.
 */
package gov.rallaren.dsd.rsgc.sgl.extensions;

import java.util.HashMap;
import java.util.Map;

public abstract class ExtensionFactory 
{
	private static Map factorys = new HashMap();
	
	public static void registerFactory(short type, ExtensionFactory factory)
	{
		factorys.put(new Short(type), factory);
	}
	
	public static Extension getInstance(short type, byte[] encoded)
	{
		ExtensionFactory fac = (ExtensionFactory)factorys.get(new Short(type));
		// An unregistered type throws a RuntimeException instead of returning null.
		if (fac==null) throw new RuntimeException("No such type registered: " + type);
		return fac.getInstance(encoded);
	}
	
	public abstract Extension getInstance(byte[] encoded);
}
