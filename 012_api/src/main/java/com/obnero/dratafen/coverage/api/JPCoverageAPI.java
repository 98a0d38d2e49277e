package com.obnero.dratafen.coverage.api;

// This class is a java binding for our API

public class JPCoverageAPI
{
    private static boolean first=true, isLinked=false;
  
    public JPCoverageAPI()
    {
    }
  
  public static boolean isRunning()
  {
    if( first )
    {
      // Check to see if native library is linked. If not, IsRunning() will never
      // be called
      try
      {
        // If the library is missing, the error is swallowed and isLinked stays false, so every
        // wrapper returns false rather than throwing.
        System.loadLibrary("coverage");
        isLinked = true;
      } catch( UnsatisfiedLinkError e )
      {
      }
      // The load is attempted only once; later calls reuse the cached result.
      first = false;
    }
    // Native calls without the library would throw UnsatisfiedLinkError.
    if( isLinked )
      return( IsRunning() );
    else
      return( false );
  }
	
  public static boolean clear()
  {
    // Wrappers return false unless coverage is running.
    if( isRunning() )
      return( Clear() );
    else
      return( false );
  }
	
  public static boolean save(String fileName)
  {
    if( isRunning() )
      return( Save( fileName ) );
    else
      return( false );
  }
    
  public static boolean startUseCase()
  {
    if( isRunning() )
      return( StartUseCase() );
    else
      return( false );
  }
    
  public static boolean finishUseCase(String useCaseName)
  {
    if( isRunning() )
      return( FinishUseCase( useCaseName ) );
    else
      return( false );
  }

  // Clears the current coverage
  native static boolean Clear();
	
  // Saves the current coverage
  native static boolean Save( String fileName );
	
  // Is coverage running
  native static boolean IsRunning();
    
  // Starts a use case
  native static boolean StartUseCase();
    
  // Stops a use case, and gives the use case a name.
  native static boolean FinishUseCase( String useCaseName );  
}
