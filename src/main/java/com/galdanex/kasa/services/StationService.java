/*
 * Lists station documents from the "allStations" view, whose map function emits each Station's
 * name and location keyed by its document id. getStation reads one station through the shared
 * lookup, which throws when the id is unknown.
 */
package com.galdanex.kasa.services;

import com.couchbase.lite.Database;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.View;
import com.galdanex.kasa.models.ICallback;
import com.galdanex.kasa.models.IRowConverter;
import com.galdanex.kasa.models.ObjectMap;

import java.util.List;
import java.util.Map;

public class StationService extends QueryService {

  public StationService(Database database) {
    super(database);
    setupAllStationsIndex();
  }

  public Map<String, Object> getStation(String stationId) throws Exception {
    return getDocumentProperties(stationId);
  }

  public void getStations(final ICallback<List<ObjectMap>> callback) {
    // With no comparator, the list keeps the order the view returns rows in, sorted by key, which
    // here is the document id.
    Query query = getAllStationsView().createQuery();

    queryDocuments(query, new IRowConverter<ObjectMap>() {
      @Override
      public ObjectMap convert(QueryRow row) {
        Map<String, Object> value = (Map<String, Object>) row.getValue();
        ObjectMap station = new ObjectMap(value);
        station.put("stationId", row.getDocumentId());
        return station;
      }
    }, null, false, callback);
  }

  private void setupAllStationsIndex() {
    getAllStationsView().setMap(new Mapper() {
      @Override
      public void map(Map<String, Object> document, Emitter emitter) {
        if (!document.containsKey("type") || !((String)document.get("type")).equals("Station"))
          return;

        ObjectMap station = new ObjectMap();
        station.put("name", document.get("name"));
        station.put("location", document.get("location"));
        // Fields missing from the document are stored as null values rather than skipped.
        emitter.emit(document.get("_id"), station);
      }
    }, "1");
  }

  private View getAllStationsView() {
    return _database.getView("allStations");
  }
}
