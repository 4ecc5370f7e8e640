/*
 * Maintains Couchbase Lite map views over inventory documents and answers lookups against them.
 * The constructor registers each view's mapper first. Each query method then creates a query on a
 * view, narrows it by exact keys, a start key or a limit, and passes it, with a row converter and
 * an optional comparator, to the inherited queryDocuments, which reports through the callback.
 * Item documents feed the item, name, barcode, child, part-number and department views, and
 * Category documents feed the two category views. Single-document reads, upserts and deletes go
 * straight to the inherited helpers by id.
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
import com.galdanex.kasa.models.MapUtils;
import com.galdanex.kasa.models.ObjectMap;

import info.debatty.java.stringsimilarity.Jaccard;
import info.debatty.java.stringsimilarity.interfaces.NormalizedStringDistance;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class InventoryService extends QueryService {

    public InventoryService(Database database) {
        super(database);

        //force view creation
        setupAllItemsIndex();
        setupItemsByNameIndex();
        setupItemsByBarcodeIndex();
        setupItemsByChildIndex();
        setupItemsByPartNumberIndex();
        setupAllCategoriesIndex();
        setupCategoriesByItemIndex();
        setupAllDepartmentsIndex();
    }


    // categories
    public void getCategories(ICallback<List<ObjectMap>> callback) {
        // No keys or bounds are set, so every category row comes back, and the comparator below
        // supplies the name order.
        Query query = getAllCategoriesView().createQuery();
        IRowConverter converter = new IRowConverter<ObjectMap>() {
            @Override
            public ObjectMap convert(QueryRow row) {
                // Row values carry only the name and hidden fields the allCategories mapper
                // copies. The document id is added so callers can fetch or update the full
                // category.
                Map<String, Object> properties = (Map<String, Object>)row.getValue();
                ObjectMap doc = new ObjectMap(properties);
                doc.put("id", row.getDocumentId());

                return doc;
            }
        };
        Comparator<ObjectMap> comparator = new Comparator<ObjectMap>() {
            @Override
            public int compare(ObjectMap c1, ObjectMap c2) {
                String name1 = (String)c1.get("name"); // so many casts
                String name2 = (String)c2.get("name");

                // String.compareTo is case-sensitive, so for example "Zebra" sorts before "apple".
                return name1.compareTo(name2);
            }
        };

        queryDocuments(query, converter, comparator, false, callback);
    }
    public void getCategoriesByItem(String itemId, ICallback<List<ObjectMap>> callback) {
        Query query = getCategoriesByItemView().createQuery();
        // The categoriesByItem view emits one row per item id a category lists. An exact key match
        // on itemId therefore returns each category that lists the item, once per listing.
        List<Object> keys = new ArrayList<>();
        keys.add(itemId);
        query.setKeys(keys);

        IRowConverter converter = new IRowConverter<ObjectMap>() {
            @Override
            public ObjectMap convert(QueryRow row) {
                Map<String, Object> properties = (Map<String, Object>)row.getValue();
                ObjectMap doc = new ObjectMap(properties);
                doc.put("id", row.getDocumentId());

                return doc;
            }
        };

        queryDocuments(query, converter, null, false, callback);
    }
    public Map<String, Object> getCategory(String id) throws Exception{
        return getDocumentProperties(id);
    }
    public String upsertCategory(String id, Map<String, Object> category) throws Exception {
        return upsertDocument(id, category);
    }
    public void deleteCategory(String id) throws Exception {
        deleteDocument(id);
    }

    // departments
    public void getAllDepartments(ICallback<List<String>> callback) {
        // Only the row key is read, since department rows carry a null value. The same department
        // is emitted once for every Item that has it, so it can appear in several rows.
        Query query = getAllDepartmentsView().createQuery();
        IRowConverter converter = new IRowConverter<String>() {
            @Override
            public String convert(QueryRow row) {
                return (String)row.getKey();
            }
        };
        Comparator<String> comparator = new Comparator<String>() {
            @Override
            public int compare(String d1, String d2) {
                return d1.compareTo(d2);
            }
        };

        queryDocuments(query, converter, comparator, true, callback);
    }

    // items
    public void getItemsByCategory(String categoryId, ICallback<List<ObjectMap>> callback) {
        Document category;
        try {
            // A failure to load the category is passed to the callback instead of being thrown,
            // and nothing further runs.
            category = getDocument(categoryId);
        } catch (Exception ex) {
            callback.onFailure(ex);
            return;
        }
        // The category's items property holds item ids. If the property is absent, the null list
        // makes getItemsById succeed with an empty result.
        List<String> itemIds = (List<String>)category.getProperty("items");
        getItemsById(itemIds, callback);
    }
    public void getItemsById(List<String> ids, ICallback<List<ObjectMap>> callback) {
        // Null or empty ids succeed at once with an empty list, and no query is run.
        if (ids == null || ids.isEmpty()) {
            List<ObjectMap> items = new ArrayList<>();
            callback.onSuccess(items);
            return;
        }

        Query query = getAllItemsView().createQuery();
        // The ids are copied into a new list because setKeys takes a List<Object>, which a
        // List<String> cannot be passed as. allItems rows are keyed by document id, so each id
        // matches its own item's single row.
        query.setKeys(new ArrayList<>(ids));

        IRowConverter converter = new IRowConverter<ObjectMap>() {
            @Override
            public ObjectMap convert(QueryRow row) {
                Map<String, Object> properties = (Map<String, Object>)row.getValue();
                ObjectMap doc = new ObjectMap(properties);
                doc.put("id", row.getDocumentId());

                return doc;
            }
        };

        queryDocuments(query, converter, null, false, callback);

    }
    public void getItemsByName(final String name, ICallback<List<ObjectMap>> callback) {
        // A null or blank name succeeds with an empty list before any query.
        if (name == null || name.trim().length() == 0) {
            List<ObjectMap> items = new ArrayList<>();
            callback.onSuccess(items);
            return;
        }

        Query query = getItemsByNameView().createQuery();
        // The scan begins at the first key at or after the trimmed, lowercased name and takes up
        // to 50 rows in key order. For "cola" that is a "cola" row followed by whatever keys sort
        // after it, such as "colander", whether or not they contain the search text.
        query.setStartKey(name.toLowerCase().trim());
        query.setLimit(50);

        IRowConverter converter = new IRowConverter<ObjectMap>() {
            @Override
            public ObjectMap convert(QueryRow row) {
                Map<String, Object> properties = (Map<String, Object>)row.getValue();
                ObjectMap doc = new ObjectMap(properties);
                doc.put("id", row.getDocumentId());

                return doc;
            }
        };

        // Jaccard gives a normalized distance from 0 to 1, where lower means closer. Comparing
        // ascending puts the best matches first, and a name equal to the query in any letter case
        // scores 0.
        final NormalizedStringDistance scorer = new Jaccard();
        Comparator<ObjectMap> comparator = new Comparator<ObjectMap>() {
            @Override
            public int compare(ObjectMap c1, ObjectMap c2) {
                String name1 = (String)c1.get("name");
                String name2 = (String)c2.get("name");

                double d1 = scorer.distance(name.toLowerCase(), name1.toLowerCase());
                double d2 = scorer.distance(name.toLowerCase(), name2.toLowerCase());

                return Double.compare(d1, d2);
            }
        };

        queryDocuments(query, converter, comparator, true, callback);
    }
    public void getItemsByChild(String childId, ICallback<List<ObjectMap>> callback) {
        Query query = getItemsByChildView().createQuery();

        // itemsByChild rows are keyed by the ids listed in an Item's items property. Matching
        // childId returns every item that lists it, and each value holds only name and itemType.
        List<Object> items = new ArrayList<>();
        items.add(childId);
        query.setKeys(items);

        IRowConverter converter = new IRowConverter<ObjectMap>() {
            @Override
            public ObjectMap convert(QueryRow row) {
                Map<String, Object> properties = (Map<String, Object>)row.getValue();
                ObjectMap doc = new ObjectMap(properties);
                doc.put("id", row.getDocumentId());

                return doc;
            }
        };

        queryDocuments(query, converter, null, false, callback);
    }
    public void getItemsByPartNumber(final String vendorId, final String partNumber, ICallback<List<ObjectMap>> callback) {
        Query query = getItemsByPartNumberView().createQuery();

        // This key must be built exactly as the itemsByPartNumber mapper builds its keys: a map of
        // vendorId and lowercased partNumber. A null partNumber throws here, before any query
        // runs.
        ObjectMap key = new ObjectMap();
        key.put("vendorId", vendorId);
        key.put("partNumber", partNumber.toLowerCase());

        List<Object> keys = new ArrayList<>();
        keys.add(key);
        query.setKeys(keys);

        IRowConverter converter = new IRowConverter<ObjectMap>() {
            @Override
            public ObjectMap convert(QueryRow row) {
                Map<String, Object> properties = (Map<String, Object>)row.getValue();
                ObjectMap doc = new ObjectMap(properties);
                // The document id is returned under itemId, and vendorId and partNumber echo the
                // caller's arguments. The part number therefore comes back in the case it was
                // given, e.g. "AB-12" rather than the indexed "ab-12".
                doc.put("itemId", row.getDocumentId());
                doc.put("vendorId", vendorId);
                doc.put("partNumber", partNumber);

                return doc;
            }
        };

        queryDocuments(query, converter, null, false, callback);
    }
    /**
     * The index stores barcodes lowercased, so this key is lowercased as well. A barcode containing
     * letters matches in any case.
     */
    public void getItemsByBarcode(String barcode, ICallback<List<ObjectMap>> callback) {
        Query query = getItemsByBarcodeView().createQuery();

        List<Object> keys = new ArrayList<>();
        keys.add(barcode.toLowerCase());
        query.setKeys(keys);

        IRowConverter converter = new IRowConverter<ObjectMap>() {
            @Override
            public ObjectMap convert(QueryRow row) {
                Map<String, Object> properties = (Map<String, Object>)row.getValue();
                ObjectMap doc = new ObjectMap(properties);
                doc.put("id", row.getDocumentId());

                return doc;
            }
        };

        queryDocuments(query, converter, null, true, callback);
    }
    public Map<String, Object> getItem(String id) throws Exception {
        return getDocumentProperties(id);
    }
    public String upsertItem(String id, Map<String, Object> item) throws Exception {
        return upsertDocument(id, item);
    }
    public void deleteItem(String id) throws Exception {
        deleteDocument(id);
    }

    // indices
    private void setupAllItemsIndex() {
        Mapper mapper = new Mapper() {
            @Override
            public void map(Map<String, Object> doc, Emitter emitter) {
                // Documents with no type key are skipped before the cast.
                if (!doc.containsKey("type")) return;
                String type = (String)doc.get("type");

                if (type.equals("Item")) {

                    ObjectMap value = new ObjectMap();
                    value.put("name",     doc.get("name"));
                    value.put("price",    doc.get("price"));
                    value.put("itemType", doc.get("itemType"));

                    // Rows are keyed by the document's own id, which lets getItemsById look items
                    // up with setKeys. The value copies only name, price and itemType.
                    emitter.emit(doc.get("_id"), value);
                }
            }
        };

        // The second argument is the map version. Couchbase Lite rebuilds a view's index when this
        // string changes, so bump it whenever this mapper's output changes.
        getAllItemsView().setMap(mapper, "1");
    }
    private void setupItemsByNameIndex() {

        Mapper mapper = new Mapper() {
            @Override
            public void map(Map<String, Object> doc, Emitter emitter) {
                if (!doc.containsKey("type")) return;
                String type = (String)doc.get("type");

                if (type.equals("Item")) {
                    String name = (String)doc.get("name"); // so many casts

                    // one row for the entire name and, for multi-word names, one row for each word
                    //      - in this case, item rows could appear multiple times in the result set

                    // Key               |  Value
                    //------------------------------------------
                    // "coca cola 12 oz" |  {"name" : "Coca Cola 12 OZ" .....}
                    // "coca"            |  {"name" : "Coca Cola 12 OZ" .....}
                    // "cola"            |  {"name" : "Coca Cola 12 OZ" .....}
                    // "12"              |  {"name" : "Coca Cola 12 OZ" .....}
                    // "oz"              |  {"name" : "Coca Cola 12 OZ" .....}

                    ObjectMap value = new ObjectMap();
                    value.put("name",     name);
                    value.put("price",    doc.get("price"));
                    value.put("itemType", doc.get("itemType"));

                    // The full lowercased name is always emitted. Word rows are added only when
                    // there are at least two words, so a one-word name is not emitted twice.
                    String key = name.toLowerCase();
                    emitter.emit(key, value);

                    // Splitting on runs of whitespace keeps a double space inside a name from
                    // producing an empty word. Every word row shares the same value object.
                    String[] words = key.split("\\s+");
                    if (words.length > 1) {
                        for (String word : words) {
                            emitter.emit(word, value);
                        }
                    }
                }
            }
        };

        getItemsByNameView().setMap(mapper, "1");
    }
    private void setupItemsByBarcodeIndex() {

        Mapper mapper = new Mapper() {
            @Override
            public void map(Map<String, Object> doc, Emitter emitter) {
                if (!doc.containsKey("type")) return;
                String type = (String)doc.get("type");

                // Only items that carry a barcodes property are indexed. Each barcode becomes its
                // own row, so an item with two barcodes is found by either one.
                if (type.equals("Item") && doc.containsKey("barcodes")) {
                    List<String> barcodes = (List<String>)doc.get("barcodes");

                    ObjectMap value = new ObjectMap();
                    value.put("name",     doc.get("name"));
                    value.put("price",    doc.get("price"));
                    value.put("itemType", doc.get("itemType"));

                    for (String barcode : barcodes) {
                        String key = barcode.toLowerCase();
                        emitter.emit(key, value);
                    }
                }
            }
        };

        getItemsByBarcodeView().setMap(mapper, "1");
    }
    private void setupItemsByChildIndex() {

        Mapper mapper = new Mapper() {
            @Override
            public void map(Map<String, Object> doc, Emitter emitter) {
                String docType = MapUtils.getString(doc, "type");
                // Comparing from the literal means a missing type simply fails the test, with no
                // cast involved.
                if (!"Item".equals(docType)) return;

                if (doc.containsKey("items")) {
                    List<String> items = (List<String>)doc.get("items");

                    // All rows for this item share one value holding only name and itemType.
                    Map<String, Object> itemValue = MapUtils.extract(doc, new String[] {"name", "itemType"});

                    for (String itemId : items) {
                        // One row is emitted per listed child id, so a parent appears once for
                        // every time it lists that child.
                        emitter.emit(itemId, itemValue);
                    }
                }
            }
        };

        getItemsByChildView().setMap(mapper, "1");
    }
    private void setupItemsByPartNumberIndex() {

        Mapper mapper = new Mapper() {
            @Override
            public void map(Map<String, Object> doc, Emitter emitter) {
                String docType = MapUtils.getString(doc, "type");
                if (!"Item".equals(docType)) return;

                if (doc.containsKey("vendors")) {
                    List<Map> vendors = (List<Map>)doc.get("vendors");
                    // name and price are read as Strings and itemType is unboxed to int. An Item
                    // that has vendors must therefore carry an integer itemType.
                    String name = (String)doc.get("name");
                    String price = (String)doc.get("price");
                    int itemType = (int)doc.get("itemType");

                    for (Map vendor : vendors) {
                        String vendorId = (String)vendor.get("vendorId");
                        String partNumber = (String)vendor.get("partNumber");
                        String caseSize = (String)vendor.get("caseSize");

                        ObjectMap key = new ObjectMap();
                        key.put("vendorId", vendorId);
                        // Lowercased so that getItemsByPartNumber, which lowercases its argument
                        // the same way, matches regardless of case. vendorId is kept as stored.
                        key.put("partNumber", partNumber.toLowerCase());

                        ObjectMap itemValue = new ObjectMap();
                        itemValue.put("itemName", name);
                        itemValue.put("itemPrice", price);
                        itemValue.put("itemType", itemType);
                        itemValue.put("caseSize", caseSize);

                        // One row is emitted per vendor entry, so the same item is reachable
                        // through each vendor's part number, and each row carries that vendor's
                        // caseSize.
                        emitter.emit(key, itemValue);
                    }
                }
            }
        };

        getItemsByPartNumberView().setMap(mapper, "1");
    }
    private void setupAllCategoriesIndex() {
        Mapper mapper = new Mapper() {
            @Override
            public void map(Map<String, Object> doc, Emitter emitter) {
                String docType = MapUtils.getString(doc, "type");
                if (!"Category".equals(docType)) return;

                Map<String, Object> categoryValue = MapUtils.extract(doc, new String[] {"name", "hidden"});
                // Every category is emitted under the same key, false, which leaves the view as a
                // flat list with only name and hidden in each value.
                emitter.emit(false, categoryValue);
            }
        };

        getAllCategoriesView().setMap(mapper, "1");
    }
    private void setupCategoriesByItemIndex() {
        Mapper mapper = new Mapper() {
            @Override
            public void map(Map<String, Object> doc, Emitter emitter) {
                String docType = MapUtils.getString(doc, "type");
                if (!"Category".equals(docType)) return;

                Map<String, Object> categoryValue = MapUtils.extract(doc, new String[] {"name", "hidden"});

                // Each listed item id yields one row carrying the category's name and hidden flag,
                // and getCategoriesByItem looks these rows up by key.
                List<String> items = (List<String>)doc.get("items");
                for (String itemId : items) {
                    emitter.emit(itemId, categoryValue);
                }

            }
        };

        getCategoriesByItemView().setMap(mapper, "1");
    }
    private void setupAllDepartmentsIndex() {
        Mapper mapper = new Mapper() {
            @Override
            public void map(Map<String, Object> doc, Emitter emitter) {
                String docType = MapUtils.getString(doc, "type");
                if ("Item".equals(docType)) {
                    String department = MapUtils.getString(doc, "department");
                    if ( department != null) {
                        // No value is stored because the department name itself is the key
                        // getAllDepartments reads. Items without a department emit nothing.
                        emitter.emit(department, null);
                    }
                }
            }
        };

        getAllDepartmentsView().setMap(mapper, "1");
    }


    // helpers
    private View getAllItemsView() {
        // Database.getView creates the named view if it does not exist yet. These names are used
        // both by the setMap calls and by the queries, so they must match exactly.
        return _database.getView("allItems");
    }
    private View getItemsByBarcodeView() {
        return _database.getView("itemsByBarcode");
    }
    private View getItemsByNameView() {
        return _database.getView("itemsByName");
    }
    private View getItemsByChildView() {
        return _database.getView("itemsByChild");
    }
    private View getItemsByPartNumberView() {
        return _database.getView("itemsByPartNumber");
    }
    private View getAllCategoriesView() {
        return _database.getView("allCategories");
    }
    private View getCategoriesByItemView() {
        return _database.getView("categoriesByItem");
    }
    private View getAllDepartmentsView() {
        return _database.getView("allDepartments");
    }
}
