package com.obnero.dratafen.demos.gamepack.framework.servlet;

import com.obnero.dratafen.demos.gamepack.framework.GameImageManager;
import com.obnero.dratafen.demos.gamepack.framework.GameSession;
import com.obnero.dratafen.demos.gamepack.framework.image.GameImage;
import com.obnero.dratafen.demos.gamepack.framework.image.GameImageEncoderException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet returns an image stream to the browser 
 * based on the image id in the request.  The image id in 
 * the request must be a valid image id associating with 
 * valid image in the system.
 *
 */
public class GameImageServlet extends BaseServlet {
    
    /**
     * Main service method for the servlet.
     *
     * @param request
     * @param response
     * @exception javax.servlet.ServletException
     * @exception java.io.IOException
     */
    protected void doGet (HttpServletRequest request, HttpServletResponse response)
                           throws ServletException, IOException
    {
        // get the current session
        GameSession session = gameGlobal.getSessionManager().getSession (request, response);
                
        // read image id param from the request
        String imageId = request.getParameter ("id");
        
        // retrieve GameImage
        GameImageManager imageManager = GameImageManager.getInstance();
        GameImage gameImage = imageManager.retrieveImage (imageId, session);
        
        // if image found encode it and write it out
        if (gameImage != null) {
            try {
                
                // set the content type
                response.setContentType (gameImage.getContentType());
                    
                // encode the image based on the image and game type
                gameImage.encode (response.getOutputStream());
                
            } catch (IOException ioe) {
                // this occurs when the browser cancels the download
                // do nothing
            } catch (GameImageEncoderException giee) {
                throw new ServletException (giee.getMessage());
            }
        }
    }
}
