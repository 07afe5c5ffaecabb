/*
 * Loads the optional dynData.properties asset into a map from document type to a service address
 * and a list of identifiers, and builds a generic error page for dynamic requests. load must run
 * first: it stores the activity that the asset and string lookups use, and it clears the map so a
 * reload keeps no old entries. get returns null for an unknown type.
 */
package com.welnolin.deuxddocreader.utils;

import android.app.Activity;
import android.util.Log;

import com.welnolin.deuxddocreader.R;
import com.welnolin.deuxddocreader.bean.response.ResultFieldV1;
import com.welnolin.deuxddocreader.bean.response.ResultPage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DynDataUtils {

  private final static String DYN_DATA_FILE = "dynData.properties";

  private Activity activity;

  private final Map<String, DynamicDocumentType> dynDataMap = new HashMap<>();

  private DynDataUtils() {
  }

  public void load(Activity activity) {

    this.activity = activity;

    dynDataMap.clear();

    // no file present in assets? Exit
    if(!dynDataExist()) {
      // Without the file the map stays empty, so every get returns null.
      return;
    }

    BufferedReader in = null;

    try {

      in = new BufferedReader(new InputStreamReader(activity.getBaseContext().getAssets().open(DYN_DATA_FILE)));

      // each line: docType=url;id1;id2;...
      String line;
      while ((line = in.readLine()) != null) {
        // Example: "A = url;x;y" gives docType "A", ws "url" and ids [x, y], while "A=url" gives
        // no ids. Only docType and the whole rest are trimmed, and a repeated docType replaces the
        // earlier entry.
        String docType = line.substring(0, line.indexOf("=")).trim();
        String rest = line.substring(line.indexOf("=") + 1).trim();
        String[] wsAndIds = rest.split(";");

        String ws = wsAndIds[0];
        String[] ids = Arrays.copyOfRange(wsAndIds, 1, wsAndIds.length);

        DynamicDocumentType dynamicDocumentType = new DynamicDocumentType(docType, ws, ids);
        dynDataMap.put(docType, dynamicDocumentType);

        Log.d("dyndata", "Type de document dynamique chargé: " + dynamicDocumentType);
      }

    } catch (IOException e) {
      // Read failures surface as an unchecked exception, while a failure on close is only logged.
      throw new RuntimeException("Erreur de chargement du fichier de types dynamiques", e);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          Log.e("Exception", e.getMessage(), e);
        }
      }
    }

  }

  public boolean dynDataExist() {
    try {
      // Only the assets root is listed, and any exception, such as one from an unset activity,
      // counts as absent.
      return Arrays.asList(activity.getBaseContext().getAssets().list("")).contains(DYN_DATA_FILE);
    } catch (Exception e) {
      return false;
    }
  }

  public DynamicDocumentType get(String docType) {
    return dynDataMap.get(docType);
  }

  public ResultPage setDynDataGenericError(ResultPage resultPage) {
    // The page's fields are replaced rather than appended to, so the page ends with a single ERROR
    // entry, and the same page object is returned.
    resultPage.setFields(new ArrayList<>());
    String title = activity.getString(R.string.dynrequest_error_title);
    String text = activity.getString(R.string.dynrequest_error_text);
    resultPage.getFields().add(new ResultFieldV1("ERROR", title, text));
    return resultPage;
  }

  public class DynamicDocumentType {

    private final String docType;
    private final String url;
    private final List<String> ids;

    protected DynamicDocumentType(String docType, String url, String... ids) {
      this.docType = docType;
      this.url = url;
      this.ids = Arrays.asList(ids);
    }

    public String getUrl() {
      return url;
    }

    public List<String> getIds() {
      return ids;
    }

    @Override
    public String toString() {
      return String.format("docType: %s; url: %s; ids: %s", docType, url, StringUtils.join(ids));
    }
  }

  public final static DynDataUtils INSTANCE = new DynDataUtils();
}
