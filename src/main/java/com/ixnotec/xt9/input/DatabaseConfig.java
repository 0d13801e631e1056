/*
 * Builds a plain-text database config file in app-private storage from an XML description bundled
 * in the assets, and copies the database assets it names into app-private files along the way. The
 * constructor creates eight empty section maps, then runs a SAX parse with this object as the
 * content handler. startElement, characters and endElement build one DatabaseFileElement per file
 * entry, copy its assets, and record an id-to-path pair in the matching section map. If both the
 * kdb and ldb sections end up with entries, every section is written out in a fixed order. The
 * resulting path is kept in a static field shared by all instances.
 */
package com.ixnotec.xt9.input;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

class DatabaseConfig extends DefaultHandler {
    /**
     * Shared by every instance. Null means no build has been attempted yet. Empty means a build
     * was attempted but no file was written. Any other value is the absolute path of the written
     * file.
     */
    private static String mConfigFilePath;

    /**
     * True only while inside a section whose own refresh attribute is "true" and the root's was
     * not. It is reset at each section start.
     */
    private boolean mRefreshPerDatabaseSection;
    /**
     * Set from the root element's refresh attribute. It is never set back to false, so it forces a
     * refresh on every file in the document.
     */
    private boolean mRefreshAllDatabases;
    /**
     * Name of the section element currently open, or null outside any section. New file entries
     * take it as their section tag, and characters only collects text while it is set.
     */
    private String mCurrentTag;
    /**
     * Entry being built between the start and end of a file or multipart_file element. It is null
     * at all other times.
     */
    private DatabaseFileElement mCurrentDatabaseFileElement;
    /**
     * Maps each section tag to a map of database id to absolute file path. The constructor fills
     * in all eight keys so endElement finds a map for any known section.
     */
    private Map<String, Map<String, String>> mDatabaseConfigurations = new HashMap<String, Map<String, String>>();
    /**
     * Only assigned on the first construction, because later constructions skip the whole body.
     */
    private Context mContext;

    private static String TAG_KDB = "kdb";
    private static String TAG_LDB = "ldb";
    private static String TAG_MDB = "mdb";
    private static String TAG_UDB = "udb";
    private static String TAG_CDB = "cdb";
    private static String TAG_ASDB = "asdb";
    private static String TAG_HWR_DIC = "hwr_dic";
    private static String TAG_HWR_DB_TEMPLATE = "hwr_db_template";

    private static String TAG_FILE = "file";
    private static String TAG_MULTIPART_FILE = "multipart_file";
    private static String TAG_ROOT = "database_config";

    private final static String DATABASE_CONFIG_XML_FILE_NAME = "database_config.xml";
    /**
     * Name of the generated file inside the app's private files directory.
     */
    private static String DATABASE_CONFIG_FILE_NAME = "databases.conf";


    /**
     * Constructor
     * Build the config file if needed
     * @param context
     */
    public DatabaseConfig(final Context context) {
        // The build runs only once per process. After the first attempt the path is non-null, so
        // later instances neither parse nor rebuild.
        if (mConfigFilePath == null) {

            mContext = context;

            mDatabaseConfigurations.put(TAG_KDB, new HashMap<String, String>());
            mDatabaseConfigurations.put(TAG_LDB, new HashMap<String, String>());
            mDatabaseConfigurations.put(TAG_CDB, new HashMap<String, String>());
            mDatabaseConfigurations.put(TAG_MDB, new HashMap<String, String>());
            mDatabaseConfigurations.put(TAG_UDB, new HashMap<String, String>());
            mDatabaseConfigurations.put(TAG_ASDB, new HashMap<String, String>());
            mDatabaseConfigurations.put(TAG_HWR_DIC, new HashMap<String, String>());
            mDatabaseConfigurations.put(TAG_HWR_DB_TEMPLATE, new HashMap<String, String>());

            try {
                // Marks the attempt before parsing. If parsing throws, the path stays empty and
                // getDatabaseConfigureFile returns null.
                mConfigFilePath = new String();

                InputStream is = context.getAssets().open(DATABASE_CONFIG_XML_FILE_NAME, AssetManager.ACCESS_BUFFER);

                SAXParserFactory spf = SAXParserFactory.newInstance();
                spf.setNamespaceAware(true);
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                xr.setContentHandler(this);
                // Parsing drives the handler callbacks below. A SAXException from an unknown tag
                // or a missing attribute ends the parse in the catch at the bottom, so no config
                // is written. Assets already copied for earlier entries stay on disk.
                xr.parse(new InputSource(is));
                is.close();

                // The file is written only when the keyboard and language sections each have at
                // least one entry.
                if (!mDatabaseConfigurations.get(TAG_KDB).isEmpty()
                        && !mDatabaseConfigurations.get(TAG_LDB).isEmpty()) {
                    // The old file is removed so the new content fully replaces it.
                    context.deleteFile(DATABASE_CONFIG_FILE_NAME);
                    BufferedOutputStream stream = new BufferedOutputStream(context.openFileOutput(DATABASE_CONFIG_FILE_NAME, Context.MODE_PRIVATE));
                    writeDatabaseSection(TAG_KDB, mDatabaseConfigurations.get(TAG_KDB), stream);
                    writeDatabaseSection(TAG_LDB, mDatabaseConfigurations.get(TAG_LDB), stream);
                    writeDatabaseSection(TAG_MDB, mDatabaseConfigurations.get(TAG_MDB), stream);
                    writeDatabaseSection(TAG_UDB, mDatabaseConfigurations.get(TAG_UDB), stream);
                    writeDatabaseSection(TAG_CDB, mDatabaseConfigurations.get(TAG_CDB), stream);
                    writeDatabaseSection(TAG_ASDB, mDatabaseConfigurations.get(TAG_ASDB), stream);
                    writeDatabaseSection(TAG_HWR_DIC, mDatabaseConfigurations.get(TAG_HWR_DIC), stream);
                    writeDatabaseSection(TAG_HWR_DB_TEMPLATE, mDatabaseConfigurations.get(TAG_HWR_DB_TEMPLATE), stream);

                    stream.write("\n".getBytes("UTF-8"));
                    stream.close();
                    // The path is recorded only after every section has been written and closed.
                    // A failure before this point leaves it empty.
                    mConfigFilePath = new String(context.getFileStreamPath(DATABASE_CONFIG_FILE_NAME).getPath());
                }

            } catch (IOException ie) {
                Log.e(toString(), ie.toString());
            } catch (Exception e) {
                Log.e(toString(), e.toString());
            }
        }
    }

    /**
     * Get path to databases config file
     * @return the path, or null if no config file was built
     */
    public String getDatabaseConfigureFile() {
        // Treats both never-built (null) and attempted-but-not-written (empty) as null for
        // callers.
        return (mConfigFilePath != null && mConfigFilePath.length() != 0) ? mConfigFilePath : null;
    }

    /**
     * Writes a blank line, the header, then one "id path" line per entry. For example, a kdb map
     * {"1": "/data/.../k.dat"} gives "\n[kdb]\n1 /data/.../k.dat\n". Entries follow HashMap
     * iteration order, not XML order, and an empty map writes only the header. IOExceptions are
     * logged and swallowed, so the caller goes on to the next section.
     */
    private void writeDatabaseSection(final String tag, final Map<String, String> databases, final BufferedOutputStream stream) {
        try {
            stream.write("\n".getBytes("UTF-8"));
            stream.write("[".getBytes("UTF-8"));
            stream.write(tag.getBytes("UTF-8"));
            stream.write("]\n".getBytes("UTF-8"));
            for(String key : databases.keySet()) {
                stream.write(key.getBytes("UTF-8"));
                stream.write(" ".getBytes("UTF-8"));
                stream.write(databases.get(key).getBytes("UTF-8"));
                stream.write("\n".getBytes("UTF-8"));
            }
        } catch (IOException ie) {
            Log.e(toString(), ie.toString());
        }
    }

    /**
     * True for exactly the eight section element names that have maps in mDatabaseConfigurations.
     */
    private boolean isDatabaseSectionTag(String tag) {
        return (tag.equals(TAG_KDB)
                || tag.equals(TAG_LDB)
                || tag.equals(TAG_MDB)
                || tag.equals(TAG_UDB)
                || tag.equals(TAG_ASDB)
                || tag.equals(TAG_CDB)
                || tag.equals(TAG_HWR_DIC)
                || tag.equals(TAG_HWR_DB_TEMPLATE));
    }

    @Override
    public void startElement(String namespaceURI,
                             String localName,
                             String qName,
                             Attributes atts)
            throws SAXException {
        // The root element clears any current section and entry. Its refresh attribute is compared
        // case-insensitively, so "TRUE" also counts.
        if (localName.equals(TAG_ROOT)) {
            mCurrentTag = null;
            mCurrentDatabaseFileElement = null;
            String refresh = atts.getValue("refresh");
            if ( refresh != null && refresh.compareToIgnoreCase("true") == 0) {
                mRefreshAllDatabases = true;
            }
        }
        else if (isDatabaseSectionTag(localName)) {
            // A section's own refresh attribute is read only when the root has not already forced
            // a refresh.
            mCurrentTag = localName;
            mRefreshPerDatabaseSection = false;
            if (!mRefreshAllDatabases) {
                String refresh = atts.getValue("refresh");
                if (refresh != null && refresh.compareToIgnoreCase("true") == 0) {
                    mRefreshPerDatabaseSection = true;
                }
            }
        }
        else if (localName.equals(TAG_FILE) || localName.equals(TAG_MULTIPART_FILE)) {
            // Both id and name must be present and non-empty, otherwise the whole parse is
            // aborted.
            String id = atts.getValue("id");
            String file = atts.getValue("name");
            if (id == null || id.length() == 0 || file == null || file.length() == 0) {
                throw new SAXException(localName + " missing id or name attribute");
            }
            else {
                boolean refresh = false;
                // The entry's own refresh attribute is read only when the section has not forced
                // one. Refresh is then ORed across all three levels. For example, root
                // refresh="true" and a file with no attribute still gives refresh true.
                if (!mRefreshPerDatabaseSection) {
                    String value = atts.getValue("refresh");
                    if (value != null && value.compareToIgnoreCase("true") == 0) {
                        refresh = true;
                    }
                }
                refresh |= ( mRefreshPerDatabaseSection | mRefreshAllDatabases );
                boolean multiPartFile = false;
                if (localName.equals(TAG_MULTIPART_FILE)) {
                    multiPartFile = true;
                }

                mCurrentDatabaseFileElement = new DatabaseFileElement(mCurrentTag, id, file, refresh, multiPartFile);

                // A single file's only asset is its name. A multipart file's asset list comes from
                // its text content, gathered in characters.
                if (!multiPartFile) {
                    mCurrentDatabaseFileElement.mAssetList.add(file);
                }
            }
        }
        else {
            // Any element other than the root, a section or a file entry aborts the parse.
            throw new SAXException(localName + " is not a valid tag");
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {

        if (localName.equals(TAG_FILE) || localName.equals(TAG_MULTIPART_FILE)) {
            if (mCurrentDatabaseFileElement != null) {
                // An entry outside any section has a null tag. The lookup then returns null and
                // the entry is dropped.
                Map<String, String> databaseSection = mDatabaseConfigurations.get(mCurrentDatabaseFileElement.mDatabaseTag);
                if (databaseSection != null){

                    // User dynamic databases (asdb, cdb, udb) are not copied from assets. Only
                    // their path is recorded.
                    if (!isUserDynamicDatabaseTag(mCurrentDatabaseFileElement.mDatabaseTag)) {
                        // If copying fails, the entry is discarded and no path is recorded for its
                        // id.
                        if (!extractFileAsset(mCurrentDatabaseFileElement)) {
                            mCurrentDatabaseFileElement = null;
                            return;
                        }
                    }

                    // The recorded path is the name attribute resolved inside the app's private
                    // files directory. A repeated id in one section overwrites the earlier path.
                    databaseSection.put(mCurrentDatabaseFileElement.mDatabaseID, mContext.getFileStreamPath(mCurrentDatabaseFileElement.mDatabaseFile).getPath());
                }
                mCurrentDatabaseFileElement = null;
            }
        }
        else if (isDatabaseSectionTag(localName)) {
            // Closing a section stops characters from collecting text until the next section
            // opens.
            mCurrentTag = null;
        }
    }

    @Override
    public void characters(char ch[], int start, int length)
            throws SAXException {
        // Text is taken only inside a section while a multipart entry is open. Each non-blank
        // trimmed chunk becomes one asset name, in arrival order.
        if (mCurrentTag != null && isDatabaseSectionTag(mCurrentTag)) {
            if (mCurrentDatabaseFileElement != null && mCurrentDatabaseFileElement.mMultiPartFile) {
                String multiPartAssetFile = new String(ch, start, length);
                if (multiPartAssetFile != null) {
                    multiPartAssetFile = multiPartAssetFile.trim();
                    if (multiPartAssetFile.length() > 0) {
                        mCurrentDatabaseFileElement.mAssetList.add(multiPartAssetFile);
                        Log.i("DatabaseConfig", "characters = " + multiPartAssetFile);
                    }
                }
            }
        }
    }


    /**
     * Lists the three section tags whose files are created at run time rather than extracted from
     * assets.
     */
    private boolean isUserDynamicDatabaseTag(String tag) {
        return (tag.equals(TAG_ASDB)
                || tag.equals(TAG_CDB)
                || tag.equals(TAG_UDB));
    }

    /**
     * Checks for existence by opening the file for reading. Any failure to open or close counts as
     * absent.
     */
    private boolean isFileAlreadyExist(String fileName) {
        try {
            FileInputStream inputStream = mContext.openFileInput(fileName);
            try {
                inputStream.close();
                return true;
            } catch (IOException e) {
            }
        } catch (FileNotFoundException e) {
        }
        return false;
    }

    /**
     * Copies an entry's assets into its private file, concatenated in list order, so a multipart
     * database is rebuilt from its parts. An existing file is kept unless refresh is set, in which
     * case it is deleted first and recopied. Returns false on any open, read, write or close
     * failure.
     */
    private boolean extractFileAsset(final DatabaseFileElement databaseElement) {

        boolean success = true;

        Log.i("DatabaseConfig", "extractFileAsset()...");
        Log.i("DatabaseConfig", "databaseTag = " + databaseElement.mDatabaseTag);
        Log.i("DatabaseConfig", "databaseID = " + databaseElement.mDatabaseID);
        Log.i("DatabaseConfig", "databaseFile = " + databaseElement.mDatabaseFile);
        Log.i("DatabaseConfig", "assets = " + databaseElement.mAssetList.toString());

        if (databaseElement.mRefresh) {
            mContext.deleteFile(databaseElement.mDatabaseFile);
        }

        // Copy asset file to phone's files dir
        if(!isFileAlreadyExist(databaseElement.mDatabaseFile)) {
            try {
                FileOutputStream ous = mContext.openFileOutput(databaseElement.mDatabaseFile, Context.MODE_PRIVATE);

                Iterator<String> assets = databaseElement.mAssetList.iterator();

                while (assets.hasNext()) {
                    String keyName = assets.next();
                    InputStream assetStream;

                    try{
                        assetStream = mContext.getAssets().open(keyName, AssetManager.ACCESS_BUFFER);
                        // Copies the whole asset, as many reads as it takes.
                        byte[] buffer = new byte[8192];
                        for (int n; (n = assetStream.read(buffer)) > 0; ) {
                            ous.write(buffer, 0, n);
                        }
                        assetStream.close();
                    }
                    catch(IOException e) {
                        e.printStackTrace();
                        success = false;
                        // Stops at the first unreadable asset, so later parts are not appended to
                        // an incomplete file.
                        break;
                    }
                }
                try {
                    ous.close();
                } catch(IOException e) {
                    e.printStackTrace();
                    success = false;
                }
                // A failed copy removes the partial output file, so the next run will try the copy
                // again.
                if ((!success) && isFileAlreadyExist(databaseElement.mDatabaseFile)) {
                    mContext.deleteFile(databaseElement.mDatabaseFile);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                success = false;
            }
        }

        Log.i("DatabaseConfig", "extractFileAsset()...success " + success);

        return success;
    }

    /**
     * Holds one file or multipart_file entry from its start tag to its end tag.
     */
    private static class DatabaseFileElement {
        String mDatabaseTag;
        String mDatabaseID;
        String mDatabaseFile;
        /**
         * Asset names in the order they will be concatenated into the database file.
         */
        List<String> mAssetList = new ArrayList<String>();
        boolean mRefresh;
        boolean mMultiPartFile;

        DatabaseFileElement(String databaseTag, String databaseID, String databaseFile, boolean refresh, boolean multiPartFile){
            mDatabaseTag = databaseTag;
            mDatabaseFile = databaseFile;
            mDatabaseID = databaseID;
            mRefresh = refresh;
            mMultiPartFile = multiPartFile;
        }
    }

}
