/*
 * Public-field record of one tag-length-value item, with a child list for nested items.
 */
package com.fenterio.terminal.roam.dto;

import java.util.List;

public class TLV{
	public String tag;
	public String length;
	public String value;
	public List<TLV> tlvList;
	public boolean isNested;
}
