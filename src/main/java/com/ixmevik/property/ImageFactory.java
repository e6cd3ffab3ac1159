/*
 * Loads images by file name under the IMAGES_DIR property, taking APPLET and CODEBASE from the
 * given ValueGetter. With both an applet and a code base, it builds a URL and blocks until the
 * image has loaded, showing a status line meanwhile. Otherwise it asks the default toolkit for a
 * file path. getInstance reports failures as InstantiationException, while the static getImage
 * runs the same steps and returns null instead.
 */
package com.ixmevik.property;

import com.ixmevik.util.DirConcat;

import java.applet.Applet;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;

public class ImageFactory extends FactoryBase
{

    public static Class IMAGE_TYPE;
    /**
     * IMAGE_TYPE is set before IMAGE_FACTORY is created; if the class lookup fails, it stays null.
     */
    static
    {
        try
        {
            IMAGE_TYPE = Class.forName("java.awt.Image");
        }
        catch (Exception e)
        {
        }
    }

    public static final ImageFactory IMAGE_FACTORY = new ImageFactory();

    protected ImageFactory()
    {
    }

    public Class getType()
    {
        return IMAGE_TYPE;
    }

    public Object getInstance(String element, ValueGetter vg) throws InstantiationException
    {

        // A non-Applet APPLET value fails the cast with ClassCastException, and a malformed
        // address fails with MalformedURLException; both end up in the catch below.
        try
        {
            //If an applet supports showStatus messages check for one
            //normal toolkit cannot display a status message
            Applet applet = (Applet) vg.getValue("APPLET", vg);
            String codeBase = vg.getProperty("CODEBASE", vg);
            String imagesDir = vg.getProperty("IMAGES_DIR", vg);

            if (applet != null && codeBase != null)
            {
                // The URL text joins codeBase, then imagesDir, then the element name, in that
                // order.
                String fileName = DirConcat.concat(codeBase, imagesDir);
                fileName = DirConcat.concat(fileName, element);

                MediaTracker loadImageTracker = new MediaTracker(applet);
                Image retImage = applet.getImage(new URL(fileName));

                //add as being image to load and wait for it
                loadImageTracker.addImage(retImage, 1);
                applet.showStatus("Loading Images....");
                // waitForAll blocks the calling thread until the tracked image has loaded or
                // failed; an interrupt lands in the catch.
                loadImageTracker.waitForAll();
                applet.showStatus("");

                return retImage;
            }
            else
            {
                // Without an applet or code base, the toolkit returns an image that may still be
                // loading in the background.
                return Toolkit.getDefaultToolkit().getImage(DirConcat.concat(imagesDir, element));
            }
        }
        catch (Exception ex)
        {
            throw new InstantiationException(ex.getMessage());
        }
    }

    public static Image getImage(String element, ValueGetter vg)
    {

        try
        {
            //If an applet supports showStatus messages check for one
            //normal toolkit cannot display a status message
            Applet applet = (Applet) vg.getValue("APPLET", vg);
            String codeBase = vg.getProperty("CODEBASE", vg);
            String imagesDir = vg.getProperty("IMAGES_DIR", vg);

            if (applet != null && codeBase != null)
            {
                String fileName = DirConcat.concat(codeBase, imagesDir);
                fileName = DirConcat.concat(fileName, element);

                MediaTracker loadImageTracker = new MediaTracker(applet);
                Image retImage = applet.getImage(new URL(fileName));

                //add as being image to load and wait for it
                loadImageTracker.addImage(retImage, 1);
                applet.showStatus("Loading Images....");
                loadImageTracker.waitForAll();
                applet.showStatus("");

                return retImage;
            }
            else
            {
                return Toolkit.getDefaultToolkit().getImage(DirConcat.concat(imagesDir, element));
            }
        }
        catch (Exception ex)
        {
            return null;
        }
    }
}
