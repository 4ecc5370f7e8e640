/*
 * Gathers the ssl_-prefixed fields of a request, across its whole class hierarchy, into two
 * parallel lists that a subclass turns into bytes through serialize.
 */
package com.fenterio.commerce;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to build the transaction payload for a transaction request.
 *
 */
abstract class TransactionPayload {
    static final String SSL_PREFIX = "ssl_";
    public List<String> names;
    /**
     * Parallel to names: the value at each index belongs to the name at the same index, and the
     * two lists always grow together.
     */
    public List<Object> values;
    public long amountScale;

    public TransactionPayload(BaseCommerceRequest request, long scaleFactor) {
        this.names = new ArrayList<String>();
        this.values = new ArrayList<Object>();

        this.amountScale = scaleFactor;

        Class<?> clazz = request.getClass();
        do {
            Field[] currentFields = clazz.getDeclaredFields();
            for (Field field : currentFields) {
                String fieldName = field.getName();
                if (fieldName.startsWith(SSL_PREFIX)) {
                    try {
                        Object obj = field.get(request);
                        if (obj != null) {
                            // Inserting at index 0 reverses the order, so superclass fields end up
                            // ahead of subclass fields; null fields are left out, while primitive
                            // fields are boxed and always kept.
                            this.values.add(0, obj);
                            this.names.add(0, fieldName);
                        }
                    } catch (IllegalAccessException e) {
                        continue;
                    }
                }
            }
            clazz = clazz.getSuperclass();
        } while (null != clazz);
    }

    public abstract byte[] serialize();
}
