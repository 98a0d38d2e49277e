package com.klg.dratafen.heap;

import com.dratafen.datasource.session.md.MDSession;
import com.klg.dratafen.heap.datasource.HeapDataSource;

/**
 * Describes the ids, data and filter shown by an instance detail view.
 * 
 */
public interface InstanceDetailViewIF {
   /**
    * Return the IdType that this DetailView was constructed for. This is either
    * InstanceActionIF.CLASS_ID or InstanceActionIF.INSTANCE_ID.
    * 
    * @see ClassDetailView
    * @see InstanceDetailView
    * @return the id type
    */
   public int getIdType();
   
   /**
    * Return the array of ids that this object was constructed with.
    */
   public long[] getIds();

   /**
    * Return the data source associated  with this object.
    * @returns HeapDataSource
    */
   public HeapDataSource getData();

   /**
    * Return the selection associated with this
    * object.
    * @returns Selection
    */
   public MDSession.Selection getFilter();
}
