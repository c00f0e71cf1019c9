/*
 * Turns an SVG-like XML file into a list of android.graphics.Path shapes. loadShapePaths streams
 * the file with a pull parser and handles ellipse, circle, polygon and path tags. loadPathsByXPath
 * loads a DOM and walks its attributes instead. Both build circles and ellipses as ovals inside a
 * bounding RectF and pass d strings to PathParser. On a caught error the streaming method returns
 * whatever it collected so far, while the XPath method returns null.
 */
package com.selnoto.android.util;

import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.graphics.PathParser;
import android.util.Log;
import android.util.Xml;

import com.selnoto.android.common.util.IoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShapePathLoader {

    /**
     * Only checked parse and I/O errors are caught and logged. A missing or non-numeric attribute
     * makes Float.valueOf throw, and that exception leaves the method without a result. Unknown
     * tags and end tags are passed over, and elements nested at any depth are seen.
     */
    public static ArrayList<Path> loadShapePaths(String filePath) {
        ArrayList<Path> pathList = new ArrayList<Path>();
        FileInputStream input = null;
        try {
            input = new FileInputStream(filePath);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    Log.d("XmlPullParser", parser.getName());
                    if (parser.getName().equals("ellipse")) {
                        float centerX = Float.valueOf(parser.getAttributeValue(null, "cx"));
                        float centerY = Float.valueOf(parser.getAttributeValue(null, "cy"));
                        float xRadius = Float.valueOf(parser.getAttributeValue(null, "rx"));
                        float yRadius = Float.valueOf(parser.getAttributeValue(null, "ry"));
                        Path path = new Path();
                        // The oval runs from the center minus the radii to the center plus the
                        // radii, e.g. cx=50, cy=40, rx=20, ry=10 gives RectF(30, 30, 70, 50).
                        path.addOval(new RectF(centerX - xRadius, centerY - yRadius, centerX + xRadius, centerY + yRadius), Path.Direction.CCW);
                        pathList.add(path);
                    } else if (parser.getName().equals("circle")) {
                        float centerX = Float.valueOf(parser.getAttributeValue(null, "cx"));
                        float centerY = Float.valueOf(parser.getAttributeValue(null, "cy"));
                        float radius = Float.valueOf(parser.getAttributeValue(null, "r"));
                        Path path = new Path();
                        path.addCircle(centerX, centerY, radius, Path.Direction.CCW);
                        pathList.add(path);
                    } else if (parser.getName().equals("polygon")) {
                        String point = parser.getAttributeValue(null, "points");
                        // Splits on each comma or single space, so "0,0 10,0 10,10" yields six
                        // tokens. Two separators in a row produce an empty token, which
                        // Float.valueOf rejects.
                        String[] pointArray = point.split(",| ");
                        Path path = new Path();
                        // Even indexes hold x and the next token holds y. The tokens above give
                        // moveTo(0,0), lineTo(10,0), lineTo(10,10), and the path is left open. An
                        // odd token count reads past the end of the array.
                        for (int i = 0; i < pointArray.length; i++) {
                            if (i % 2 == 0) {
                                float x = Float.valueOf(pointArray[i]);
                                float y = Float.valueOf(pointArray[i + 1]);
                                if (i == 0) {
                                    path.moveTo(x, y);
                                } else {
                                    path.lineTo(x, y);
                                }
                            }
                        }
                        pathList.add(path);
                    } else if (parser.getName().equals("path")) {
                        String data = parser.getAttributeValue(null, "d");
                        pathList.add(PathParser.createPathFromPathData(data));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                }
                eventType = parser.next();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including when the file could not be opened and input is still
            // null.
            IoUtil.closeQuietly(input);
        }
        // After a caught error this holds only the shapes parsed before the failure.
        return pathList;
    }

    /**
     * Collects every attribute in document order, passes the values of attributes named d to
     * PathParser as path data and builds an oval for each element with a cx, a circle or an ellipse.
     */
    public static ArrayList<Path> loadPathsByXPath(String filePath) {
        File file = new File(filePath);
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            XPath xPath = XPathFactory.newInstance().newXPath();
            String expression = "//@*";
            Object result = xPath.compile(expression).evaluate(document, XPathConstants.NODESET);
            NodeList nodes = (NodeList) result;
            ArrayList<Path> pathList = new ArrayList<Path>();
            for (int i = 0; i < nodes.getLength(); i++) {
                // An element with both a d and a cx attribute adds two paths. Elements with
                // neither, such as polygon, add none.
                if (nodes.item(i).getNodeName().equals("d")) {
                    pathList.add(PathParser.createPathFromPathData(nodes.item(i).getTextContent()));
                } else if (nodes.item(i).getNodeName().equals("cx")) {
                    // The cx attribute only marks the shape; all values are read back from its
                    // owner element. A circle supplies r for both radii, and any other tag must
                    // carry rx and ry, because getAttribute returns an empty string for a missing
                    // attribute and Float.valueOf fails on it.
                    Element shape = ((Attr) nodes.item(i)).getOwnerElement();
                    boolean circle = shape.getTagName().equals("circle");
                    float centerX = Float.valueOf(shape.getAttribute("cx"));
                    float centerY = Float.valueOf(shape.getAttribute("cy"));
                    float xRadius = Float.valueOf(shape.getAttribute(circle ? "r" : "rx"));
                    float yRadius = Float.valueOf(shape.getAttribute(circle ? "r" : "ry"));
                    Path path = new Path();
                    path.addOval(new RectF(centerX - xRadius, centerY - yRadius, centerX + xRadius, centerY + yRadius), Path.Direction.CCW);
                    pathList.add(path);
                }
            }
            return pathList;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        // Reached only after a caught exception, so callers must handle null here, unlike
        // loadShapePaths.
        return null;
    }

    static class PathHolder {
        Path path;
    }
}
