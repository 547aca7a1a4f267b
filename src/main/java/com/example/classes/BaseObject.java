package com.example.classes;

import org.ksoap2.serialization.KvmSerializable;

import java.io.Serializable;

/**
 * Base of the objects exchanged with the service (AttachmentInfo): ksoap2 properties by index.
 */
public abstract class BaseObject implements KvmSerializable, Serializable {
	private static final long serialVersionUID = 1L;
}
