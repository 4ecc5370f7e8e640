package com.fenterio.commerce;

import java.util.List;

/**
 * One parsed TLV entry; see TlvParser for what each field holds
 */
class ItemNode {
    public String label;
    public String key;
    public String value;
    public boolean selected;
    public List<ItemNode> children;
}
