package com.klg.dratafen;

/**
 * An interface to save/restore settings to some sort of persistent media.
 * 
 **/
public interface JPIniInterface
{
    /**
     * Save the internal settings to the INI file.
     */
    public void writeIni();

    /**
     * Read the internal settings from the INI file.
     */
    public void readIni();
}
