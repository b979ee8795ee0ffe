package gov.rallaren.dsd.scishare.gui.help;

import java.io.File;
import java.io.FileWriter;

import org.htmlparser.parserapplications.StringExtractor;

/*The class checks whether indexing can be performed and it does that by
  first cleansing of any data exists and in its place creates a new one.
*/
public class MyParser
{
  /**
   * Rebuilds lib/parseDoc on every run. File.delete only removes an empty directory, so existing
   * text files remain and are overwritten in place.
   */
  MyParser()
  {
    File newDir=new File("lib/parseDoc");
    //creates the folder only if it is not there
    //and it is necessary since jar file wont have any parseDoc
    if(newDir.mkdir())
      createParseDoc();
    else if(newDir.exists()){//then delete it and make a new one
      newDir.delete();
      newDir=new File("lib/parseDoc");
      newDir.mkdir();
      createParseDoc();
    }
    else
      System.out.println("Error in Creating sub-folder parseDoc,the search-engine " +
			 "for help may not work ");
  }

  /*This module does the actual parsing by going through the contents
    in the doc folder and it creates text files and copies them into
    parseDoc folder
  */
  void createParseDoc()
  {
    // Reads the relative doc folder only; listFiles returns null if doc does not exist, which
    // makes the loop throw.
    File [] files=new File("doc").listFiles();
    for(int i=0;i<files.length;i++)
      {
	if(files[i].toString().endsWith(".htm"))
	  {
	    String URL=files[i].toString();
	    StringExtractor se=new StringExtractor(URL);
	    try
	      {
		String contents=se.extractStrings(true);
		// Splitting on ".htm" uses a regex where the dot matches any character. The replaceAll
		// also changes every "doc" in the path, not only the folder name.
		String [] fileName=files[i].toString().split(".htm");
		fileName[0]=fileName[0].replaceAll("doc","lib/parseDoc");//URL can be 'doc/*.htm'
		//or absulotepath/*.htm
		FileWriter out=new FileWriter(new File(fileName[0]+".txt"));
		out.write(contents);
		out.close();
	      }
	    catch(Exception e){System.out.println(e.toString());}
	  }
      }
    //indexing information is created once all the files have been parsed.
    new IndexFiles();
  }

  //Main method to test the module. 
  public static void main(String [] args)
  {
    new MyParser();
  }
}
