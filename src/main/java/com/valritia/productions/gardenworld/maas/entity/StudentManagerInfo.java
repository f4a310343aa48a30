/*
 * Holds one child record together with a list of family records, read and written through plain
 * getters and setters; toString nests the child's and each family entry's own toString output.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;
import java.util.List;

public class StudentManagerInfo implements Serializable{
	private StudentManagerChild child;
	private List<StudentManagerFamily> family;
	/**
	 * Returns the same list object the setter stored, with nothing copied, so edits made through
	 * it change this object.
	 */
	public List<StudentManagerFamily> getFamily() {
		return family;
	}
	public void setFamily(List<StudentManagerFamily> family) {
		this.family = family;
	}
	public StudentManagerChild getChild() {
		return child;
	}
	public void setChild(StudentManagerChild child) {
		this.child = child;
	}
	@Override
	public String toString() {
		return "StudentManagerInfo [child=" + child + ", family=" + family + "]";
	}
	
	
}
