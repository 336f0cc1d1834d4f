/*
 * Downloads a place forecast as XML from a host read from the torsavik.time.yr system property
 * (default yr.no) and turns each tabular time entry into a Weather.Item held by one Weather. The
 * constructor does all the work. It builds the URL, and fetchDocument parses the response with
 * DOM. The helpers findChild, findChildren and readAttribute then walk from the root to
 * location/timezone and to forecast/tabular/time. Times are parsed in the place's own time zone,
 * each symbol code is mapped to its position in a fixed list, and getWeather returns the filled
 * result.
 */
package torsavik.time.net;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import torsavik.time.model.Weather;

public class Forecast {
    /**
     * Assigned only by the constructor and never changed afterwards.
     */
    private Weather weather;

    /**
     * placePath goes into the URL path unencoded. With hourByHour it ends in
     * "/forecast_hour_by_hour.xml", otherwise "/forecast.xml".
     */
    public Forecast(String placePath, boolean hourByHour) throws IOException, ParseException, ParserConfigurationException, SAXException {
        // Example: placePath "A/B/C" with hourByHour gives the host followed by
        // /place/A/B/C/forecast_hour_by_hour.xml.
        StringBuilder url = new StringBuilder();
        url.append(System.getProperty("torsavik.time.yr", "https://www.yr.no")).append("/place/");
        url.append(placePath);
        url.append("/forecast");
        if (hourByHour)
            url.append("_hour_by_hour");
        url.append(".xml");
        Node root = fetchDocument(url.toString());

        // Each lookup returns the first direct child with that name, or null. A missing element
        // makes the next readAttribute throw NullPointerException, so the feed must carry every
        // element read here.
        Node location = findChild(root, "location");
        Node timeZone = findChild(location, "timezone");
        String timeZoneId = readAttribute(timeZone, "id");

        Node forecast = findChild(root, "forecast");
        Node tabular = findChild(forecast, "tabular");
        List<Node> times = findChildren(tabular, "time");

        // The from and to values carry no offset, so the formatter uses the feed's own zone id.
        // TimeZone.getTimeZone falls back to GMT for an id it does not know.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));

        weather = new Weather(placePath, hourByHour);
        for (Node timeNode : times) {
            String from = readAttribute(timeNode, "from");
            String to = readAttribute(timeNode, "to");

            // getTime gives milliseconds since the epoch. A value that does not match the pattern
            // throws ParseException, which aborts the whole forecast.
            long fromTime = dateFormat.parse(from).getTime();
            long toTime = dateFormat.parse(to).getTime();

            Node symbolNode = findChild(timeNode, "symbol");
            String symbolId = readAttribute(symbolNode, "var");

            Node temperatureNode = findChild(timeNode, "temperature");
            // An absent attribute reads as the empty string, and parseInt then throws
            // NumberFormatException; a decimal value fails the same way.
            int temperature = readInt(temperatureNode, "value");

            Node precipitationNode = findChild(timeNode, "precipitation");
            float rainfall = readFloat(precipitationNode, "value");

            Node windDirectionNode = findChild(timeNode, "windDirection");
            float windDirection = readFloat(windDirectionNode, "deg");

            Node windSpeedNode = findChild(timeNode, "windSpeed");
            float windSpeed = readFloat(windSpeedNode, "mps");

            Node pressureNode = findChild(timeNode, "pressure");
            float pressure = readFloat(pressureNode, "value");

            // Each code's position in this list is the symbol index stored in the item, so
            // inserting or reordering entries shifts the index of every later code.
            String[] svgIds = new String[] {
                    "01d", "01m", "01n", "02d", "02m", "02n", "03d", "03m",
                    "03n", "04", "05d", "05m", "05n", "06d", "06m", "06n",
                    "07d", "07m", "07n", "08d", "08m", "08n", "09", "10",
                    "11", "12", "13", "14", "15", "20d", "20m", "20n",
                    "21d", "21m", "21n", "22", "23", "24d", "24m", "24n",
                    "25d", "25m", "25n", "26d", "26m", "26n", "27d", "27m",
                    "27n", "28d", "28m", "28n", "29d", "29m", "29n", "30",
                    "31", "32", "33", "34", "40d", "40m", "40n", "41d",
                    "41m", "41n", "42d", "42m", "42n", "43d", "43m", "43n",
                    "44d", "44m", "44n", "45d", "45m", "45n", "46", "47",
                    "48", "49", "50"
            };
            // Linear search: "03d" gives 6 and "04" gives 9, while a code not in the list leaves
            // the index at -1.
            int symbolIndex = -1;
            for (int j = 0; j < svgIds.length; j++) {
                if (svgIds[j].equals(symbolId)) {
                    symbolIndex = j;
                    break;
                }
            }

            // Items are added in document order, one per time element.
            weather.add(new Weather.Item(fromTime, toTime, symbolIndex, rainfall,
                    windDirection, windSpeed, temperature, pressure));
        }
    }

    /**
     * Parses the response at url into a DOM tree and returns its root element. Try-with-resources
     * closes the stream whether parsing succeeds or throws.
     */
    private static Node fetchDocument(String url) throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        factory.setValidating(false);

        try (BufferedInputStream in = new BufferedInputStream((new URL(url)).openStream())) {
            DocumentBuilder builder = factory.newDocumentBuilder();
            // External entities resolve to empty content instead of being fetched.
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            Document document = builder.parse(new InputSource(in));
            return document.getDocumentElement();
        }
    }

    /**
     * A missing or non-numeric attribute throws NumberFormatException, as in readFloat.
     */
    private static int readInt(Node node, String attrName) {
        String attrValue = readAttribute(node, attrName);
        return Integer.parseInt(attrValue);
    }

    private static float readFloat(Node node, String attrName) {
        String attrValue = readAttribute(node, attrName);
        return Float.parseFloat(attrValue);
    }

    /**
     * Checks only direct children, not deeper descendants. Names are matched raw because the
     * factory is not namespace aware, and text nodes between elements never match.
     */
    private static Node findChild(Node parent, String nodeName) {
        NodeList children = parent.getChildNodes();
        int count = children.getLength();
        for (int i = 0; i < count; i++) {
            Node child = children.item(i);
            if (nodeName.equals(child.getNodeName()))
                return child;
        }
        return null;
    }

    /**
     * Uses the same matching as findChild but collects every match in document order, returning an
     * empty list when there is none.
     */
    private static List<Node> findChildren(Node parent, String nodeName) {
        List<Node> nodeList = new ArrayList<>();
        NodeList children = parent.getChildNodes();
        int count = children.getLength();
        for (int i = 0; i < count; i++) {
            Node child = children.item(i);
            if (nodeName.equals(child.getNodeName()))
                nodeList.add(child);
        }
        return nodeList;
    }

    /**
     * The cast requires node to be an Element. DOM getAttribute returns an empty string, not null,
     * when the attribute is absent.
     */
    private static String readAttribute(Node node, String attrName) {
        Element element = (Element)node;
        return element.getAttribute(attrName);
    }

    public Weather getWeather() {
        return weather;
    }
}
