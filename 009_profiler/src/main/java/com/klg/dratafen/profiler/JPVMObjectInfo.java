package com.klg.dratafen.profiler;

/**
 * An internal class, nothing to see here, move along...
 *
 */
public class JPVMObjectInfo {
    
    JPVMObjectInfo[] array_of = new JPVMObjectInfo[10];

    public static native void objectReferences(Object o);
    
    /**
     * Fills all ten slots with this same instance, so the object holds ten references to itself.
     */
    JPVMObjectInfo() {
        for (int i = 0 ;i<10;i++){
            array_of[i]=this;
        }
    }
    
    public static void main(String[] args) {
        objectReferences(new JPVMObjectInfo());
    }
}
