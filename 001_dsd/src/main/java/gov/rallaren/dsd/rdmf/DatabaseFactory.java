package gov.rallaren.dsd.rdmf;

/**
 * Creates different databases for the same instance of the RDMF.
 *
 */
public interface DatabaseFactory {
	
	/**
	 * Creates a database with the parameter passed as the name.
	 * 
	 * @param dbName, name of the database that is to be created
	 * @return the database with name = dbName. 
	 */
	public Database createDatabase(String dbName);

}
