/*
 * Extends Item with a subscription type kept as an ordinary attribute, so it travels in the item's
 * stream format. Copying and printing both go through that stream.
 */
package gov.rallaren.dsd.scishare.api;

import gov.rallaren.dsd.rdmf.elements.Attribute;
import gov.rallaren.dsd.rdmf.elements.Item;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An Item that additionally carries a subscription type, stored as an
 * attribute under SUB_TYPE_KEY.
 *
 */
public class LocalItem extends Item {
	public static final String SUB_TYPE_KEY = "SUB_TYPE_KEY";
	
	/**
	 * Returns null when the attribute is absent. A stored value other than ITEM, CHILDREN or
	 * RECURSIVE makes fromString throw.
	 */
	public SubscriptionType getSubscriptionType() {
		return getValue(SUB_TYPE_KEY) != null ? SubscriptionType.fromString(getValue(SUB_TYPE_KEY)) : null;
	}
	
	/**
	 * A null subType throws NullPointerException from toString.
	 */
	public void setSubscriptionType(SubscriptionType subType) {
		addAttribute(new Attribute(SUB_TYPE_KEY, subType.toString()));
	}
	
	/**
	 * Copies by writing this item to an in-memory stream and reading it back into a new LocalItem,
	 * so the copy holds exactly what toStream writes.
	 */
	public Object clone() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			toStream(out);
			ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
			LocalItem ret = new LocalItem();
			ret.fromStream(in);
			return ret;
		} catch (IOException e) {
			throw new Error("This should never happen", e);
		}
	}
	
	public String toString() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			toStream(out);
			// The bytes are decoded with the platform default charset.
			return new String(out.toByteArray());
		} catch (IOException e) {
			throw new Error("This should never happen", e);
		}
	}
	
	/**
	 * Only LocalItem arguments are accepted. The subscription type is set only when the source has
	 * one.
	 */
	public void update(Object obj) {
		if(obj instanceof LocalItem) {
			super.update(obj);
			LocalItem item = (LocalItem) obj;
			if(item.getSubscriptionType() != null) setSubscriptionType(item.getSubscriptionType());
		} else {
			throw new IllegalArgumentException("The provided object is not an instanceof " 
				+ this.getClass().getName());
		}
	}
}
