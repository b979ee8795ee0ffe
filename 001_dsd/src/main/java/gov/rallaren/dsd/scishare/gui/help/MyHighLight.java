package gov.rallaren.dsd.scishare.gui.help;

import gov.rallaren.dsd.scishare.util.ScishareLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;

import javax.swing.JOptionPane;

/**
 * Writes a copy of a help HTML file into lib/parseDoc with each search word wrapped in a highlight
 * tag, and with image paths rewritten as absolute file URLs.
 */
public class MyHighLight
{
  private String fileName;

  /**
     HighLight a specific word(s) in a specific HTML file

     @param fName the name of the HTML file
     @param searchStr the word(s) to be searched
  */
  public MyHighLight(String fName, String searchStr)
  {
    fileName=fName;
    /*Step1:reads the contents of the file into a buffer*/
    StringBuffer fileContents=readFile();
    /*Step2:searches for the required string(word) the buffer
      handles only whole word matches and phrase matches are not handled.*/
    if(fileContents!=null)
      {
	int j=0;
	// Each space-separated word is highlighted on its own, so a phrase is never matched as a
	// whole.
	String[] searchStrTemp=searchStr.split(" ", -1);
	do
	  {
            int i=0;
	    //start locations of the word's occurences in file
	    int []locationArray=new int[500];
	    // At most 500 matches per word can be stored; one more causes an
	    // ArrayIndexOutOfBoundsException.
	    Arrays.fill(locationArray,0);
	    int locCtr=0;
	    char []searchStrChar=searchStrTemp[j].toCharArray();
	    for(;searchStrChar.length>0 && i<fileContents.length();i++)
	      {
		//skips the <..> patters.. ie., the HTML tags
		if(fileContents.charAt(i)=='<')
		  while(fileContents.charAt(i)!='>')
		    i++;
		// Tags are skipped by scanning to the next '>', so words are only matched in text between
		// tags.
		int flag=0;
		//compares the 1st char of word match for speed
		if((fileContents.charAt(i)==searchStrChar[0]) ||
		   (fileContents.charAt(i)==Character.toUpperCase(searchStrChar[0])) ||
		   (fileContents.charAt(i)==Character.toLowerCase(searchStrChar[0])))
		  {
		    int k;
		    int startPos=i;
		    //when the 1st char matches this  matches the rest of the chars
		    for(k=0;k<searchStrChar.length;k++)
		      {
			if((fileContents.charAt(i)!=searchStrChar[k]) &&
			   (fileContents.charAt(i)!=Character.toUpperCase(searchStrChar[k])) &&
			   (fileContents.charAt(i)!=Character.toLowerCase(searchStrChar[k])))
			  {
			    flag=0;
			    break;
			  }
			else
			  {
			    flag=1;
			    i++;
			  }
		      }
		    /*to check for exact word i.e., other chars are not alphanumeric*/
		    if((flag==1) && (!Character.isLetterOrDigit(fileContents.charAt(startPos-1)))
		       && (!Character.isLetterOrDigit(fileContents.charAt(i))) )
		      {
			// startPos - 1 is read without a bounds check, so a match at offset 0 throws; that is
			// why readFile's content must not begin with the word.
			locationArray[locCtr]=startPos;
			locCtr++;
		      }
		  }
	      }
	    int val=0;
	    //inserts the highlight tags around each occurence
	    for(int k=0;k<locCtr;k++)
	      {
		String begTag="<B style=\"color:black;background-color:#A0FFFF\">";
		String endTag="</B>";
		// Earlier insertions shift later offsets. Each begin and end tag pair is 49 + 4 = 53
		// characters, so the third match (k = 2) moves by 106.
		val=(begTag.length()+endTag.length())*k;
		locationArray[k]+=val;
		/*insert a tag at the correct point of the word's occurence using
		  start position, and then increment the end position and insert the end tag
		*/
		fileContents.insert(locationArray[k]--,begTag);
		// The end tag position is startPos + begTag.length() + word length, which equals the
		// decremented start + begTag.length() + 1 + the word's length.
		int incr=locationArray[k]+begTag.length()+1+searchStrTemp[j].length();
		fileContents.insert(incr,endTag);
	      }
	    j++;
	  }while(j<searchStrTemp.length);
	try
	  {
	    fileName=fileName.trim();
	    URL getPath=MyHighLight.class.getClassLoader()
	      .getResource("doc/"+fileName);
	    if(getPath!=null)
	      {
		// Splitting on "file:/" assumes a plain file URL; for a jar URL, index 1 is the part after
		// "jar:file:/".
		String []filePath=getPath.toString().split("file:/");
		File lib=new File("lib");
		FileWriter out=new FileWriter(lib.getAbsolutePath()+"/parseDoc/"+fileName+"");
		String finalContents=new String(fileContents);//converting the buffer to a string
		filePath[1]=filePath[1].replaceAll(fileName,"images/");//for absolute path of images
		if(getPath.toString().startsWith("jar"))
		  {
		    String lp=lib.getAbsolutePath();
		    // Splits on backslashes so Windows paths become slash-separated file URLs. The
		    // resulting lp ends in "/", giving "lib/doc/images/".
		    String []lpArray=lp.split("\\\\");
		    if(lpArray.length>0){
		      lp="";
		      for(int k=0; k<lpArray.length;k++)
			lp+=(lpArray[k]+"/");
		    }
		    finalContents=finalContents.replaceAll("images/","file:///"+lp+"doc/images/");
		  }
		else
		  finalContents=finalContents.replaceAll("images/","file:///"+filePath[1]);
		out.write(finalContents);
		out.close();
	      }
	    else
	      JOptionPane.showMessageDialog(null, "Could not retrieve HTML file for HighLighting!", "Error", JOptionPane.ERROR_MESSAGE);
	  }
	catch(IOException e)//FileWriter here
	  {
	    JOptionPane.showMessageDialog(null, "Error in Creating the HTML File " +
					  "during HighLighting!", "Error",
					  JOptionPane.ERROR_MESSAGE);
	    ScishareLog.error(this, "Error in Creating HTML File: ", e);
	  }
      }
  }

  /*Reads the file and appends all the HTML lines into a StringBuffer.

    @return StringBuffer which contains the contents of the file
  */
  private StringBuffer readFile()
  {
    // Returns a buffer even on failure, which may be empty or partial, so the caller's null check
    // never trips.
    StringBuffer strBuffer=new StringBuffer();
    try {
      /*First check is on lib/doc, if that does not exist then the
	doc folder directly under the current directory is used
      */
      String docFolder = "lib/doc";
      File temp = new File(docFolder);
      if(!temp.exists())
	docFolder = "doc";
      // Reads from the filesystem folder lib/doc, or doc if lib/doc is absent, but the output
      // location is found through the class loader resource doc/<name>.
      FileInputStream f=new FileInputStream(new File(docFolder+"/"+fileName+"")
					    .getAbsolutePath());
      BufferedReader br=new BufferedReader(new InputStreamReader(f));
      String oneLine;
      while((oneLine=br.readLine())!=null)
	{
	  char space=' ';
	  strBuffer.append(oneLine);
	  // Line breaks become single spaces, so words at line ends still have a non-alphanumeric
	  // neighbour.
	  strBuffer.append(space);
	}
      f.close();
    }catch(Exception e)
      {
	JOptionPane.showMessageDialog(null,"Unexpected IO Exception has " +
				      "shortened amount read!", "Error",
				      JOptionPane.ERROR_MESSAGE);
	ScishareLog.error(this, "Error in reading from HTML File: ", e);
      }

    return strBuffer;
  }
}
