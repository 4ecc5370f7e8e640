/*
 * Maps one Couchbase Lite query row to a typed value.
 */
package com.galdanex.kasa.models;

import com.couchbase.lite.QueryRow;

public interface IRowConverter<T> {
    T convert(QueryRow row);
}
