/*
 * Turns one flare set in the app's assets into a drawable group. It reads "flareinfo.xml" from the
 * given folder, and the root's "type" attribute picks either a line group or a discrete group.
 * Both parsers walk each "flare" element's child elements to gather its bounds, image, rotation
 * and alpha, then build ShapeFlare or ImageFlare objects. Bitmaps go into a per-load cache keyed
 * by image name, so flares that name the same file share one Bitmap. loadFlares must run first,
 * because it sets the context, base path and cache that the parsers read.
 */
package com.media.soltara.slideshow.ui.editimage.custom.flares;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import app.media.BitmapLoader;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FlareLoader {
    private static final String IMAGE_TAG = "image";
    /**
     * Holds only the current load's bitmaps. It is replaced on every loadFlares call and set to
     * null when the root type is not known.
     */
    private Map<String, Bitmap> bitmapCache;
    private Context context;
    private String basePath;

    public FlareController loadFlares(Context context, String path) {
        this.context = context;
        this.basePath = path;
        if (this.bitmapCache != null) {
            this.bitmapCache.clear();
        }
        this.bitmapCache = new HashMap<>();
        try {
            // The path is built by plain string joining, so it must end with "/". For example,
            // "flares/flares_2/" opens "flares/flares_2/flareinfo.xml".
            InputStream input = context.getAssets().open(this.basePath + "flareinfo.xml");
            Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input).getDocumentElement();
            if (element.getAttribute("type").equals("line")) {
                return parseLineFlares(element);
            } else if (element.getAttribute("type").equals("discrete")) {
                return parseDiscreteFlares(element);
            } else {
                // If the type is neither "line" nor "discrete", no group is built and the new,
                // empty cache is dropped.
                if (this.bitmapCache != null) {
                    this.bitmapCache.clear();
                }
                this.bitmapCache = null;
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private LineFlareGroup parseLineFlares(Element root) {
        LineFlareGroup group = new LineFlareGroup();
        // getElementsByTagName matches "flare" elements at any depth, in document order.
        NodeList flareNodes = root.getElementsByTagName("flare");
        for (int i = 0; i < flareNodes.getLength(); i++) {
            Element flareElement = (Element) flareNodes.item(i);
            RectF bounds = new RectF();
            Bitmap bitmap = null;
            // If a flare has no "rotate" or "alpha" child, it keeps these defaults: no rotation
            // and fully opaque.
            int rotate = 0;
            int alpha = 255;
            NodeList children = flareElement.getChildNodes();
            for (int j = 0; j < children.getLength(); j++) {
                Node node = children.item(j);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element e = (Element) node;
                    String values;
                    if ("location".equals(e.getNodeName())) {
                        // An empty child element has no first child, so this throws, and the whole
                        // load returns null.
                        values = e.getFirstChild().getNodeValue();
                        // The text must hold four comma-separated floats in the order left, top,
                        // right, bottom, such as "100,200,300,400". Fewer than four parts throws
                        // ArrayIndexOutOfBoundsException.
                        String[] coords = values.split(",");
                        bounds.left = Float.valueOf(coords[0]);
                        bounds.top = Float.valueOf(coords[1]);
                        bounds.right = Float.valueOf(coords[2]);
                        bounds.bottom = Float.valueOf(coords[3]);
                    } else if (IMAGE_TAG.equals(e.getNodeName())) {
                        values = e.getFirstChild().getNodeValue();
                        bitmap = this.bitmapCache.get(values);
                        // A cached bitmap that has since been recycled is loaded again and
                        // replaces the cache entry.
                        if (bitmap == null || bitmap.isRecycled()) {
                            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            // A sample size of 2 decodes every second pixel in each direction. A
                            // 400x400 file becomes a 200x200 bitmap, a quarter of the memory.
                            bitmapOptions.inSampleSize = 2;
                            bitmap = BitmapLoader.load(this.context.getResources(),  this.basePath + values, bitmapOptions);
                             this.bitmapCache.put(values, bitmap);
                        }
                    } else if ("rotate".equals(e.getNodeName())) {
                        rotate = Integer.valueOf(e.getFirstChild().getNodeValue()).intValue();
                    } else if ("alpha".equals(e.getNodeName())) {
                        alpha = Integer.valueOf(e.getFirstChild().getNodeValue()).intValue();
                    }
                }
            }
            // A "flare" with any other type attribute is read and then dropped. If there are
            // several "headflare" entries, each replaces the one before, so the last one is kept.
            if (flareElement.getAttribute("type").equals("headflare")) {
                ImageFlare flare = new ImageFlare(bounds, rotate, alpha);
                flare.setBitmap(bitmap);
                group.setHeadFlare(flare);
            } else if (flareElement.getAttribute("type").equals("shapeflare")) {
                ShapeFlare shapeFlare = new ShapeFlare(bounds, rotate, alpha);
                shapeFlare.setBitmap(bitmap);
                group.addFlare(shapeFlare);
            }
        }
        return group;
    }

    /**
     * This follows the same child-element rules as parseLineFlares. It keeps only "shapeflare"
     * entries, and it loads images without the explicit options the line parser passes.
     */
    private DiscreteFlareGroup parseDiscreteFlares(Element root) {
        DiscreteFlareGroup group = new DiscreteFlareGroup();
        NodeList flareNodes = root.getElementsByTagName("flare");
        for (int i = 0; i < flareNodes.getLength(); i++) {
            Element flareElement = (Element) flareNodes.item(i);
            RectF bounds = new RectF();
            Bitmap bitmap = null;
            int rotate = 0;
            int alpha = 255;
            NodeList children = flareElement.getChildNodes();
            for (int j = 0; j < children.getLength(); j++) {
                Node node = children.item(j);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element e = (Element) node;
                    String values;
                    if ("location".equals(e.getNodeName())) {
                        values = e.getFirstChild().getNodeValue();
                        String[] coords = values.split(",");
                        bounds.left = Float.valueOf(coords[0]);
                        bounds.top = Float.valueOf(coords[1]);
                        bounds.right = Float.valueOf(coords[2]);
                        bounds.bottom = Float.valueOf(coords[3]);
                    } else if (IMAGE_TAG.equals(e.getNodeName())) {
                        values = e.getFirstChild().getNodeValue();
                        bitmap = this.bitmapCache.get(values);
                        if (bitmap == null || bitmap.isRecycled()) {
                            bitmap = BitmapLoader.load(this.context.getResources(), this.basePath + values);
                            this.bitmapCache.put(values, bitmap);
                        }
                    } else if ("rotate".equals(e.getNodeName())) {
                        rotate = Integer.valueOf(e.getFirstChild().getNodeValue()).intValue();
                    } else if ("alpha".equals(e.getNodeName())) {
                        alpha = Integer.valueOf(e.getFirstChild().getNodeValue()).intValue();
                    }
                }
            }
            if (flareElement.getAttribute("type").equals("shapeflare")) {
                ShapeFlare shapeFlare = new ShapeFlare(bounds, rotate, alpha);
                shapeFlare.setBitmap(bitmap);
                group.addFlare(shapeFlare);
            }
        }
        return group;
    }
}
