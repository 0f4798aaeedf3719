/*
 * Immutable type-and-target pair that subclasses extend with their own target validity rule;
 * isValid combines the type range check with that rule.
 */
package cz.obranix.embedded.core.scanprofile.destination;

import cz.obranix.embedded.core.Utils;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Base class for destinations.
 */
public abstract class ScanDestination {

	public final int type;
	public final String target;

	public ScanDestination(int type, String target)
	{
		this.type = type;
		// Trimming and lowercasing with a fixed locale makes target comparison ignore the original
		// case and independent of the device locale.
		this.target = Utils.trim(target).toLowerCase(Locale.ENGLISH);
	}
	
	public ScanDestination(ScanDestination destination) {
		this.type = destination.type;
		this.target = destination.target;
	}
	
	public void initFromJson(JSONObject json) {
	}

	public static boolean isSpecific(ScanDestination destination) {
		// DEFAULT is a valid type but not a specific one.
		return null != destination && DstType.isValid(destination.type) && DstType.DEFAULT != destination.type;
	}

	/*
	 * Return true, if other has the same type and targets as this instance.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof ScanDestination)) return false;
		ScanDestination d2 = (ScanDestination)other;		
		return this.type == d2.type && this.target.equals(d2.target);
	}	
	
	@Override
	public int hashCode() {
		// Hashes the concatenation, e.g. target "abc" with type 2 hashes "abc2", so equal
		// instances share a hash.
		return (target + type).hashCode();
	}
	
	public boolean isValid() {
		return DstType.isValid(type) && isTargetValid();
	}

	public boolean isSpecific() {
		return isSpecific(this);
	}

	public abstract boolean isTargetValid();

	public StringBuffer appendToLog(StringBuffer buff)
	{
		buff.append(DstType.toString(type) + " '" + target + "'.");
		return buff;
	}

} // ScanDestination
