package com.klg.dratafen;

import java.awt.Image;

/**
 * This class wraps an image.
 */
class JPStringImage 
{
    Image image;

    public JPStringImage(Image i)
    {
        // The image is kept as given; null is accepted.
        image = i;
    }
}
