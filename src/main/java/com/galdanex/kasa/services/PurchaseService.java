/*
 * Keeps purchase documents and serves two indexed listings from them: every purchase, optionally
 * narrowed to one key, and the item lines of purchases with status 2, grouped by item id. The
 * constructor registers both map functions before any query can run. Get, upsert and delete go
 * straight to the QueryService helpers, and delete purges rather than leaving a deleted revision.
 * Each listing runs asynchronously, rebuilds ObjectMaps from the row value plus the row's id and
 * key, and sorts them by updatedDate, newest first.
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

public class PurchaseService extends QueryService {

  public PurchaseService(Database database) {
    super(database);
    setupAllPurchasesIndex();
    setupItemPurchasesIndex();
  }

  public Map<String, Object> getPurchase(String purchaseId) throws Exception {
    return getDocumentProperties(purchaseId);
  }

  public String upsertPurchase(String purchaseId, Map<String, Object> properties) throws Exception {
    return upsertDocument(purchaseId, properties);
  }

  public void deletePurchase(String purchaseId) throws Exception {
    // Purging removes the document and its revision history from the local database instead of
    // leaving a deleted revision behind.
    purgeDocument(purchaseId);
  }

  public void getAllPurchases(String status,
                              final ICallback<List<ObjectMap>> callback) {
    Query query = getAllPurchasesView().createQuery();

    // With a null status no key range is set, so every row in the view is returned.
    if (status != null) {
      query.setStartKey(status);
      query.setEndKey(status);
    }

    query.setIndexUpdateMode(Query.IndexUpdateMode.BEFORE);

    queryDocuments(query, new IRowConverter<ObjectMap>() {
      @Override
      public ObjectMap convert(QueryRow row) {
        Map<String, Object> value = (Map<String, Object>) row.getValue();
        ObjectMap purchase = new ObjectMap(value);
        purchase.put("id", row.getDocumentId());
        // The row key is what the map function emitted from the document's cost field, so it is
        // copied back under that name.
        purchase.put("cost", row.getKey());
        return purchase;
      }
    }, new Comparator<ObjectMap>() {
      @Override
      public int compare(ObjectMap a, ObjectMap b) {
        String aDate = (String) a.get("updatedDate");
        String bDate = (String) b.get("updatedDate");
        return bDate.compareTo(aDate);
      }
    }, false, callback);
  }

  public void getItemPurchases(String itemId, ICallback<List<ObjectMap>> callback) {
    Query query = getItemPurchasesView().createQuery();
    // Start and end keys are equal, so only rows emitted for exactly this item id match: one per
    // item line, across all matching purchases.
    query.setStartKey(itemId);
    query.setEndKey(itemId);
    query.setIndexUpdateMode(Query.IndexUpdateMode.BEFORE);

    queryDocuments(query, new IRowConverter<ObjectMap>() {
      @Override
      public ObjectMap convert(QueryRow row) {
        Map<String, Object> value = (Map<String, Object>) row.getValue();
        ObjectMap purchase = new ObjectMap(value);
        // The document id here is the purchase's id, so several rows from one purchase share it.
        purchase.put("purchaseId", row.getDocumentId());
        purchase.put("itemId", row.getKey());
        return purchase;
      }
    }, new Comparator<ObjectMap>() {
      @Override
      public int compare(ObjectMap a, ObjectMap b) {
        String aDate = (String)a.get("updatedDate");
        String bDate = (String)b.get("updatedDate");
        return bDate.compareTo(aDate);
      }
    }, false, callback);
  }

  private void setupAllPurchasesIndex() {
    getAllPurchasesView().setMap(new Mapper() {
      @Override
      public void map(Map<String, Object> document, Emitter emitter) {
        if (!document.containsKey("type") || !((String) document.get("type")).equals("Purchase"))
          return;

        // The emitted key comes from the cost field, so the start and end keys set in
        // getAllPurchases are matched against cost values.
        String status = (String) document.get("cost");
        ObjectMap purchase = new ObjectMap();

        if (document.containsKey("status"))
          purchase.put("status", ((Integer)document.get("status")).intValue());

        if (document.containsKey("updatedDate"))
          purchase.put("updatedDate", document.get("updatedDate"));

        if (document.containsKey("vendorObject"))
          purchase.put("vendorObject", document.get("vendorObject"));

        emitter.emit(status, purchase);
      }
    }, "1");
  }

  private void setupItemPurchasesIndex() {
    getItemPurchasesView().setMap(new Mapper() {
      @Override
      public void map(Map<String, Object> document, Emitter emitter) {
        if (!"Purchase".equals(document.get("type")))
          return;

        String updatedDate = (String)document.get("updatedDate");
        // Only purchases with status 2 emit rows; status is cast with no presence check, so every
        // Purchase document must carry it as an Integer.
        if (((Integer)document.get("status")).intValue() == 2) {
          List<Map<String, String>> items = (List<Map<String, String>>) document.get("items");
          Map<String, Object> vendorObject = (Map<String, Object>)document.get("vendorObject");

          // Each item line becomes its own row keyed by itemId, so a purchase with three items
          // yields three rows. Each row carries the purchase's vendorObject and updatedDate
          // alongside that line's unit count and unit cost strings.
          for (Map<String, String> item : items) {
            String itemId = (String) item.get("itemId");
            String unitCount = (String) item.get("unitCount");
            String unitCost = (String) item.get("unitCost");

            ObjectMap entryValue = new ObjectMap();
            entryValue.put("vendorObject", vendorObject);
            entryValue.put("updatedDate", updatedDate);
            entryValue.put("unitCount", unitCount);
            entryValue.put("unitCost", unitCost);

            emitter.emit(itemId, entryValue);
          }
        }
      }
    }, "1");
  }

  private View getAllPurchasesView() {
    return _database.getView("allPurchases");
  }

  private View getItemPurchasesView() {
    return _database.getView("itemPurchases");
  }
}
