/*
 * Serializable list of MatSupplier entries, whose newInstance override builds a new MatSupplier on
 * every call.
 */
package com.example.classes;

import com.example.entitybase.DataList;

import java.io.Serializable;

/**
 * 供货单位列表
 */
public class MatSupplierList extends DataList<MatSupplier> implements Serializable {
	private static final long serialVersionUID = 5902318844171260212L;

	@Override
	public MatSupplier newInstance() {
		return new MatSupplier();
	}
}
