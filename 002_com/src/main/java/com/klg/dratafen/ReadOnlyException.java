package com.klg.dratafen;

import java.io.IOException;

/**
 * An attempt to write to a read-only file
 */
public class ReadOnlyException extends IOException
{
}
