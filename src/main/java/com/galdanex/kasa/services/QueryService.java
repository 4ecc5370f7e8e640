/*
 * Base class for the document services. It holds the shared Couchbase Lite database and provides
 * document lookup, create, update, delete and purge, plus one asynchronous query runner.
 * queryDocuments runs a view query off the caller's thread, converts each row with the supplied
 * converter, optionally removes duplicates, optionally sorts, and reports either the list or the
 * error to the callback. Lookups by id go through getDocument, so a missing document surfaces as
 * an exception rather than null.
 */
package com.galdanex.kasa.services;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.UnsavedRevision;
import com.galdanex.kasa.models.ICallback;
import com.galdanex.kasa.models.IRowConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class QueryService {

  protected Database _database;

  protected QueryService(Database database) {
    _database = database;
  }

  protected <T> void queryDocuments(final Query query,
                                    final IRowConverter<T> converter,
                                    final Comparator<T> comparer,
                                    final boolean distinct,
                                    final ICallback<List<T>> callback) {

    query.runAsync(new Query.QueryCompleteListener() {
      @Override
      public void completed(QueryEnumerator queryEnumerator, Throwable throwable) {
        // On a query error the callback gets only onFailure and no list.
        if (throwable != null) {
          callback.onFailure(throwable);
          return;
        }

        List<T> objects = new ArrayList<T>();
        while (queryEnumerator.hasNext()) {
          QueryRow row = queryEnumerator.next();
          T object = converter.convert(row);
          objects.add(object);
        }

        if (distinct) {
          // Duplicates are judged by the element type's equals and hashCode, and the HashSet
          // discards row order, so the output order is arbitrary unless a comparer follows.
          Set<T> set = new HashSet<T>(objects);
          objects = new ArrayList<T>(set);
        }

        if (comparer != null)
          Collections.sort(objects, comparer);

        callback.onSuccess(objects);
      }
    });
  }

  protected Document getDocument(String id) throws Exception {
    Document document = _database.getExistingDocument(id);
    if (document == null)
      throw new Exception("Document not found");

    return document;
  }

  protected Map<String, Object> getDocumentProperties(String id) throws Exception {
    Document document = getDocument(id);
    return document.getProperties();
  }

  public String createDocument(Map<String, Object> properties) throws CouchbaseLiteException {
    Document document = _database.createDocument();
    document.putProperties(properties);
    return document.getId();
  }

  // Writes the given properties over the current ones as a new revision
  public String updateDocument(String id, final Map<String, Object> properties) throws Exception {
    final Document document = getDocument(id);

    document.update(new Document.DocumentUpdater() {
      @Override
      public boolean update(UnsavedRevision revision) {
        Map<String, Object> user = revision.getUserProperties();
        // Merging with putAll keeps any existing keys that are absent from properties; a key is
        // only ever replaced, never removed.
        user.putAll(properties);
        revision.setUserProperties(user);
        // Returning true tells Couchbase Lite to save the revision.
        return true;
      }
    });
    return id;
  }

  public String upsertDocument(String id, Map<String, Object> properties) throws Exception {
    // A null id creates a document with a database-generated id; a non-null id must already exist,
    // since updateDocument throws otherwise.
    if (id == null)
      return createDocument(properties);

    return updateDocument(id, properties);
  }

  public void deleteDocument(String id) throws Exception {
    Document document = getDocument(id);
    // Deleting leaves a deleted revision in the database, unlike purgeDocument, which removes the
    // document and its history.
    document.delete();
  }

  public void purgeDocument(String id) throws Exception {
    Document document = getDocument(id);
    document.purge();
  }
}
