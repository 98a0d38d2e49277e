package com.obnero.integration;

/** A container class to hold the name and byte code for a class as well
 ** as methods to set these fields and return their values
 */
class ClassDetail {
    //Class Properties
    private byte[] bytes;
    private String name;

    public String getName() {
	return name;
    }
    
    public byte[] getBytes () {
	return bytes;
    }
    
    public void setName(String name) {
	this.name = name;
    }
    
    /**
     * The array is kept by reference, so later changes by the caller show through getBytes.
     */
    public void setBytes(byte[] bytes) {
	this.bytes = bytes;
    }
}
