/* Stand-in for ksoap2-android's KvmSerializable (not served): the contract AttachmentInfo implements
 * through BaseObject. Type only; nothing serializes SOAP in the app. */
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {
	Object getProperty(int index);

	int getPropertyCount();

	void setProperty(int index, Object value);

	void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
