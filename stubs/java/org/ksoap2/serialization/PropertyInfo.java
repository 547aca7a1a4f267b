/* Stand-in for ksoap2-android's PropertyInfo (not served): a type only, so that
 * com.example.classes.AttachmentInfo/BaseObject compile. No SOAP call exists in the app. */
package org.ksoap2.serialization;

public class PropertyInfo {
	public String name;
	public Object type;
}
