package com.klg.dratafen.jprun;

/**
 * A program that does nothing.
 */
public class JPNop
{
/**
 * Returns immediately, so a VM running only this class exits with status 0.
 */
public static final void main(String[] args)
{
    // do nothing
}


}
