/*
 * Lists vendor documents from the "allVendors" view and reads single vendors through the shared
 * lookup. The map function keeps only documents typed Vendor and emits a payload built by
 * MapUtils.extract from the name field. getAllVendors adds each document id as vendorId and sorts
 * the list by name.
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
import com.galdanex.kasa.models.MapUtils;
import com.galdanex.kasa.models.ObjectMap;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class VendorService extends QueryService {

  public VendorService(Database database) {
    super(database);
    setupAllVendorsIndex();
  }

  public void getAllVendors(final ICallback<List<ObjectMap>> callback) {
    Query query = getAllVendorsView().createQuery();

    queryDocuments(query, new IRowConverter<ObjectMap>() {
      @Override
      public ObjectMap convert(QueryRow row) {
        Map<String, Object> value = (Map<String, Object>) row.getValue();
        ObjectMap vendor = new ObjectMap(value);
        vendor.put("vendorId", row.getDocumentId());
        return vendor;
      }
    }, new Comparator<ObjectMap>() {
      @Override
      public int compare(ObjectMap a, ObjectMap b) {
        String aName = (String)a.get("name");
        String bName = (String)b.get("name");
        // Ignoring case puts "apple" and "Apple" side by side, unlike the case-sensitive user
        // listing.
        return aName.compareToIgnoreCase(bName);
      }
    }, false, callback);
  }

  public Map<String, Object> getVendor(String vendorId) throws Exception {
    return getDocumentProperties(vendorId);
  }

  private void setupAllVendorsIndex() {
    getAllVendorsView().setMap(new Mapper() {
      @Override
      public void map(Map<String, Object> document, Emitter emitter) {
        // Calling equals on the literal gives false rather than failing when the type comes back
        // null.
        if (!"Vendor".equals(MapUtils.getString(document, "type")))
          return;

        Map<String, Object> payload = MapUtils.extract(document, new String[]{"name"});

        // Every row shares the key false, so the key carries no order, and sorting is left to the
        // comparator in getAllVendors.
        emitter.emit(false, payload);
      }
    }, "1");
  }

  private View getAllVendorsView() {
    return _database.getView("allVendors");
  }
}
