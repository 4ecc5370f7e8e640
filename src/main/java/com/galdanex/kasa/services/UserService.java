/*
 * Looks up user documents by password hash and lists all users by display name, using two views
 * registered in the constructor. The password index emits only the lowercased hash, so
 * getUserByPassword loads each matching document in full. The name index carries a prebuilt name
 * and the roles for the listing. Writes go through the shared upsert, and removal deletes rather
 * than purges.
 */
package com.galdanex.kasa.services;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.View;
import com.galdanex.kasa.models.ICallback;
import com.galdanex.kasa.models.IRowConverter;
import com.galdanex.kasa.models.ObjectMap;
import com.galdanex.kasa.models.SingleCallback;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class UserService extends QueryService {

  public UserService(Database database) {
    super(database);
    setupUsersByPasswordIndex();
    setupAllUsersIndex();
  }

  public void getUserByPassword(String passwordHash, ICallback<ObjectMap> callback) {
    Query query = getUsersByPasswordView().createQuery();
    List<Object> keys = new ArrayList<Object>();
    // Both the stored and the queried hash are lowercased, so they match regardless of letter
    // case.
    keys.add(passwordHash.toLowerCase());
    query.setKeys(keys);
    // At most two rows are read, and they go to a SingleCallback wrapper around the caller's
    // callback rather than to the callback directly.
    query.setLimit(2);
    query.setIndexUpdateMode(Query.IndexUpdateMode.BEFORE);

    queryDocuments(query, new IRowConverter<ObjectMap>() {
      @Override
      public ObjectMap convert(QueryRow row) {
        // The index value is null, so the properties are taken from the full document that each
        // row points to.
        Document document = row.getDocument();
        Map<String, Object> properties = document.getProperties();
        return new ObjectMap(properties);
      }
    }, null, false, new SingleCallback<ObjectMap>(callback, true));
  }

  public ObjectMap getUser(String userId) {
    final Document document = _database.getExistingDocument(userId);
    Map<String, Object> properties = document.getProperties();
    return new ObjectMap(properties);
  }

  public void getAllUsers(final ICallback<List<ObjectMap>> callback) {
    Query query = getAllUsersView().createQuery();
    query.setIndexUpdateMode(Query.IndexUpdateMode.BEFORE);

    queryDocuments(query, new IRowConverter<ObjectMap>() {
      @Override
      public ObjectMap convert(QueryRow row) {
        Map<String, Object> value = (Map<String, Object>) row.getValue();
        ObjectMap user = new ObjectMap(value);
        user.put("userId", row.getDocumentId());
        return user;
      }
    }, new Comparator<ObjectMap>() {
      @Override
      public int compare(ObjectMap a, ObjectMap b) {
        String aName = (String) a.get("name");
        String bName = (String) b.get("name");
        // Names compare case-sensitively, so upper-case initials sort before lower-case ones.
        return aName.compareTo(bName);
      }
    }, false, callback);
  }

  public String upsertUser(String userId, Map<String, Object> properties) throws Exception {
    return upsertDocument(userId, properties);
  }

  public void deleteUser(String userId) throws Exception {
    deleteDocument(userId);
  }

  private void setupUsersByPasswordIndex() {
    getUsersByPasswordView().setMap(new Mapper() {
      @Override
      public void map(Map<String, Object> document, Emitter emitter) {
        if (!document.containsKey("type") || !((String)document.get("type")).equals("User"))
          return;

        // Every User document needs a passwordHash, since it is lowercased without a null check.
        String passwordHash = (String)document.get("passwordHash");
        emitter.emit(passwordHash.toLowerCase(), null);
      }
    }, "1");
  }

  private void setupAllUsersIndex() {
    getAllUsersView().setMap(new Mapper() {
      @Override
      public void map(Map<String, Object> document, Emitter emitter) {
        if (!document.containsKey("type") || !((String)document.get("type")).equals("User"))
          return;

        ObjectMap user = new ObjectMap();

        // String.format writes a missing first or last name as the text null, so a user with only
        // a first name gets "<first> null".
        String name = String.format("%s %s", (String)document.get("firstName"), (String)document.get("lastName"));
        user.put("name", name);
        user.put("roles", document.get("roles"));
        // The combined name is also the key, so the view itself is ordered by it.
        emitter.emit(name, user);
      }
    }, "1");
  }

  private View getAllUsersView() {
    return _database.getView("allUsers");
  }

  private View getUsersByPasswordView() {
    return _database.getView("usersByPassword");
  }
}
