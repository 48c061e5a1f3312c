/*
 * A tree node holding an integer code, a string-to-string map and a list of child nodes, which can
 * be written to and read from a Parcel. writeToParcel writes the three fields and recurses into
 * the children through writeTypedList. CREATOR and the Parcel constructor rebuild the node, and
 * they use CREATOR again for each child.
 */
package my.com.ralrevan.survey.lib.tool;

import androidx.collection.ArrayMap;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class ParcelableArrayMap implements Parcelable, Serializable {
	public int code;
	public ArrayMap<String, String> values;
	public List<ParcelableArrayMap> children;
	
	/**
	 * Also passed to createTypedArrayList for the children, so nested nodes are rebuilt
	 * recursively.
	 */
	public static final Parcelable.Creator<ParcelableArrayMap> CREATOR = new Parcelable.Creator<ParcelableArrayMap>() {
		 public ParcelableArrayMap createFromParcel(Parcel in) {
		     return new ParcelableArrayMap(in); 
		 }
		
		 public ParcelableArrayMap[] newArray(int size) {
		     return new ParcelableArrayMap[size];
		 }
	};
	
	/**
	 * Fields must be read in the same order writeToParcel writes them: code first, then the map,
	 * then the children.
	 */
	public ParcelableArrayMap(Parcel in) {
		code = in.readInt();
		values = new ArrayMap<String, String>();
		in.readMap(values, ArrayMap.class.getClassLoader());
		// A null list written by writeTypedList comes back as null here.
		children = in.createTypedArrayList(CREATOR);
	}

	public ParcelableArrayMap(int _code, ArrayMap<String, String> _values) {
		this.code = _code;
		// children stays null; writeTypedList writes a null marker for it, so such a node can
		// still be parcelled.
		this.values = _values;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(code);
		dest.writeMap(values);
		// Each child is written through its own writeToParcel, recursing down the tree.
		dest.writeTypedList(children);
	}
}
