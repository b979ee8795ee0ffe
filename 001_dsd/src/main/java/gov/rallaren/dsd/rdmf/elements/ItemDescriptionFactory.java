package gov.rallaren.dsd.rdmf.elements;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Helper class for ItemDescription instance creation. This class provides utility methods that simplify the creation of an item description
 * for well-known types (i.e. File)
 * 
 *
 */
public class ItemDescriptionFactory {

	/**
	 * Attribute names written by createFileItemDescription; readers use these keys to look them
	 * up.
	 */
	public static final String FILE_LAST_MODIFIED = "lastModified";
	public static final String FILE_LENGTH = "length";
	public static final String FILE_HASH = "hash";

	private static final int BUF_SIZE = 10000;

	private ItemDescriptionFactory() {
	}

	/**
	 * Creates an item description for a given file that is named <code>name</code>
	 *  
	 * @param name the name of the file
	 * 
	 * @return the created item description
	 */
	public static ItemDescription createFileItemDescription(String name) {

		return createFileItemDescription(name, null);
	}

	/**
	 * Creates an item description for a given file named <code>name</code> with the provided description<code>desc</code>
	 *  
	 * @param name the name of the file
	 * @param desc the description
	 * 
	 * @return the created item description
	 */
	public static ItemDescription createFileItemDescription(String name, String desc) {

		return createFileItemDescription(new File(name), desc);
	}

	/**
	 * Creates an item description for a provided file
	 *  
	 * @param file the file
	 * 
	 * @return the created item description
	 */
	public static ItemDescription createFileItemDescription(File file) {

		return createFileItemDescription(file, null);
	}

	/**
	 * Creates an item description for a provided file and a given description
	 *  
	 * @param file the file
	 * @param desc the description
	 * 
	 * @return the created item description
	 */
	public static ItemDescription createFileItemDescription(File file, String desc) {

		// Directories and missing paths throw IllegalArgumentException with no message.
		if (!file.isFile())
			throw(new IllegalArgumentException());

		ItemDescription id = new ItemDescription();
		id.setType(ItemType.FILE);
		id.setName(file.getName());
		// A null description is allowed; update() skips null fields.
		id.setDescription(desc);
		// Stored as epoch milliseconds, in string form.
		id.addAttribute(FILE_LAST_MODIFIED, file.lastModified());
		id.addAttribute(FILE_LENGTH, file.length());
		// When hashing fails the value is null and addAttribute(Object) then throws
		// NullPointerException.
		id.addAttribute(FILE_HASH, computeHash(file));

		return(id);
	}

	/**
	 * Creates the hash for a provided file
	 *  
	 * @param file the file whose content shall be digested
	 * 
	 * @return the computed digest as a <code>BigInteger</code>
	 */
	private static BigInteger computeHash(File file) {

		BigInteger digest = null;

		try {
			MessageDigest md = MessageDigest.getInstance("MD5"); 
			int read;
			// An exception thrown while reading leaves this stream unclosed.
			InputStream in = new BufferedInputStream(new FileInputStream(file)); 
			byte[] buf = new byte[BUF_SIZE];
			while ((read = in.read(buf)) != -1) {
				md.update(buf, 0, read);
			}
			// Signum 1 makes the digest non-negative, so the stored value is its unsigned decimal
			// form.
			digest = new BigInteger(1, md.digest());
			in.close();
		} catch (Exception e) {
			// Any failure is only printed, and the method then returns null.
			e.printStackTrace();
		}

		return(digest);
	}

}
