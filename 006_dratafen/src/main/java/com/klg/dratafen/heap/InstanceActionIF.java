package com.klg.dratafen.heap;

import com.dratafen.datasource.session.md.MDSession;
import com.klg.dratafen.heap.datasource.HeapDataSource;

/**
 * Describes the ids, data and filter that instance actions operate on.
 * 
 */
public interface InstanceActionIF {
   /**
    * getIdType returns one of these two values, telling whether getIds holds class ids or instance
    * ids; InstanceDetailViewIF uses the same constants.
    */
   public static final int CLASS_ID = 0;
   public static final int INSTANCE_ID = 1;
   /**
    * Return the IdType that this DetailView was constructed for. This is either
    * CLASS_ID or INSTANCE_ID.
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

   /**
    * Returns whether instance actions are enabled.
    * 
    * @return true if instance actions are enabled
    */
   public boolean enableInstanceActions();
}
