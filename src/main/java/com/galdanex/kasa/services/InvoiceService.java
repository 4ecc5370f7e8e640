/*
 * Indexes Invoice documents in four Couchbase Lite views and queries them for all invoices,
 * invoices with status 0 or 1, those with status 2 or 3, and the line items of status 2 invoices.
 * The constructor registers the mappers first. Each query method sets key bounds, ordering and,
 * where given, paging, and asks for the index to be updated before the query runs. It then passes
 * a converter that adds the document id and the row key to each value, and hands off to the
 * inherited queryDocuments. Reads and upserts go by id through the inherited helpers, while
 * deletion purges.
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

public class InvoiceService extends QueryService {

    public InvoiceService(Database database) {
        super(database);

        //force view creation
        setupAllInvoicesIndex();
        setupPendingInvoicesIndex();
        setupCompletedInvoicesIndex();
        setupSoldItemsIndex();
    }

    public Map<String, Object> getInvoice(String id) throws Exception {
        return getDocumentProperties(id);
    }
    public void deleteInvoice(String invoiceId) throws Exception {
        // Removal goes through purgeDocument, not the deleteDocument that items and categories
        // use.
        purgeDocument(invoiceId);
    }
    public void getAllInvoices(String date, ICallback<List<ObjectMap>> callback) {
        Query query = getAllInvoicesView().createQuery();
        // Start and end key are the same string, so only rows whose key equals it exactly come
        // back.
        query.setStartKey(date);
        query.setEndKey(date);
        query.setDescending(true);
        // BEFORE makes the query update the view's index before running, so invoices saved just
        // before the call are included.
        query.setIndexUpdateMode(Query.IndexUpdateMode.BEFORE);

        IRowConverter converter = new IRowConverter<ObjectMap>() {
            @Override
            public ObjectMap convert(QueryRow row) {
                Map<String, Object> properties = (Map<String, Object>)row.getValue();

                ObjectMap doc = new ObjectMap(properties);
                doc.put("id", row.getDocumentId());
                // The row key is copied back as total because the allInvoices mapper keys each row
                // by the invoice's total.
                doc.put("total", row.getKey());

                return doc;
            }
        };

        queryDocuments(query, converter, null, false, callback);
    }
    public void getPendingInvoices(ICallback<List<ObjectMap>> callback) {
        Query query = getPendingInvoicesView().createQuery();
        // Descending key order returns rows with later updatedDate strings first. The key is put
        // back into each result as updatedDate.
        query.setDescending(true);
        query.setIndexUpdateMode(Query.IndexUpdateMode.BEFORE);

        IRowConverter converter = new IRowConverter<ObjectMap>() {
            @Override
            public ObjectMap convert(QueryRow row) {
                Map<String, Object> properties = (Map<String, Object>)row.getValue();

                ObjectMap doc = new ObjectMap(properties);
                doc.put("id", row.getDocumentId());
                doc.put("updatedDate", row.getKey());

                return doc;
            }
        };

        queryDocuments(query, converter, null, false, callback);
    }
    public void getCompletedInvoices(String endDate, String startDate, Integer skip, Integer take, ICallback<List<ObjectMap>> callback) {
        Query query = getCompletedInvoicesView().createQuery();
        // With descending order, the scan starts at startKey and moves toward lower keys.
        // startDate is therefore the upper end of the range and endDate the lower end.
        query.setStartKey(startDate);
        query.setEndKey(endDate);
        query.setDescending(true);
        query.setIndexUpdateMode(Query.IndexUpdateMode.BEFORE);
        // skip and take page through that range, and a null leaves the query's default in place.
        // For example, skip 20 with take 10 returns rows 21 to 30 of the descending list.
        if (skip != null) {
            query.setSkip(skip);
        }
        if (take != null) {
            query.setLimit(take);
        }

        IRowConverter converter = new IRowConverter<ObjectMap>() {
            @Override
            public ObjectMap convert(QueryRow row) {
                Map<String, Object> properties = (Map<String, Object>)row.getValue();

                ObjectMap doc = new ObjectMap(properties);
                doc.put("id", row.getDocumentId());
                doc.put("updatedDate", row.getKey());

                return doc;
            }
        };

        queryDocuments(query, converter, null, false, callback);
    }
    public void getSoldItems(String startDate, String endDate, ICallback<List<ObjectMap>> callback) {
        Query query = getSoldItemsView().createQuery();
        // Ascending here, so startDate is the lower bound and endDate the upper bound, both
        // inclusive by default.
        query.setStartKey(startDate);
        query.setEndKey(endDate);
        query.setIndexUpdateMode(Query.IndexUpdateMode.BEFORE);

        IRowConverter converter = new IRowConverter<ObjectMap>() {
            @Override
            public ObjectMap convert(QueryRow row) {
                Map<String, Object> properties = (Map<String, Object>)row.getValue();

                ObjectMap doc = new ObjectMap(properties);
                // id is the invoice's document id, so several rows, one per line item, can share
                // the same id.
                doc.put("id", row.getDocumentId());
                doc.put("updatedDate", row.getKey());

                return doc;
            }
        };

        queryDocuments(query, converter, null, false, callback);
    }
    public String upsertInvoice(String id, Map<String, Object> invoice) throws Exception {
        return upsertDocument(id, invoice);
    }


    // indices
    private void setupAllInvoicesIndex() {

        Mapper mapper = new Mapper() {
            @Override
            public void map(Map<String, Object> doc, Emitter emitter) {
                if (!doc.containsKey("type")) return;
                String type = (String)doc.get("type");

                if (type.equals("Invoice")) {

                    // The row key is the invoice's total string, not a date.
                    String key = (String)doc.get("total");

                    ObjectMap value = new ObjectMap();
                    // Each field is copied only when present, so an absent field stays absent from
                    // the value instead of appearing as null.
                    if (doc.containsKey("userObject")) value.put("userObject", doc.get("userObject"));
                    if (doc.containsKey("status"))     value.put("status",     (int)(doc.get("status")));
                    if (doc.containsKey("updatedDate"))value.put("updatedDate",(String)doc.get("updatedDate"));

                    emitter.emit(key, value);
                }
            }
        };

        // Versions differ per view: "4" here, "2" and "1" below. Couchbase Lite reindexes a view
        // when its version string changes, so bump it whenever that mapper's output changes.
        getAllInvoicesView().setMap(mapper, "4");
    }
    private void setupPendingInvoicesIndex() {

        Mapper mapper = new Mapper() {
            @Override
            public void map(Map<String, Object> doc, Emitter emitter) {
                if (!doc.containsKey("type")) return;
                String type = (String)doc.get("type");

                if (type.equals("Invoice")) {

                    // status is unboxed with no presence check, so an Invoice document without a
                    // status makes this mapper throw. Only statuses 0 and 1 are indexed here.
                    int status = (int)doc.get("status");

                    if (status == 0 || status == 1) {

                        String key = (String) doc.get("updatedDate");

                        ObjectMap value = new ObjectMap();
                        if (doc.containsKey("userObject"))  value.put("userObject", doc.get("userObject"));
                        if (doc.containsKey("status"))      value.put("status",     status);
                        if (doc.containsKey("total"))       value.put("total",      doc.get("total"));

                        emitter.emit(key, value);
                    }
                }
            }
        };

        getPendingInvoicesView().setMap(mapper, "4");
    }
    private void setupCompletedInvoicesIndex() {
        Mapper mapper = new Mapper() {
            @Override
            public void map(Map<String, Object> doc, Emitter emitter) {
                if (!doc.containsKey("type")) return;
                String type = (String) doc.get("type");

                if (type.equals("Invoice")) {

                    int status = (int)doc.get("status");

                    // Statuses 2 and 3 land here, which does not overlap pendingInvoices' 0 and 1,
                    // so no invoice is in both views.
                    if (status == 2 || status == 3) {

                        String key = (String) doc.get("updatedDate");

                        ObjectMap value = new ObjectMap();
                        // status is always put in the value, while userObject, deleted and the
                        // money fields are copied only when the document has them.
                        value.put("status",      status);
                        if (doc.containsKey("userObject"))  value.put("userObject", doc.get("userObject"));
                        if (doc.containsKey("deleted"))     value.put("deleted"   , doc.get("deleted"   ));
                        if (doc.containsKey("subtotal"))    value.put("subtotal"  , doc.get("subtotal"  ));
                        if (doc.containsKey("tax"))         value.put("tax"       , doc.get("tax"       ));
                        if (doc.containsKey("discount"))    value.put("discount"  , doc.get("discount"  ));
                        if (doc.containsKey("fees"))        value.put("fees"      , doc.get("fees"      ));
                        if (doc.containsKey("total"))       value.put("total"     , doc.get("total"     ));
                        if (doc.containsKey("cash"))        value.put("cash"      , doc.get("cash"      ));
                        if (doc.containsKey("credit"))      value.put("credit"    , doc.get("credit"    ));
                        if (doc.containsKey("giftCard"))    value.put("giftCard"  , doc.get("giftCard"  ));

                        emitter.emit(key, value);
                    }
                }
            }
        };

        getCompletedInvoicesView().setMap(mapper, "2");
    }
    private void setupSoldItemsIndex() {
        Mapper mapper = new Mapper() {
            @Override
            public void map(Map<String, Object> doc, Emitter emitter) {
                if (!doc.containsKey("type")) return;
                String type = (String) doc.get("type");

                if (type.equals("Invoice")) {

                    String updated = (String)doc.get("updatedDate");
                    int status = (int)doc.get("status");

                    // Only status 2 feeds soldItems, so status 3 invoices, though listed in
                    // completedInvoices, add no sold rows.
                    if (status == 2) {

                        if (doc.containsKey("items")) {
                            List<Map> items = (List<Map>)doc.get("items");

                            // Each line item becomes its own row keyed by the invoice's
                            // updatedDate, so an invoice with three items yields three rows with
                            // the same key. Only the listed item fields are copied.
                            for (Map item : items) {
                                ObjectMap value = new ObjectMap();
                                if (item.containsKey("itemId"   )) value.put("itemId"   , item.get("itemId"   ));
                                if (item.containsKey("name"     )) value.put("name"     , item.get("name"     ));
                                if (item.containsKey("department"))value.put("department",item.get("department"));
                                if (item.containsKey("quantity" )) value.put("quantity" , item.get("quantity" ));
                                if (item.containsKey("unitPrice")) value.put("unitPrice", item.get("unitPrice"));
                                if (item.containsKey("subtotal" )) value.put("subtotal" , item.get("subtotal" ));

                                emitter.emit(updated, value);
                            }
                        }
                    }
                }
            }
        };

        getSoldItemsView().setMap(mapper, "1");
    }


    // helpers
    private View getAllInvoicesView() {
        // getView creates the view on first use. These names must stay identical between the
        // setMap calls and the queries.
        return _database.getView("allInvoices");
    }
    private View getPendingInvoicesView() {
        return _database.getView("pendingInvoices");
    }
    private View getCompletedInvoicesView() {
        return _database.getView("completedInvoices");
    }
    private View getSoldItemsView() {
        return _database.getView("soldItems");
    }
}
