/*
 * Holds one or more HeapFilterData patterns for MDSession class matching, exposing each pattern's
 * class pattern and name by index.
 */
package com.klg.dratafen.heap;

import com.dratafen.datasource.session.md.MDSession;
import com.klg.dratafen.HeapFilterData;

import java.util.Vector;

public class HeapClassNameMatcher implements MDSession.ClassMatcher {
	protected Vector patterns;

	public HeapClassNameMatcher(String patternClassName, String patternClass) {
		patterns = new Vector();
		HeapFilterData fd = new HeapFilterData(patternClassName, patternClass);
		patterns.add(fd);
	}

	public HeapClassNameMatcher(HeapFilterData fd) {
		patterns = new Vector();
		patterns.add(fd);
	}

	/**
	 * Keeps the caller's Vector itself, so its later changes show through; every element must be
	 * HeapFilterData or the getters throw ClassCastException.
	 */
	public HeapClassNameMatcher(Vector patterns) {
		this.patterns = patterns;
	}

	public String getClassPattern(int idx) {
		return ((HeapFilterData) patterns.get(idx)).getPatternClass();
	}

	public String getFilterString(int idx) {
		return ((HeapFilterData) patterns.get(idx)).getName();
	}

	public int size() {
		return patterns.size();
	}
}
