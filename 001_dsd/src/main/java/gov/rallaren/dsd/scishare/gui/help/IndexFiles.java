/*
 * Rebuilds the help search index from scratch. Each .txt file in lib/parseDoc becomes one Lucene
 * document: its path is stored untokenized so it can be returned exactly, and its text is analyzed
 * by StandardAnalyzer. The index is then optimized and closed. An IOException is logged, not
 * thrown.
 */
package gov.rallaren.dsd.scishare.gui.help;

import gov.rallaren.dsd.scishare.util.ScishareLog;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;

/**
 * Indexes the text of the help pages (lib/parseDoc/*.txt, written by MyParser) into lib/indexInfo,
 * which SearchFiles searches: "path" holds the text file's path, "contents" its words.
 */
public class IndexFiles {

    public IndexFiles() {
        try {
            // Passing true creates the index anew, replacing whatever lib/indexInfo held, so pages
            // no longer present drop out of the search.
            IndexWriter writer = new IndexWriter("lib/indexInfo", new StandardAnalyzer(), true);
            File[] files = new File("lib/parseDoc").listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (!files[i].getName().endsWith(".txt")) continue;
                Document doc = new Document();
                doc.add(new Field("path", files[i].getPath(), Field.Store.YES, Field.Index.UN_TOKENIZED));
                doc.add(new Field("contents", new FileReader(files[i])));
                writer.addDocument(doc);
            }
            writer.optimize();
            writer.close();
        } catch (IOException e) {
            ScishareLog.error(this, "couldn't index the help pages: ", e);
        }
    }
}
