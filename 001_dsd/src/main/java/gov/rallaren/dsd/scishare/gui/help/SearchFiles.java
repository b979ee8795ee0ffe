package gov.rallaren.dsd.scishare.gui.help;

import gov.rallaren.dsd.scishare.util.ScishareLog;

import java.io.File;

import javax.swing.JOptionPane;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searcher;

/**
   Retrieves the searched contents from the HTML files when searched for
   something in the Help Panel
*/
public class SearchFiles
{
  public String path;
  private String []pathArray;

  /**
     this method performs the search using lucene API
     @param searchStr the string to be searched
     @return string array of length 'n' containing the paths of all the files matching searchStr
  */
  public String[] findFiles(String searchStr)
  {
    try
      {
	//Common usage: designate the path to the index directory:
	File lib=new File("lib");
	// Expects the index built by IndexFiles in lib/indexInfo; if it is missing, the constructor
	// throws and the catch below reports it.
	Searcher searcher = new IndexSearcher(lib.getCanonicalPath()+"/indexInfo");
        Analyzer analyzer = new StandardAnalyzer();
	//designate the phrase or term to search for: for e.g., 'word1'
	Query query = QueryParser.parse(searchStr, "contents", analyzer);//parse the query
	//search for the phrase or term in the index
	Hits hits = searcher.search(query);//fetches all the details of that query from the index
	int arrayCtr=0;
	// Sized to the total hit count, so the ten-per-page loop still fills every slot in order.
	pathArray=new String[hits.length()];
	final int HITS_PER_PAGE = 10;
	for (int start = 0; start < hits.length(); start += HITS_PER_PAGE)
	  {
	    int end = Math.min(hits.length(), start + HITS_PER_PAGE);
	    for (int i = start; i < end; i++)
	      {
		Document doc = hits.doc(i);
		path = doc.get("path");
		pathArray[arrayCtr]=path;//all the paths are present in that particular index information
                                          //for the particular phrase or term searched
		arrayCtr++;
		if (path != null){
		  String [] fileNameTemp=new String[2];
		  // Assumes the stored path contains "parseDoc" followed by a separator and a name ending
		  // in ".txt", which is mapped back to its .htm source for highlighting.
		  fileNameTemp=path.split("parseDoc");
		  fileNameTemp[1]=fileNameTemp[1].replace('\\',' ');
		  fileNameTemp[1]=fileNameTemp[1].trim();
		  String[] fileName=fileNameTemp[1].split(".txt");
		  fileName[0]=fileName[0].concat(".htm");
		  // Every hit rewrites its highlighted HTML copy as a side effect of the search.
		  new MyHighLight(fileName[0],searchStr);
		}
		else
		  {
		    JOptionPane.showMessageDialog(null,
					"No path found for this document!", "Error",
					JOptionPane.ERROR_MESSAGE);
		    // One hit without a path discards all results, including earlier ones.
		    pathArray=null;
		    return null;
		  }
	      }
	    //end for
	  }
	//end for
	searcher.close();//close the index searcher
      } //end try
    catch(Exception e)
      {
	System.out.println(e.toString());
	    /*In case there is an unexpected exception raised while search*/
	e.printStackTrace();
	JOptionPane.showMessageDialog(null, "Unexpected Exception Could Not " +
				      "Complete Search!", "Error",
				      JOptionPane.ERROR_MESSAGE);
	ScishareLog.error(this, "Error in SearchFiles.class: ", e);
      }
    // After an exception this may be null or partly filled, with trailing nulls.
    return pathArray;
  }
}
