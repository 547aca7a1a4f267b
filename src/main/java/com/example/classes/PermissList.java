/*
 * Splits the code string on commas once and answers hasRight by exact string match.
 */
package com.example.classes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 当前用户的权限码（GetRights 回复的 Data：以逗号分隔的权限码）
 */
public class PermissList implements Serializable {
	private static final long serialVersionUID = 1026000100L;
	private ArrayList<String> rights = new ArrayList<String>();

	public PermissList(String codes) {
		if (codes != null && codes.length() > 0) {
			// Pieces are not trimmed, so "a, b" stores " b". A null or empty string gives no
			// rights.
			rights.addAll(Arrays.asList(codes.split(",")));
		}
	}

	public boolean hasRight(String code) {
		return rights.contains(code);
	}
}
