package com.obnero.integration;

/**
 * an exception that stores the original <code>Exception</code>
 * if <code>getOriginalException</code> is invoked
 */
public class ModuleRunnerException extends Exception {
   /**
    * field for storing an exception given during the constructors call
    */
   private Exception mOriginalException;
   
   /** Creates new ModuleRunnerException */
   public ModuleRunnerException() {
      super();
   }
   
   public ModuleRunnerException(String message) {
      super(message);
   }
   
   /**
    * creates a new <code>ModuleRunnerException</code> which
    * stores the given <code>Exception</code>
    *
    * @param exception the originalException that occured
    */
   public ModuleRunnerException(Exception exception) {
      // No message or cause reaches Exception here; the wrapped exception is reachable only
      // through getOriginalException.
      super();
      mOriginalException = exception;
   }
   
   /**
    * @return the original <code>Exception</code>
    */
   public Exception getOriginalException() {
      // Null unless the Exception-taking constructor was used.
      return mOriginalException;
   }
}
