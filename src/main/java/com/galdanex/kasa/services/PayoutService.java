/*
 * Stores payout documents and reads them back by date range through a map index kept in the
 * "payouts" view. The constructor registers the map function, upsertPayout writes through the
 * shared QueryService helpers, and getPayouts queries the view asynchronously, turning each row
 * into an ObjectMap and sorting newest first. The index key is the document's updatedDate string,
 * so both the date range filter and the sort depend on the string order of those dates.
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

import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class PayoutService extends QueryService {

  public PayoutService(Database database) {
    super(database);
    setupPayoutsIndex();
  }

  public String upsertPayout(String payoutId, Map<String, Object> properties) throws Exception {
    return upsertDocument(payoutId, properties);
  }

  public void getPayouts(String startDate, String endDate,
                         ICallback<List<ObjectMap>> callback) {
    Query query = getPayoutsView().createQuery();
    query.setStartKey(startDate);
    query.setEndKey(endDate);
    // BEFORE brings the index up to date before the query runs, so a payout written just before
    // this call is included.
    query.setIndexUpdateMode(Query.IndexUpdateMode.BEFORE);

    queryDocuments(query, new IRowConverter<ObjectMap>() {
      @Override
      public ObjectMap convert(QueryRow row) {
        Map<String, Object> value = (Map<String, Object>) row.getValue();
        ObjectMap payout = new ObjectMap(value);
        payout.put("id", row.getDocumentId());
        // updatedDate is not stored in the emitted value, so it is restored from the row key for
        // the comparator below to read.
        payout.put("updatedDate", row.getKey());
        return payout;
      }
    }, new Comparator<ObjectMap>() {
      @Override
      public int compare(ObjectMap a, ObjectMap b) {
        String aDate = (String) a.get("updatedDate");
        String bDate = (String) b.get("updatedDate");
        // Comparing b to a reverses natural string order, so the larger date string comes first.
        return bDate.compareTo(aDate);
      }
    }, false, callback);
  }

  private void setupPayoutsIndex() {
    getPayoutsView().setMap(new Mapper() {
      @Override
      public void map(Map<String, Object> document, Emitter emitter) {
        if (!document.containsKey("type") || !((String)document.get("type")).equals("Payout"))
          return;

        ObjectMap payout = new ObjectMap();

        if (document.containsKey("userObject"))
          payout.put("userObject", document.get("userObject"));

        if (document.containsKey("vendorObject"))
          payout.put("vendorObject", document.get("vendorObject"));

        if (document.containsKey("amount"))
          payout.put("amount", document.get("amount"));

        if (document.containsKey("memo"))
          payout.put("memo", document.get("memo"));

        emitter.emit((String)document.get("updatedDate"), payout);
      }
    }, "2");
  }

  private View getPayoutsView() {
    return _database.getView("payouts");
  }
}
