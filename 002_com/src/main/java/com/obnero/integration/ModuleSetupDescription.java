package com.obnero.integration;

/**
 * class that reflects setup data of a module
 * (concretely a runtime resource, e.g. Java policy file).
 */
public class ModuleSetupDescription {
   /** value type that is to be used */
   private Class mValueType;
   
   /** key name that is to be used */
   private String mKeyName;
   
   /** description for the key */
   private String mKeyDescription;
   
   /**
    * creates a new instance of this class with keyname,
    * keydescription and the type of the value object
    *
    * @param keyName the name of the key
    * @param keyDescription the description of the key
    * @param valueType the <code>Class</code> type of the value
    */
   public ModuleSetupDescription(String keyName, String keyDescription, Class valueType) {
      // No argument is checked, so any of the three accessors may return null.
      mKeyName = keyName;
      mKeyDescription = keyDescription;
      mValueType = valueType;
   }
   
   /**
    * @return the key name
    */
   public String getKeyName() {
      return mKeyName;
   }
   
   /**
    * @return the key description
    */
   public String getKeyDescription() {
      return mKeyDescription;
   }
   
   /**
    * @return the type of the value object
    */
   public Class getValueType() {
      // Returned exactly as passed to the constructor; nothing in this class checks values against
      // it.
      return mValueType;
   }
}
