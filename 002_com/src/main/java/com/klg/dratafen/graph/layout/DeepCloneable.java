package com.klg.dratafen.graph.layout;

/**
 * Deep-clone support. An implementation needs a field to hold the
 * cloned instance in case deepClone is called on the same instance
 * between invalidateShadow() calls. This guarantees deepClone() will
 * always return the same instance between invalidateShadow() calls,
 * which handles cyclic cross references.
 *
 * A special case is when a loop has to be handled. In this case, the
 * backward reference needs to be set after the clone object has been
 * constructed.
 */
public interface DeepCloneable 
{
    /**
     * Repeated calls on one instance return the same clone until its shadow is invalidated.
     */
    public DeepCloneable deepClone() throws DeepCloneException;
};
