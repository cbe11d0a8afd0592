/*
 * Builds a flare group from the asset file flareinfo.xml under a given base path. load stores the
 * context and base path, creates a new bitmap cache and parses the XML, and the root element's
 * type attribute picks the line or discrete parser. Each parser turns every flare element's
 * location, image, rotate and alpha children into one flare object. The parsers read the state
 * that load sets, so they work only when load calls them.
 */
package com.soltara.editimage.customview.flares;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import app.media.BitmapLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FlareLoader {

    private static final String IMAGE_TAG = "image";
    /**
     * Holds the bitmaps decoded during one load, keyed by the image file name as written in the
     * XML, so flares that name the same file share one bitmap.
     */
    private Map<String, Bitmap> bitmapCache;
    private Context context;
    private String basePath;

    /**
     * Builds a LineFlare: a flare of type headflare becomes the head flare, with a later one
     * replacing an earlier one, and shapeflare flares become elements in document order. Flares of
     * any other type are dropped.
     */
    private LineFlare parseLineFlares(Element infoElement) {
        LineFlare flares = new LineFlare();
        // Matches flare elements at any depth below the root, not only direct children.
        NodeList flareList = infoElement.getElementsByTagName("flare");
        for (int i = 0; i < flareList.getLength(); i++) {
            Element flareElt = (Element) flareList.item(i);

            RectF r = new RectF();
            // These defaults stay when a flare has no rotate or alpha child; a repeated child tag
            // overwrites the earlier value.
            int radius = 0;
            int alpha = 255;

            Bitmap bitmap = null;
            NodeList flareChildren = flareElt.getChildNodes();
            for (int j = 0; j < flareChildren.getLength(); j++) {
                Node childNode = flareChildren.item(j);
                if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element childElement = (Element) childNode;
                    if ("location".equals(childElement.getNodeName())) {
                        // The text is left,top,right,bottom; for example "10,20,110,60" gives a
                        // rectangle 100 wide and 40 high. Fewer than four parts, a non-number or
                        // an empty tag throws, and load catches that and returns null.
                        String[] parts = childElement.getFirstChild().getNodeValue().
                                split(",");
                        r.left = Float.valueOf(parts[0]);
                        r.top = Float.valueOf(parts[1]);
                        r.right = Float.valueOf(parts[2]);
                        r.bottom = Float.valueOf(parts[3]);
                    } else if (IMAGE_TAG.equals(childElement.getNodeName())) {
                        String fname = childElement.getFirstChild().getNodeValue();
                        bitmap = bitmapCache.get(fname);
                        // A recycled cached bitmap is loaded again and replaces the stale entry.
                        if (bitmap == null || bitmap.isRecycled()) {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            // Requests ARGB_8888 pixels and a sample size of 2, which halves the
                            // width and height when decoded by BitmapFactory; the discrete parser
                            // passes no options.
                            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            opts.inSampleSize = 2;
                            bitmap = BitmapLoader.load(context.getResources(), basePath + fname, opts);
                            bitmapCache.put(fname, bitmap);
                        }
                    } else if ("rotate".equals(childElement.getNodeName())) {
                        radius = Integer.valueOf(childElement.getFirstChild()
                                .getNodeValue());
                    } else if ("alpha".equals(childElement.getNodeName())) {
                        alpha = Integer.valueOf(childElement.getFirstChild()
                                .getNodeValue());
                    }
                }
            }

            // The type is checked only after all children are read, so each flare is built from
            // its complete values.
            if (flareElt.getAttribute("type").equals("headflare")) {
                PositionedFlare flare = new PositionedFlare(r, radius, alpha);
                flare.setBitmap(bitmap);
                flares.setHeadFlare(flare);

            } else if (flareElt.getAttribute("type").equals("shapeflare")) {
                FlareElement flare = new FlareElement(r, radius, alpha);
                flare.setBitmap(bitmap);
                flares.addElement(flare);
            }
        }
        return flares;
    }

    /**
     * Returns null when the asset can't be opened or parsed, when any flare value is malformed, or
     * when the root type is neither line nor discrete.
     */
    public FlareGroup load(
            Context context, String assetBasePath) {
        FlareGroup flares = null;
        this.context = context;
        this.basePath = assetBasePath;
        if (bitmapCache != null) {
            bitmapCache.clear();
        }
        bitmapCache = new HashMap<String, Bitmap>();

        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder();
            Document doc = builder.parse(context.getAssets()
                    .open(assetBasePath + "flareinfo.xml"));
            Element flareinfo = doc.getDocumentElement();

            if (flareinfo.getAttribute("type").equals("line")) {
                flares = parseLineFlares(flareinfo);
            } else if (flareinfo.getAttribute("type").equals("discrete")) {
                flares = parseDiscreteFlares(flareinfo);
            } else {
                // The cache is left null here, so it can be used again only after the next load
                // creates a new one.
                if (bitmapCache != null) {
                    bitmapCache.clear();
                }
                bitmapCache = null;
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return flares;
    }

    /**
     * Builds a ReverseFlareGroup from shapeflare flares only, in document order; headflare and
     * other types are ignored.
     */
    private ReverseFlareGroup parseDiscreteFlares(Element infoElement) {
        ReverseFlareGroup group = new ReverseFlareGroup();
        NodeList elements = infoElement.getElementsByTagName("flare");
        for (int elti = 0; elti < elements.getLength(); elti++) {
            Element flareElt = (Element) elements.item(elti);

            RectF r = new RectF();
            int radius = 0;
            int alpha = 255;

            NodeList flareChildren = flareElt.getChildNodes();
            Bitmap bitmap = null;
            for (int i = 0; i < flareChildren.getLength(); i++) {
                Node node = flareChildren.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element elt = (Element) node;
                    if ("location".equals(elt.getNodeName())) {
                        String[] coords = elt.getFirstChild().getNodeValue()
                                .split(",");

                        r.left = Float.valueOf(coords[0]);
                        r.top = Float.valueOf(coords[1]);
                        r.right = Float.valueOf(coords[2]);
                        r.bottom = Float.valueOf(coords[3]);
                    } else if (IMAGE_TAG.equals(elt.getNodeName())) {
                        String fname = elt.getFirstChild().getNodeValue();
                        bitmap = bitmapCache.get(fname);
                        if (bitmap == null || bitmap.isRecycled()) {
                            bitmap = BitmapLoader.load(context.getResources(), basePath + fname);

                            bitmapCache.put(fname, bitmap);
                        }
                    } else if ("rotate".equals(elt.getNodeName())) {
                        radius = Integer.valueOf(elt.getFirstChild().getNodeValue());
                    } else if ("alpha".equals(elt.getNodeName())) {
                        alpha = Integer.valueOf(elt.getFirstChild().getNodeValue());
                    }
                }
            }

            if (flareElt.getAttribute("type").equals("shapeflare")) {
                FlareElement flare = new FlareElement(r, radius, alpha);
                flare.setBitmap(bitmap);
                group.addElement(flare);
            }
        }

        return group;
    }

}
